/*
 * Collects a destination directory and, for encrypted archives, a password for extracting one
 * archive file, then hands them to IntentLauncher.startSingleFileTask. The constructor fills the
 * path field from the file's location, probes the archive to decide whether to reveal the password
 * row, and wires the buttons. The positive button enforces a non-blank password when that row is
 * visible, then calls submit, which turns the displayed path back into a real path and checks it
 * before starting the task. The path field always holds display form: fillDefaultPath and setPath
 * convert into it and submit converts out of it.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.activities.DecompressActivity;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.archive.Archive;
import com.melsavio.filemanager.archive.ArchiveFactory;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.navigation.NavigationState;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.BufferedInputStream;

public class DecompressDialog {

    private Dialog dialog;
    private EditText pathEdit;
    private EditText passwordEdit;
    private Activity activity;
    private FileSystemObject file;

    /**
     * Label views of the layout that ResourceUtils.adjustLabels aligns in the constructor.
     */
    int[] labelIds = new int[]{
            R.id.decompress_label_name,
            R.id.decompress_label_path,
            R.id.decompress_label_pass};

    /**
     * Reports a failure through LogUtils.showAlert, using the given message and the compress-error
     * title string.
     */
    private void showError(int stringId) {
        AlertInfo alertInfo = new AlertInfo(activity.getString(stringId),
                activity.getString(R.string.error_in_compress),
                3);
        LogUtils.showAlert(activity, alertInfo);
    }

    @SuppressLint("InflateParams")
    public DecompressDialog(final Activity activity, String title, FileSystemObject file) {

        this.activity = activity;
        this.file = file;
        dialog = DialogFactory.createDialog(activity, R.layout.dialog_decompress, title);

        final View decorView = dialog.getWindow().getDecorView();
        ResourceUtils.adjustLabels(decorView, labelIds, false);
        ((TextView) decorView.findViewById(R.id.name)).setText(file.getName());

        pathEdit = (EditText) decorView.findViewById(R.id.path_edit);
        passwordEdit = (EditText) decorView.findViewById(R.id.compress_password);

        // fillDefaultPath reads pathEdit, so it has to run after pathEdit is looked up.
        fillDefaultPath();

        // Show the password field only for encrypted archives.
        try {
            // Any failure while opening or detecting the archive is only logged and the password
            // row keeps the visibility the layout gave it, so the positive button then submits
            // without a password check.
            final Archive archive = ArchiveFactory.detect(new BufferedInputStream(file.openInputStream()));
            if (archive != null && archive.isEncrypted(file)) {
                decorView.findViewById(R.id.decompress_pass_root).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        Button cancel = (Button) decorView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                    // Cancelling also finishes the host when it is a DecompressActivity; any other
                    // host Activity stays open.
                    if (DecompressDialog.this.activity instanceof DecompressActivity) {
                        DecompressDialog.this.activity.finish();
                    }
                }
            }
        });

        Button positive = (Button) decorView.findViewById(R.id.positive);
        DeviceUtils.styleDefaultButton(positive);
        positive.requestFocus();
        positive.setText(activity.getResources().getString(R.string.decompress));

        decorView.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password row's visibility, decided in the constructor, is what decides
                // whether a password is required.
                if (decorView.findViewById(R.id.decompress_pass_root).getVisibility() == View.VISIBLE) {
                    String password = passwordEdit.getText().toString();
                    // A password that is empty or that DeviceUtils.isBlank rejects shows a toast
                    // and leaves the dialog open for another try.
                    if (TextUtils.isEmpty(password) || DeviceUtils.isBlank(password)) {
                        Toast.makeText(DecompressDialog.this.activity, R.string.decompress_password_empty_error, Toast.LENGTH_SHORT).show();
                    } else {
                        submit();
                    }
                } else {
                    submit();
                }
            }
        });

        decorView.findViewById(R.id.browse_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts directory selection with request code 1; the chosen directory is not read
                // here, and setPath is the entry point that writes a path into the field.
                IntentLauncher.selectDirectory(DecompressDialog.this.activity, 1);
            }
        });
    }

    private void submit() {
        String password = passwordEdit.getText().toString();
        String path = pathEdit.getText().toString();
        boolean writable = false;

        // An empty destination closes the dialog and raises an error alert instead of a toast.
        if (TextUtils.isEmpty(path)) {
            dialog.dismiss();
            showError(R.string.error_empty_dst);
            return;
        }

        // Converts the display-form text back to a real path relative to the current navigation
        // root, reversing the toDisplayPath call in fillDefaultPath and setPath.
        path = PathUtils.toRealPath(NavigationState.getInstance().getCurrentRoot(), path);

        if (DeviceUtils.isWritablePath(path)) {
            writable = true;
        }

        // Checks run in this order: an unwritable path only shows a toast and keeps the dialog
        // open for editing, an SMB path closes the dialog with an alert, and anything else starts
        // extraction; a path that is both unwritable and SMB gets the toast.
        if (!writable) {
            Toast.makeText(activity, R.string.compress_not_support_hint, Toast.LENGTH_SHORT).show();
        } else if (PathUtils.isSmbPath(path)) {
            dialog.dismiss();
            showError(R.string.error_decompress_to_smb);
        } else {
            // The password is passed even when the password row is hidden, in which case it is
            // whatever the hidden field holds.
            IntentLauncher.startSingleFileTask(activity, file.getPath(), path, password);
            dialog.dismiss();
        }
    }

    /**
     * Keeps existing text if any, otherwise uses the file's parent directory; e.g. a parent under
     * StoragePaths.AppStorageDir becomes StoragePaths.DownloadDir before conversion to display
     * form.
     */
    private void fillDefaultPath() {
        String path = pathEdit.getText().toString();
        if (TextUtils.isEmpty(path)) {
            path = file.getParentPath();
        }
        if (path.startsWith(StoragePaths.AppStorageDir)) {
            path = StoragePaths.DownloadDir;
        }
        path = PathUtils.toDisplayPath(NavigationState.getInstance().getCurrentRoot(), path, null);
        pathEdit.setText(path);
    }

    public void show() {
        if (dialog != null) {
            // Puts the cursor at the end of the prefilled path.
            pathEdit.setSelection(pathEdit.getText().toString().length());
            dialog.show();
            if (dialog.findViewById(R.id.decompress_pass_root).getVisibility() == View.VISIBLE) {
                // The Handler binds to the calling thread's Looper, so show needs a Looper thread
                // such as the UI thread; 200 ms after showing, the password field gets focus and
                // the soft keyboard.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        dialog.findViewById(R.id.compress_password).requestFocus();
                        DeviceUtils.showSoftInput(dialog.findViewById(R.id.compress_password));
                    }
                }, 200);
            }
        }
    }

    /**
     * Overwrites whatever the user typed; the value is converted to display form and submit
     * converts it back.
     */
    public void setPath(String path) {
        path = PathUtils.toDisplayPath(NavigationState.getInstance().getCurrentRoot(), path, null);
        pathEdit.setText(path);
    }
}
