/*
 * Asks the user to confirm moving files to the recycle bin. Confirming passes the captured
 * absolute paths to IntentLauncher.startRecycle, dismisses the dialog and notifies the optional
 * MenuCallback, while cancel only dismisses. The list constructor collects the paths, builds the
 * dialog through setupDialog, writes a message picked by showDeleteMessage, then stores the
 * callback. The path-array constructor only builds the dialog, leaving the message text as the
 * layout has it and the callback null.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsavio.filemanager.core.GameShortcutFile;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.menu.MenuHandler;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.phoenixos.R;

import java.util.List;

public class DeleteConfirmDialog {
    private Dialog dialog;

    @SuppressLint("InflateParams")
    public DeleteConfirmDialog(final Activity activity,
                               List<FileSystemObject> files,
                               final MenuHandler.MenuCallback listener) {
        // Paths are copied in list order into an array that the positive-button listener captures,
        // so later changes to the list do not change what is recycled.
        final String[] paths = new String[files.size()];
        int i = 0;
        for (FileSystemObject file : files) {
            paths[i] = file.getAbsolutePath();
            i++;
        }
        setupDialog(activity, paths);
        showDeleteMessage(activity, files);
        // The listener is only read when the positive button is clicked, so assigning it after
        // setupDialog still takes effect.
        this.listener = listener;
    }

    public DeleteConfirmDialog(final Activity activity, final String[] paths) {
        setupDialog(activity, paths);
    }

    private void setupDialog(final Activity activity, final String[] paths) {
        dialog = DialogFactory.createDialog(activity,
                R.layout.dialog_confirm,
                activity.getString(R.string.info));

        final View decorView = dialog.getWindow().getDecorView();
        Button positive = (Button) decorView.findViewById(R.id.positive);
        DeviceUtils.styleDefaultButton(positive);
        positive.setText(activity.getResources().getString(R.string.recycle));
        positive.requestFocus();

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recycling is started before the dialog is dismissed and before the callback
                // runs.
                IntentLauncher.startRecycle(activity, paths);
                dialog.dismiss();
                if (DeleteConfirmDialog.this.listener != null) {
                    DeleteConfirmDialog.this.listener.onDismiss();
                }
            }
        });

        decorView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    MenuHandler.MenuCallback listener;

    /**
     * Picks the message: a single GameShortcutFile with namePrefixed gets delete_confirm3 with its
     * name and package, which takes precedence when visible is also set; a single visible one gets
     * delete_confirm4; more than one file gets delete_confirm2 with the first name and the count
     * (e.g. three files starting with "a" give ("a", 3)); anything else gets delete_confirm1 with
     * the name and an empty second argument.
     */
    public void showDeleteMessage(Context context, List<FileSystemObject> files) {
        String message = "";
        if (files.size() == 1
                && files.get(0) instanceof GameShortcutFile
                && ((GameShortcutFile) files.get(0)).namePrefixed) {
            message = context.getString(R.string
                            .delete_confirm3,
                    files.get(0).getName(),
                    ((GameShortcutFile) files.get(0)).getPackageName());
        } else if (files.size() == 1
                && files.get(0) instanceof GameShortcutFile
                && ((GameShortcutFile) files.get(0)).visible) {
            message = context.getString(R.string
                            .delete_confirm4,
                    files.get(0).getName());
        } else if (files.size() > 1) {
            message = context.getString(R.string
                            .delete_confirm2,
                    files.get(0).getName(),
                    files.size());
        } else {
            // An empty list reaches this branch, where files.get(0) throws
            // IndexOutOfBoundsException.
            message = context.getString(R.string
                            .delete_confirm1,
                    files.get(0).getName(),
                    "");
        }
        // Reads the dialog built by setupDialog, so it has to be called after one of the
        // constructors has run.
        TextView tv = (TextView) dialog.getWindow().getDecorView().findViewById(R.id.dialog_confirm_msg);
        tv.setText(message);
    }

    public void show() {
        dialog.show();
    }
}
