/*
 * Fills the fields with a suggested zip name and folder from the selected files, then checks them
 * on the positive button and starts the compress task. A folder chosen with the browse button
 * comes back to the activity under request code 0, which is expected to call setName with it. The
 * files list is kept as given and handed to the task unchanged.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.melsavio.filemanager.archive.ArchiveFactory;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.navigation.NavigationState;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

import java.util.List;

/**
 * Collects the zip name, its folder (typed or picked with request code 0), an optional password
 * and the compression, then passes them to IntentLauncher.startCompressTask.
 */
public class CompressDialog {

    private final Dialog dialog;
    private final Activity activity;
    private final List<FileSystemObject> files;
    private final EditText nameEdit, pathEdit, passwordEdit;
    private final Spinner levelSpinner;

    public CompressDialog(final Activity activity, String title, List<FileSystemObject> files) {
        this.activity = activity;
        this.files = files;
        dialog = DialogFactory.createDialog(activity, R.layout.dialog_compress, title);
        View decorView = dialog.getWindow().getDecorView();
        nameEdit = (EditText) decorView.findViewById(R.id.compress_name);
        pathEdit = (EditText) decorView.findViewById(R.id.path_edit);
        passwordEdit = (EditText) decorView.findViewById(R.id.compress_password);
        levelSpinner = (Spinner) decorView.findViewById(R.id.compress_level);

        // Needs at least one file. One file gives its own name, more give their parent folder's
        // name.
        FileSystemObject first = files.get(0);
        String name = files.size() == 1 ? first.getName() : PathUtils.getFileName(first.getParentPath());
        String ext = PathUtils.getExtension(name);
        // Strips the extension only from a single plain file: "report.pdf" becomes "report.zip". A
        // folder, or a group from "/sdcard/my.docs", keeps the whole name: "my.docs.zip".
        if (files.size() == 1 && !first.isDirectory() && !ext.isEmpty()) {
            name = name.substring(0, name.length() - ext.length() - 1);
        }
        nameEdit.setText(name + ".zip");
        String path = first.getParentPath();
        // Files inside the application's own storage default to the Download folder instead.
        if (path.startsWith(StoragePaths.AppStorageDir)) {
            path = StoragePaths.DownloadDir;
        }
        setName(path);

        decorView.findViewById(R.id.browse_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives in the activity, not here; request code 0 tells it the pick
                // belongs to this dialog.
                IntentLauncher.selectDirectory(activity, 0);
            }
        });
        decorView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button positive = (Button) decorView.findViewById(R.id.positive);
        DeviceUtils.styleDefaultButton(positive);
        positive.setText(R.string.compress);
        positive.requestFocus();
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String path = pathEdit.getText().toString();
        // An empty name only shows a toast and leaves the dialog open for another try.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, R.string.error_empty_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(path)) {
            // An empty folder closes the dialog before the alert shows, unlike the other checks.
            dialog.dismiss();
            LogUtils.showAlert(activity, new AlertInfo(activity.getString(R.string.error_empty_dst),
                    activity.getString(R.string.error_in_compress), 3));
            return;
        }
        // The field holds a display path relative to the current root, the form setName writes; it
        // is turned back into a real path here.
        path = PathUtils.toRealPath(NavigationState.getInstance().getCurrentRoot(), path);
        // Unwritable folders and SMB paths are refused with a toast, and the dialog stays open so
        // the folder can be changed.
        if (!DeviceUtils.isWritablePath(path) || PathUtils.isSmbPath(path)) {
            Toast.makeText(activity, R.string.compress_not_support_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // The check ignores case: "a.ZIP" stays as typed, "a" becomes "a.zip".
        if (!name.toLowerCase().endsWith(".zip")) {
            name += ".zip";
        }
        String target = PathUtils.generateUniquePath(PathUtils.appendSeparator(path) + name);
        // The compression level passed is the spinner's position, so the order of its entries sets
        // the level. An empty password field passes an empty string.
        IntentLauncher.startCompressTask(activity, files, FileSystemObject.createFromPath(target),
                passwordEdit.getText().toString(), ArchiveFactory.TYPE_ZIP, levelSpinner.getSelectedItemPosition());
        dialog.dismiss();
    }

    /**
     * Sets the folder the zip goes to (named so by its callers: the picked path).
     */
    public void setName(String path) {
        // Moves the cursor to the end so the end of a long path stays visible.
        pathEdit.setText(PathUtils.toDisplayPath(NavigationState.getInstance().getCurrentRoot(), path, null));
        pathEdit.setSelection(pathEdit.getText().length());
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
