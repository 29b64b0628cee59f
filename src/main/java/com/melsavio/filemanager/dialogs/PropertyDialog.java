/*
 * Fills the property layout from the first of the given files and from the file count, then on
 * show starts a SizeCounter over all the files. The counter reports through onBytesCounted and
 * onCountFinished, which post the size to the UI thread. It also polls isCancelled, which turns
 * true once the dialog is dismissed. Location and the copied path always come from the first file,
 * and the modification time appears only for a single file.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.threads.SizeCounter;

import java.util.List;

/**
 * Properties of the selected files: name (or the count), location, size and modification time.
 * The size of folders is counted on a thread while the dialog shows; closing it stops the count.
 * "Copy" puts the path on the clipboard.
 */
public class PropertyDialog implements SizeCounter.CountListener {
    private final Activity activity;
    private final Dialog dialog;
    private final List<FileSystemObject> files;
    private final TextView sizeView;
    /**
     * Written on the UI thread when the dialog closes and read by the counter through isCancelled;
     * volatile makes that write visible to the counter.
     */
    private volatile boolean closed;
    /**
     * The view the files are listed in (the classical DirectoryView or the phone BrowserController).
     */
    private Object navigator;

    public PropertyDialog(Activity activity, List<FileSystemObject> files, Object navigator) {
        this.activity = activity;
        this.files = files;
        this.navigator = navigator;
        dialog = DialogFactory.createDialog(activity, R.layout.dialog_property, activity.getString(R.string.property));
        final View decorView = dialog.getWindow().getDecorView();
        // The list must hold at least one file, since get(0) throws on an empty list. With three
        // files, the name line shows the task_items plural for 3 instead of a name.
        final FileSystemObject first = files.get(0);
        ((TextView) decorView.findViewById(R.id.property_name)).setText(files.size() == 1 ? first.getName()
                : activity.getResources().getQuantityString(R.plurals.task_items, files.size(), files.size()));
        ((TextView) decorView.findViewById(R.id.property_location)).setText(first.getParentPath());
        ((TextView) decorView.findViewById(R.id.property_modified)).setText(files.size() == 1
                ? PathUtils.formatDate(first.getModifiedTime()) : "");
        sizeView = (TextView) decorView.findViewById(R.id.property_size);
        // Shows a placeholder until the counter's first report.
        sizeView.setText(R.string.in_cal);
        View positive = decorView.findViewById(R.id.property_positive);
        DeviceUtils.styleDefaultButton(positive);
        positive.requestFocus();
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        decorView.findViewById(R.id.property_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) PropertyDialog.this.activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the full path of the first file only, even when several files are
                // selected.
                clipboard.setPrimaryClip(ClipData.newPlainText("path", first.getPath()));
                Toast.makeText(PropertyDialog.this.activity, R.string.copy_info_success, Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                closed = true;
            }
        });
    }

    public void setNavigator(Object navigator) {
        this.navigator = navigator;
    }

    public void show() {
        dialog.show();
        // Each call to show starts a new counter over the whole list, and that counter stops once
        // isCancelled turns true.
        new SizeCounter(files, this).start();
    }

    /**
     * The name the classical screen calls show by.
     */
    public void showDialog() {
        show();
    }

    @Override
    public void onBytesCounted(final long bytes) {
        // Progress reports and the final total both go through showSize, so the text is updated on
        // each report and again with the total.
        showSize(bytes);
    }

    @Override
    public void onCountFinished(long bytes) {
        showSize(bytes);
    }

    private void showSize(final long bytes) {
        // The callbacks may arrive off the UI thread, and a TextView may only be changed on that
        // thread, so the update is posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows both the formatted size and the exact byte count, each taken from the same
                // bytes value.
                sizeView.setText(activity.getString(R.string.property_size_bytes, PathUtils.formatSize(bytes), bytes));
            }
        });
    }

    @Override
    public boolean isCancelled() {
        // SizeCounter checks this so that it stops counting once the dialog has closed.
        return closed;
    }
}
