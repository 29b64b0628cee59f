/*
 * Builds an alert from the fragment's arguments: the content becomes the message, with a close
 * button, plus a watch button only when a video URL is set. newInstance stores the values in the
 * arguments Bundle, so they are still there when the framework re-creates the fragment.
 */
package com.melsavio.filemanager.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.phoenixos.R;

/**
 * Presents one entry of the present list: its text, and a button that plays its video when it
 * has one.
 */
public class PresentOctopusDialog extends DialogFragment {

    private static final String CONTENT = "content";
    private static final String VIDEO_URL = "video_url";
    private static final String TYPE = "type";

    /**
     * Callers should use this rather than the constructor, because values not set through the
     * arguments would be lost when the fragment is re-created.
     */
    public static PresentOctopusDialog newInstance(String content, String videoUrl, String type) {
        PresentOctopusDialog dialog = new PresentOctopusDialog();
        Bundle args = new Bundle();
        args.putString(CONTENT, content);
        args.putString(VIDEO_URL, videoUrl);
        args.putString(TYPE, type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String videoUrl = getArguments().getString(VIDEO_URL);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(CONTENT))
                .setNegativeButton(R.string.present_close, null);
        // A null or empty URL leaves only the close button.
        if (!TextUtils.isEmpty(videoUrl)) {
            builder.setPositiveButton(R.string.present_watch, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                    // The viewer starts only when some app can handle the URL; otherwise the tap
                    // just closes the dialog.
                    if (DeviceUtils.canHandleIntent(getActivity(), intent)) {
                        startActivity(intent);
                    }
                }
            });
        }
        return builder.create();
    }
}
