package com.melsavio.filemanager.misc;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.melsavio.filemanager.phoenixos.R;

/**
 * The app's dialogs: a window with a title bar (dialog_titled: a title_text view and a
 * dialog_content frame) that holds a content layout.
 */
public class DialogFactory {

    /**
     * An empty dialog without a title, for callers that set their own content.
     */
    public static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.AppDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public static Dialog createDialog(Context context, int layoutRes) {
        Dialog dialog = createDialog(context);
        dialog.setContentView(layoutRes);
        return dialog;
    }

    public static Dialog createDialog(Context context, int layoutRes, String title) {
        Dialog dialog = createDialog(context, R.layout.dialog_titled);
        ((TextView) dialog.findViewById(R.id.title_text)).setText(title);
        android.view.ViewGroup content = (android.view.ViewGroup) dialog.findViewById(R.id.dialog_content);
        android.view.LayoutInflater.from(context).inflate(layoutRes, content, true);
        return dialog;
    }

    public static int getDimensionPixelSize(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
