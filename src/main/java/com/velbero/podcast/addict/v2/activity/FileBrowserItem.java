package com.velbero.podcast.addict.v2.activity;

/**
 * One row of a file browser: a file or folder name, its full path and whether it is a folder. The
 * ".." entry that leads to the parent folder has no path.
 */
public class FileBrowserItem {

    private final String name;
    private final String path;
    final boolean directory;

    public FileBrowserItem(String name, String path, boolean directory) {
        this.name = name;
        this.path = path;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isDirectory() {
        return directory;
    }
}
