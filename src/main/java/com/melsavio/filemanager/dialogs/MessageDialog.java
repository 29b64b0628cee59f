/*
 * Builds an info dialog around the caller's message, with OK focused and styled as the default
 * button.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.callbacks.CompletionCallback;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.phoenixos.R;

/**
 * A message with OK and cancel. OK runs the callback, then the dialog closes; every close runs the
 * dismiss listener.
 */
public class MessageDialog {
    private final Dialog dialog;

    public MessageDialog(Context context, String message, final CompletionCallback callback,
                         DialogInterface.OnDismissListener dismissListener) {
        dialog = DialogFactory.createDialog(context, R.layout.dialog_message, context.getString(R.string.info));
        View decorView = dialog.getWindow().getDecorView();
        ((TextView) decorView.findViewById(R.id.message_text)).setText(message);
        View positive = decorView.findViewById(R.id.positive);
        DeviceUtils.styleDefaultButton(positive);
        positive.requestFocus();
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so anything it sets is already in place when
                // the dismiss listener fires. NetworkConfirmDialog relies on this order to tell OK
                // apart from any other close.
                if (callback != null) {
                    callback.onComplete();
                }
                dialog.dismiss();
            }
        });
        // Cancel only dismisses the dialog; the dismiss listener still runs.
        decorView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The listener is set on the dialog, so it runs alike for OK, cancel and any other close;
        // a null listener means nothing runs.
        dialog.setOnDismissListener(dismissListener);
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * Same as showDialog, for callers that use either name.
     */
    public void show() {
        showDialog();
    }
}
