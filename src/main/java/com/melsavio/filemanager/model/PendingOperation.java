/*
 * Mutable record bundling a clipboard operation with its items, target, destination path and a
 * mode code.
 */
package com.melsavio.filemanager.model;

import java.util.List;

import com.melsavio.filemanager.core.FileSystemObject;

public class PendingOperation {
    public FileSystemObject target;
    public List<FileSystemObject> items;
    public String destination;
    public Clipboard.ClipOperation operation;
    public int mode;
}
