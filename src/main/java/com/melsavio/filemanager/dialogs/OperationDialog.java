package com.melsavio.filemanager.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.phoenixos.R;

/**
 * Asks what to do when a file being pasted or unpacked already exists: replace (0), skip (1) or
 * cancel (3); 2 means no answer yet. Files and folders keep their answers apart, and "do the same
 * for the rest" keeps an answer for the following conflicts. The dialog is made on the UI thread
 * the first time it shows, as workers poll the answer from their own thread.
 */
public class OperationDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * What a copy asks when its target exists: getChoice polls the answer (2 while none), and
     * showFiles shows the question. FileSystemObject calls them as getOperation and onConflict.
     */
    public interface OperationListener {
        void showFiles(FileSystemObject source, FileSystemObject dest);

        int getChoice(boolean isDirectory, TaskHandle task);

        default int getOperation(boolean isDirectory, TaskHandle task) {
            return getChoice(isDirectory, task);
        }

        default void onConflict(FileSystemObject source, FileSystemObject dest) {
            showFiles(source, dest);
        }
    }

    private final Context context;
    private final String title;
    private Dialog dialog;
    private CheckBox rememberBox;
    private volatile int fileChoice = 2, folderChoice = 2;
    private volatile boolean fileRemembered, folderRemembered;
    private boolean isFolder;
    private boolean answered;

    public OperationDialog(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    private void create() {
        dialog = DialogFactory.createDialog(context, R.layout.dialog_operation, title);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        View decorView = dialog.getWindow().getDecorView();
        rememberBox = (CheckBox) decorView.findViewById(R.id.op_remember);
        for (int id : new int[]{R.id.op_replace, R.id.op_skip, R.id.op_cancel}) {
            decorView.findViewById(id).setOnClickListener(this);
        }
        DeviceUtils.styleDefaultButton(decorView.findViewById(R.id.op_replace));
    }

    /**
     * Shows the conflict of source with the existing dest; ignored while the dialog is showing.
     */
    public void showFiles(FileSystemObject source, FileSystemObject dest) {
        if (dialog == null) {
            create();
        }
        if (dialog.isShowing()) {
            return;
        }
        isFolder = source.isDirectory() || dest.isDirectory();
        View decorView = dialog.getWindow().getDecorView();
        ((ImageView) decorView.findViewById(R.id.op_icon)).setImageResource(source.getIconRes());
        ((TextView) decorView.findViewById(R.id.op_message)).setText(context.getString(
                isFolder ? R.string.conflict_folder_exists : R.string.conflict_file_exists,
                dest.getName(), dest.getParentPath()));
        rememberBox.setChecked(false);
        answered = false;
        dialog.show();
    }

    public int getChoice(boolean isDirectory) {
        return isDirectory ? folderChoice : fileChoice;
    }

    public boolean isChoiceRemembered(boolean isDirectory) {
        return isDirectory ? folderRemembered : fileRemembered;
    }

    public void clearChoice(boolean isDirectory) {
        setChoice(isDirectory, 2);
    }

    private void setChoice(boolean isDirectory, int choice) {
        if (isDirectory) {
            folderChoice = choice;
        } else {
            fileChoice = choice;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int choice = id == R.id.op_replace ? 0 : id == R.id.op_skip ? 1 : 3;
        if (rememberBox.isChecked() && choice != 3) {
            if (isFolder) {
                folderRemembered = true;
            } else {
                fileRemembered = true;
            }
        }
        setChoice(isFolder, choice);
        answered = true;
        dialog.dismiss();
    }

    /**
     * Closing the dialog without a button cancels.
     */
    @Override
    public void onDismiss(DialogInterface d) {
        if (!answered) {
            setChoice(isFolder, 3);
        }
    }
}
