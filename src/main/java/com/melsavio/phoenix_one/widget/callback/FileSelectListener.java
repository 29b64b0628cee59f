/*
 * Callback that receives the file the user picked.
 */
package com.melsavio.phoenix_one.widget.callback;

import com.melsavio.filemanager.core.FileSystemObject;

public interface FileSelectListener {
    void onItemSelected(FileSystemObject file);
}
