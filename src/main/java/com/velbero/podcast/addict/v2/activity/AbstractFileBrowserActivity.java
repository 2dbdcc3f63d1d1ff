/*
 * Base activity for walking the file system from a root folder and choosing an entry, with
 * subclasses deciding which files show, where the root is, and what OK and a selection do.
 * onCreate reads the rootFolder, selectMode and invalidPath extras, falls back to the app's
 * external files folder when the given path is empty or missing, and finishes with a toast when no
 * folder can be found. listFolder rebuilds the visible entries for the current folder, and a
 * leading ".." entry is what lets onBackPressed climb one level. With no extras at all, onCreate
 * sets no layout and lists nothing.
 */
package com.velbero.podcast.addict.v2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.adapter.FileBrowserAdapter;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.util.TextHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This activity is responsible for selecting a folder among the available file system
 */
public abstract class AbstractFileBrowserActivity extends AbstractActivity implements View.OnClickListener {

    protected String rootFolder;
    final List fileEntries = new ArrayList<>();
    protected File currentFolder = null;
    private ListView fileListView = null;
    protected Button okButton = null;
    private Button cancelButton = null;
    protected boolean selectMode = false;
    private FileBrowserAdapter fileAdapter;
    /**
     * Paths that isInvalidPath rejects besides empty ones; when null, only empty paths are
     * rejected.
     */
    protected List invalidPaths = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String rootDownloadPath = extras.getString("rootFolder");
            selectMode = extras.getBoolean("selectMode");
            invalidPaths = (List) extras.getSerializable("invalidPath");
            try {
                // A missing or empty path falls back to the external files folder; if that is also
                // unavailable, or the check throws, the layout is still set and the views bound
                // before the activity finishes.
                if (TextUtils.isEmpty(rootDownloadPath) || !new File(rootDownloadPath).exists()) {
                    File privateFolder = getExternalFilesDir(null);
                    if (privateFolder != null) {
                        rootDownloadPath = privateFolder.getAbsolutePath();
                    } else {
                        ActivityHelper.showToast(this, getString(R.string.sdCardError) + ": " + TextHelper.nullToEmpty(rootDownloadPath));
                        // Layout setup
                        setContentView(R.layout.folder_browser);
                        initPlayerController();
                        finish();
                        return;
                    }
                }
            } catch (Exception e) {
                com.a.a.h.a(e);
                ActivityHelper.showToast(this, getString(R.string.sdCardError) + ": " + TextHelper.nullToEmpty(rootDownloadPath));
                // Layout setup
                setContentView(R.layout.folder_browser);
                initPlayerController();
                finish();
                return;
            }

            if (TextUtils.isEmpty(rootDownloadPath)) {
                ActivityHelper.showToast(this, getString(R.string.downloadFolderRetrievalFailure));
                finish();
            } else {
                // currentFolder is set before initPlayerController so the title shows the starting
                // path.
                currentFolder = new File(rootDownloadPath);
                setRootFolder(rootDownloadPath);

                // Layout setup
                setContentView(R.layout.folder_browser);
                initPlayerController();
                // Buttons set up
                okButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                // OK starts disabled.
                okButton.setEnabled(false);

                // List set up
                fileListView.setOnItemClickListener(new FileBrowserItemClickListener(this));

                listFolder(currentFolder);
            }

        }
    }

    protected void setRootFolder(String rootDownloadPath) {
        rootFolder = rootDownloadPath;
    }

    protected void listFolder(final File folder) {
        // Starts from an empty list each time, so entries from the previous folder never remain.
        fileEntries.clear();
        boolean displayUpEntry = false;

        if (folder != null) {
            displayUpEntry = !isRootPath(folder.getPath());
            // listFiles returns null for a folder that cannot be read or is not a directory; the
            // list then stays empty apart from a possible ".." entry.
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : Arrays.asList(files)) {
                    boolean display = isFileVisible(file);
                    if (display)
                        fileEntries.add(new FileBrowserItem(file.getName(), file.getPath(), file.isDirectory()));
                }
            }
        }
        // Sorting happens before ".." is inserted, so ".." always stays at index 0.
        Collections.sort(fileEntries, new FileBrowserComparator(this));

        if (displayUpEntry) {
            // The ".." entry has a null path and counts as a directory; it is added only when
            // isRootPath rejects the current path.
            fileEntries.add(0, new FileBrowserItem("..", null, true));
        }

        fileAdapter = new FileBrowserAdapter(this, R.layout.folder_browser_list_row, fileEntries);
        fileAdapter.setNotifyOnChange(true);
        // Set up the ListView
        fileListView.setAdapter(fileAdapter);
    }

    protected abstract boolean isRootPath(String path);

    protected abstract boolean isFileVisible(File file);

    protected boolean isInvalidPath(String path) {
        // Example: with invalidPaths holding "/a", both "/a" and "" are invalid while "/b" is
        // valid.
        return TextUtils.isEmpty(path) || ((invalidPaths != null) && invalidPaths.contains(path));
    }

    @Override
    protected void initPlayerController() {
        super.initPlayerController();
        if (currentFolder != null)
            setActivityTitle(currentFolder.getPath());
        fileListView = (ListView) findViewById(R.id.list);
        fileListView.setItemsCanFocus(false);
        okButton = (Button) findViewById(R.id.okButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);
    }

    private boolean canGoUp() {
        // Going up requires a parent folder and a ".." entry at the top, so at the root the back
        // key does not climb.
        return (currentFolder != null) && (currentFolder.getParent() != null) && (!fileEntries.isEmpty()) && ("..".equals(((FileBrowserItem) fileEntries.get(0)).getName()));
    }

    @Override
    public void onBackPressed() {
        // At the root, or when the folder has no parent, back only vibrates for 100 ms and the
        // activity stays open.
        if (canGoUp()) { // Go up one level
            currentFolder = new File(currentFolder.getParent());
            String folderPath = currentFolder.getPath();
            setActivityTitle(folderPath);
            // The subclass hears of the new path before the list is rebuilt.
            onFolderChanged(folderPath);
            listFolder(currentFolder);
        } else {
            ActivityHelper.vibrate(this, 100L);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.okButton:
                onOkClicked();
                break;
            case R.id.cancelButton:
                // Cancel first runs the subclass hook, empty here, then closes the browser.
                onSelectionCancelled();
                closeBrowser();
                break;
            default:
                break;
        }
    }

    protected abstract void onFolderChanged(String newFolder);

    protected void onSelectionCancelled() {

    }

    protected void closeBrowser() {
        finish();
    }

    protected abstract void onOkClicked();

    protected abstract void onFileSelected(FileBrowserItem fileBrowserItem);

    @Override
    public void onUpdate() {

    }

    @Override
    public void onEpisodesLoaded(List episodes) {

    }

    @Override
    public void onDestroy() {
        // Clears and drops the adapter so it no longer holds the entry list after destruction.
        if (fileAdapter != null) {
            fileAdapter.clear();
            fileAdapter = null;
        }
        super.onDestroy();
    }
}
