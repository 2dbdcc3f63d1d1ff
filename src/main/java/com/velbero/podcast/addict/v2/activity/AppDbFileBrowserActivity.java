/*
 * File picker that lists only non-hidden entries on valid paths: directories, plus files ending in
 * ".backup". It returns the chosen file's path to the calling activity as the "file" extra with
 * RESULT_OK, then finishes.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.os.Bundle;

import com.velbero.podcast.addict.v2.util.FileTools;

import java.io.File;

public class AppDbFileBrowserActivity extends FileBrowserActivity {

    @Override
    protected boolean isFileVisible(File entry) {
        // Directories stay visible so the user can move through the tree; a file named data.backup
        // passes the check, while data.backup.zip does not.
        return ((entry != null) && (!FileTools.isHiddenFile(entry.getName()))
                && (!isInvalidPath(entry.getAbsolutePath()))
                && ((entry.isDirectory()) || ((entry.isFile()) && entry.getName().endsWith(".backup"))));
    }

    @Override
    protected void onFileSelected(FileBrowserItem entry) {
        // return the path to the selected file to the calling activity
        Bundle bundle = new Bundle();
        bundle.putString("file", entry.getPath());
        Intent resultData = new Intent();
        resultData.putExtras(bundle);
        setResult(RESULT_OK, resultData);
        finish();
    }
}
