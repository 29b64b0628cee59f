/*
 * Receives an action on a DateFileItem, and notices that a name was copied or shared, each with a
 * tag.
 */
package com.melsavio.filemanager.callbacks;

import com.melsavio.filemanager.core.DateFileItem;

public interface FileActionCallback {

    void onFileAction(DateFileItem file, boolean b, String tag);

    void onNameCopied(String tag);

    void onNameShared(String tag);
}
