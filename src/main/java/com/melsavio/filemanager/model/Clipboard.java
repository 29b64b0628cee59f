/*
 * Holds a single process-wide clipboard in static fields. setItems and setItem replace the whole
 * list and record the operation, and callers later read both back. getItems returns the live list,
 * so a later set or clear changes what earlier callers hold.
 */
package com.melsavio.filemanager.model;

import com.melsavio.filemanager.core.FileSystemObject;

import java.util.ArrayList;
import java.util.List;

public class Clipboard {
    /**
     * enum specifying what has to be done with the list
     * of files in the instance of this clipboard
     *
     */
    public enum ClipOperation {
        OP_MOVE, OP_COPY, OP_DOWNLOAD, OP_UPLOAD
    }

    private static List<FileSystemObject> items = new ArrayList<>();
    private static ClipOperation operation;

    public static void setItems(List<FileSystemObject> items, ClipOperation operation) {
        // Clearing first makes each set a replacement rather than an append.
        Clipboard.items.clear();
        Clipboard.items.addAll(items);
        Clipboard.operation = operation;
    }

    public static void setItem(FileSystemObject item, ClipOperation operation) {
        Clipboard.items.clear();
        Clipboard.items.add(item);
        Clipboard.operation = operation;
    }

    public static List<FileSystemObject> getItems() {
        return items;
    }

    public static ClipOperation getOperation() {
        return operation;
    }

    public static boolean isEmpty() {
        return  items == null || items.size() <= 0;
    }

    public static void clear() {
        // Only the items are removed; the operation keeps its last value.
        items.clear();
    }
}
