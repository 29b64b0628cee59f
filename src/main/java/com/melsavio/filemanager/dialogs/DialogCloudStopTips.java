/*
 * Builds a notice dialog from the shared message layout with a single OK button that closes it;
 * the caller decides whether back may also close it.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.phoenixos.R;

/**
 * Tells that the cloud storage service has stopped, so its files cannot be reached.
 */
public class DialogCloudStopTips {
    private final Dialog dialog;

    public DialogCloudStopTips(Activity activity, boolean cancelable) {
        dialog = DialogFactory.createDialog(activity, R.layout.dialog_message, activity.getString(R.string.notification));
        View decorView = dialog.getWindow().getDecorView();
        ((TextView) decorView.findViewById(R.id.message_text)).setText(R.string.cloud_stopped_tips);
        // The shared message layout has a cancel button, and hiding it leaves OK as the only
        // button.
        decorView.findViewById(R.id.cancel).setVisibility(View.GONE);
        View positive = decorView.findViewById(R.id.positive);
        DeviceUtils.styleDefaultButton(positive);
        // Focus starts on OK, so a confirming key press lands on it.
        positive.requestFocus();
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // With cancelable false, only the OK button closes the dialog.
        dialog.setCancelable(cancelable);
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
