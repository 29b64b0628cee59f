package com.melsavio.filemanager.core;

import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.dialogs.OperationDialog;
import com.melsavio.filemanager.dialogs.PasteErrorDialog;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filepreview.decode.PreviewException;

import java.io.File;

/**
 * Local file shown as a link with its own display name.
 */
public class LinkFile extends ProxyLocalFile {

    /**
     * Main constructor.
     *
     * @param localFile The {@link File} representing the file.
     * @param newName   The display name of the link.
     */
    public LinkFile(final File localFile, final String newName) {
        super(localFile);

        this.name = newName;
        // Override default behavior
        this.canOpen = false;
        // A link can never be opened, compressed or searched, whatever its target allows.
        this.canCompress = false;
        this.canSearch = false;
    }


    /**
     * Only the display name changes; the target file on disk keeps its own name.
     */
    @Override
    public void rename(final String newName) throws Exception {

        // Validate operation
        if (TextUtils.isEmpty(newName)) {
            throw new PreviewException(
                    ResourceUtils.getString(R.string.error_cannot_rename_empty_name));
        }

        if (!exists()) {
            throw new PreviewException(ResourceUtils.getString(R.string.error_node_not_exist));
        }

        // The link name is only stored in the preferences, the file keeps its name
        PreferenceUtils.putString(FileManagerApplication.getAppContext(), "LINK_NAME_PRE:" + localFile.getName().toLowerCase(), newName);

        // The label is stored under "LINK_NAME_PRE:" plus the target's lower-cased file name,
        // the key UserSpaceItem reads it back from.
        this.name = newName;
    }

    /**
     * Copying into a UserSpaceItem does nothing and raises no error; any other destination is
     * copied as a normal local file.
     */
    @Override
    public void copyTo(FileSystemObject dest, OperationDialog.OperationListener operationListener,
                       TaskHandle handle, final TaskListener listener, final PasteErrorDialog.OptionListener optionListener) throws Exception {
        if (!(dest instanceof UserSpaceItem)) {
            super.copyTo(dest, operationListener, handle, listener, optionListener);
        }
    }
}
