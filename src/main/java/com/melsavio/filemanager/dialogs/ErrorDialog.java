/*
 * Shows a one-button message dialog whose icon and window title are chosen by a numeric type. The
 * caller's title becomes the main message and its content the secondary line. The button dismisses
 * the dialog, and show does nothing while ReceiverShutDown.isShuttingDown is set.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.receivers.ReceiverShutDown;

public class ErrorDialog {
    private Dialog dialog;

    @SuppressLint("InflateParams")
    public ErrorDialog(final Context context, String title, String content, int type) {
        // These defaults stay for every type other than 1 and 2, e.g. 0 or 3 gives the wrong icon
        // and the error title.
        int iconId = R.drawable.ligm_wrong;
        int titleId = R.string.error;

        // 1 is info, 2 is warning, anything else is an error
        switch (type) {
            case 1:
                iconId = R.drawable.ligm_info;
                titleId = R.string.info;
                break;
            case 2:
                iconId = R.drawable.ligm_warning;
                titleId = R.string.warning;
                break;
            default:
                break;
        }

        // The window title comes from the type, not from the caller's title argument.
        dialog = DialogFactory.createDialog(context,
                R.layout.dialog_error, context.getString(titleId));

        final View decorView = dialog.getWindow().getDecorView();
        TextView contentText = (TextView) decorView.findViewById(R.id.dialog_error_msg);
        TextView subContentText = (TextView) decorView.findViewById(R.id.dialog_error_sub_msg);
        ImageView errorIcon = (ImageView) decorView.findViewById(R.id.dialog_error_icon);
        // The caller's title goes into the main message view.
        contentText.setText(title);
        subContentText.setText(content);
        errorIcon.setImageResource(iconId);
        Button dialogButton = (Button) decorView.findViewById(R.id.dialog_error_button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        decorView.findViewById(R.id.dialog_error_button).requestFocus();
        DeviceUtils.styleDefaultButton(decorView.findViewById(R.id.dialog_error_button));
    }

    public void show() {
        // Any exception thrown by show is caught and ignored, so callers are not told when the
        // dialog does not appear.
        try {
            if (!ReceiverShutDown.isShuttingDown) {
                dialog.show();
            }
        } catch (Exception e) {

        }
    }
}
