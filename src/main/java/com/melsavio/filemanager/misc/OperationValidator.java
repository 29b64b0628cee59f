package com.melsavio.filemanager.misc;

import android.content.Context;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.HomeFolder;
import com.melsavio.filemanager.core.ProxyFolder;
import com.melsavio.filemanager.exceptions.MessageException;
import com.melsavio.filemanager.model.Clipboard;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.core.NetNeighborItem;

import java.util.List;

/**
 * Checks a selection before copy (1), cut (2), delete (3) or compress (4), and the folder an
 * operation works in. A refusal is a MessageException whose text is shown to the user.
 */
public class OperationValidator {

    public static boolean isAllowed(List<FileSystemObject> nodes, int operation) {
        try {
            checkAllowed(nodes, operation);
            return true;
        } catch (MessageException e) {
            return false;
        }
    }

    /**
     * Every node must be a real item: readable for a copy, and neither locked nor undeletable
     * for a cut or a delete.
     */
    public static void checkAllowed(List<FileSystemObject> nodes, int operation) throws MessageException {
        if (nodes == null || nodes.isEmpty()) {
            throw new MessageException(ResourceUtils.getString(R.string.error_please_select_something));
        }
        for (FileSystemObject node : nodes) {
            if (node == null || node instanceof ProxyFolder) {
                throw new MessageException(ResourceUtils.getString(R.string.error_please_select_something));
            }
            if (!node.canRead()) {
                throw new MessageException(ResourceUtils.getString(R.string.error_no_read_permission));
            }
            if (operation != 1 && operation != 4 && (!node.canDelete || node.isLocked())) {
                throw new MessageException(ResourceUtils.getString(R.string.error_no_modify_permission));
            }
        }
    }

    /**
     * A paste into a category folder takes only files of that category.
     */
    public static void checkCategory(Context context, int category) throws MessageException {
        for (FileSystemObject node : Clipboard.getItems()) {
            if (FileScanner.categoryCode(node.getSortType()) != category) {
                throw new MessageException(context.getString(R.string.error_category_inconsistency,
                        FileScanner.categoryName(category)));
            }
        }
    }

    /**
     * The home page and the network neighbourhood list no files of their own to act on.
     */
    public static void checkTarget(FileSystemObject node) throws MessageException {
        if (node == null || node instanceof HomeFolder || node instanceof NetNeighborItem) {
            throw new MessageException(ResourceUtils.getString(R.string.error_option_fail));
        }
    }
}
