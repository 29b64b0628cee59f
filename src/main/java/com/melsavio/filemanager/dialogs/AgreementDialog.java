/*
 * Builds a non-cancelable dialog that asks the user to agree before continuing. Agreeing notifies
 * the optional AgreeListener and closes the dialog. Disagreeing closes it and finishes the host
 * Activity. The static shouldShow check is separate from the constructor and decides whether the
 * prompt applies at all.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.misc.NetworkUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.phoenixos.R;

public class AgreementDialog {
    private Dialog dialog;

    @SuppressLint("InflateParams")
    public AgreementDialog(final Activity activity, final AgreeListener listener) {
        dialog = DialogFactory.createDialog(activity,
                R.layout.dialog_confirm, activity.getString(R.string.usetitle));

        // Message and button views of the dialog_confirm layout are looked up through the window's
        // decor view.
        final View decorView = dialog.getWindow().getDecorView();

        ((TextView) decorView.findViewById(R.id.dialog_confirm_msg)).setMaxLines(10);
        ((TextView) decorView.findViewById(R.id.dialog_confirm_msg)).setText(
                activity.getString(R.string.usetips));

        Button positive = (Button) decorView.findViewById(R.id.positive);
        positive.setText(activity.getResources().getString(R.string.clean));
        DeviceUtils.styleDefaultButton(positive);
        positive.setText(R.string.agree);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with null, agreeing only dismisses the dialog.
                if (listener != null) {
                    listener.onAgree();
                }
                dialog.dismiss();
            }
        });
        positive.requestFocus();

        TextView negative = (TextView) decorView.findViewById(R.id.cancel);
        negative.setText(R.string.disagree);
        decorView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Disagreeing finishes the whole host Activity, not just the dialog.
                activity.finish();
            }
        });

        // Because it is non-cancelable, Back cannot close it, and the user has to press one of the
        // two buttons.
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public static boolean shouldShow(Context context) {
        // Returns true only when one of the two ChannelHelper channel checks passes, the
        // "CTA:TEST" preference is true (also true when it was never set), the network is
        // connected and Analytics.initialized is still false; any one failing gives false.
        return (ChannelHelper.isLenovo() || ChannelHelper.isLenovoYeti())
                && PreferenceUtils.getBoolean(context, "CTA" + ":" + "TEST", true) &&
                NetworkUtils.isConnected(
                        context) && !Analytics.initialized;
    }

    public interface AgreeListener {
        void onAgree();
    }

}
