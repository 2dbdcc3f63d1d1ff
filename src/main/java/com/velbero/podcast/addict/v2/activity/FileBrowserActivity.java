package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.util.FileTools;

import java.io.File;
import java.util.List;

/**
 * OPML file picker. It lists folders and OPML files; picking a file opens the OPML import screen
 * with that file and closes the browser. Subclasses list other files and return the pick to their
 * caller instead.
 */
public class FileBrowserActivity extends AbstractFileBrowserActivity {

    /**
     * The root of the file system is the only place without a ".." entry.
     */
    @Override
    protected boolean isRootPath(String path) {
        return TextUtils.isEmpty(path) || "/".equals(path);
    }

    /**
     * Folders and ".opml" or ".xml" files, whatever the case, unless hidden or refused by the
     * caller.
     */
    @Override
    protected boolean isFileVisible(File file) {
        if ((file == null) || FileTools.isHiddenFile(file.getName()) || isInvalidPath(file.getAbsolutePath())) {
            return false;
        }
        String name = file.getName().toLowerCase();
        return file.isDirectory() || (file.isFile() && (name.endsWith(".opml") || name.endsWith(".xml")));
    }

    /**
     * The folder last browsed is remembered, so the next browser opens there.
     */
    @Override
    protected void onFolderChanged(String newFolder) {
        AppPreferences.setLatestFolder(newFolder);
    }

    /**
     * A file is picked by tapping it; the OK button stays disabled here.
     */
    @Override
    protected void onOkClicked() {
    }

    @Override
    protected void onFileSelected(FileBrowserItem fileBrowserItem) {
        Intent intent = new Intent(this, OPMLImportResultActivity.class);
        intent.putExtra("file", fileBrowserItem.getPath());
        startActivity(intent);
        closeBrowser();
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onEpisodesLoaded(List podcastIds) {
    }
}
