/*
 * Describes one directory entry: name, path, a preformatted date string, whether it is a file or a
 * directory, its size and last-modified time, plus a public, mutable selected flag.
 */
package com.example.project.filemanager.model;

import java.util.Date;

public class FileItem2 {
    private String name;
    private String path;
    private String date;
    private boolean file;
    private boolean directory;
    public boolean selected;
    private long size;
    private Date lastModified;

    /**
     * isFile and isDirectory are stored as given, so both may be false or both true; nothing
     * checks one against the other.
     */
    public FileItem2(String name, String path, String date, boolean isFile, boolean isDirectory, boolean selected, long size, Date lastModified) {
        this.name = name;
        this.path = path;
        this.date = date;
        this.file = isFile;
        this.directory = isDirectory;
        this.selected = selected;
        this.size = size;
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getDate() {
        return date;
    }

    public boolean isFile() {
        return file;
    }

    public boolean isDirectory() {
        return directory;
    }
}
