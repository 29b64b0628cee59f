/*
 * Shows a notice with a caller-supplied title and message in its body and a single positive
 * button. That button runs the optional CompletionCallback, then closes the dialog and finishes
 * the host Activity.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.callbacks.CompletionCallback;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.phoenixos.R;

public class DecompressErrorDialog {
    private Dialog dialog;

    @SuppressLint("InflateParams")
    public DecompressErrorDialog(
            final Activity activity,
            String title,
            String content,
            final CompletionCallback listener) {
        // The window title is always the notification string; the title argument goes into the
        // body's title view instead.
        dialog = DialogFactory.createDialog(activity,
                R.layout.dialog_intent_decompress_error,
                activity.getString(R.string.notification));

        final View decorView = dialog.getWindow().getDecorView();

        TextView titleView = (TextView) decorView.findViewById(R.id.dialog_personal_space_title);
        TextView contentView = (TextView) decorView.findViewById(R.id.dialog_personal_space_detail);
        titleView.setText(title);
        contentView.setText(content);

        decorView.findViewById(R.id.positive).requestFocus();
        DeviceUtils.styleDefaultButton(decorView.findViewById(R.id.positive));
        decorView.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss and finish, so it is called while the host
                // Activity has not yet been finished.
                if (listener != null) {
                    listener.onComplete();
                }
                dialog.dismiss();
                activity.finish();
            }
        });

        // Only touch-outside dismissal is turned off here; if the dialog is closed another way,
        // neither the callback nor finish runs.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        dialog.show();
    }
}
