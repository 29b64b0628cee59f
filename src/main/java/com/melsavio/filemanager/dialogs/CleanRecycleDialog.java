/*
 * Wraps a confirm dialog that, on the positive button, starts the task deleting everything in the
 * recycle bin through IntentLauncher and closes itself; cancel only closes it. The dialog is built
 * once in the constructor and shown later by show or showDialog.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.phoenixos.R;

/**
 * Confirms emptying the recycle bin, which deletes everything in it for good.
 */
public class CleanRecycleDialog {
    private final Dialog dialog;

    public CleanRecycleDialog(final Activity activity) {
        dialog = DialogFactory.createDialog(activity, R.layout.dialog_confirm, activity.getString(R.string.info));
        View decorView = dialog.getWindow().getDecorView();
        ((TextView) decorView.findViewById(R.id.dialog_confirm_msg)).setText(R.string.clean_recycle_confirm);
        Button positive = (Button) decorView.findViewById(R.id.positive);
        DeviceUtils.styleDefaultButton(positive);
        positive.setText(R.string.clean);
        // The clean button gets focus, so pressing Enter right after the dialog opens empties the
        // bin.
        positive.requestFocus();
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is started before the dialog is dismissed; the dialog does not wait for
                // it or report its result.
                IntentLauncher.startDeleteAllTask(activity);
                dialog.dismiss();
            }
        });
        decorView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * The name the classical screen calls show by.
     */
    public void showDialog() {
        show();
    }
}
