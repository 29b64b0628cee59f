/*
 * Named empty entry that FileHomeRoot places ahead of groups of items; it reports zero maximum
 * items.
 */
package com.melsavio.phoenix_one.item;

import com.melsavio.filemanager.core.EmptyFileSystemObject;

public class DirAreaFile extends EmptyFileSystemObject {
    public DirAreaFile(String name) {
        this.name = name;
    }

    @Override
    public int getMaxItems() {
        return 0;
    }
}
