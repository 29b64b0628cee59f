package com.melsavio.filemanager.adapters.path;

/**
 * The base of a crumb bar: the path of the sidebar entry the crumbs start from, and its label.
 */
public class PathEntry {
    public String path;
    public String name;

    public PathEntry(String path, String name) {
        this.path = path;
        this.name = name;
    }
}
