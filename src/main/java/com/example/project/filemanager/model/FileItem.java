/*
 * Holds one listed file: id, name, path, date text and folder name, with a public, mutable
 * selected flag.
 */
package com.example.project.filemanager.model;

public class FileItem {
    private long id;
    private String name;
    private String path;
    private String date;
    private String folderName;
    public boolean selected;

    public FileItem(long id, String name, String path, String date, String folderName, boolean selected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.date = date;
        this.folderName = folderName;
        this.selected = selected;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getExtension() {
        // Takes everything from the last dot, dot included: "/a/song.mp3" gives ".mp3" and
        // "a.tar.gz" gives ".gz"; a null path or a path with no dot gives an empty string.
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot);
    }

    public String getFolderName() {
        return folderName;
    }
}
