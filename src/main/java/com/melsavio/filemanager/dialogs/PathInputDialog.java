package com.melsavio.filemanager.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.fragments.NavigationBar;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.phone.browser.OptionMenuPresenter;

/**
 * Asks for a path (a folder, a file, or an smb:// address) and opens it: folders in the
 * browser that asked, files with the app that views them.
 */
public class PathInputDialog {
    private final Activity activity;
    private final NavigationBar navigation;
    private final OptionMenuPresenter presenter;
    private final TaskListener taskListener;
    private final String path;

    /**
     * Each public constructor sets one target and leaves the other null; open uses the presenter
     * whenever it is non-null.
     */
    public PathInputDialog(Activity activity, NavigationBar navigation, TaskListener taskListener, String path) {
        this(activity, navigation, null, taskListener, path);
    }

    public PathInputDialog(Activity activity, OptionMenuPresenter presenter, TaskListener taskListener, String path) {
        this(activity, null, presenter, taskListener, path);
    }

    private PathInputDialog(Activity activity, NavigationBar navigation, OptionMenuPresenter presenter,
                            TaskListener taskListener, String path) {
        this.activity = activity;
        this.navigation = navigation;
        this.presenter = presenter;
        this.taskListener = taskListener;
        this.path = path;
    }

    public void show() {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_GO);
        // A null path starts with an empty box, and the cursor is placed after the text so typing
        // extends it.
        input.setText(path == null ? "" : path);
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.path_input_title)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        open(input.getText().toString().trim());
                    }
                })
                .show();
    }

    public void display() {
        show();
    }

    /**
     * Empty text never reaches createFromPath; both empty text and a null result show the
     * not-found toast.
     */
    private void open(String text) {
        FileSystemObject node = TextUtils.isEmpty(text) ? null : FileSystemObject.createFromPath(text);
        if (node == null || (!node.exists() && !text.startsWith("smb://"))) {
            Toast.makeText(activity, R.string.error_path_not_found, Toast.LENGTH_SHORT).show();
        } else if (presenter != null) {
            presenter.openNode(node);
        } else if (node.isDirectory() || text.startsWith("smb://")) {
            navigation.openPath(node);
        } else {
            IntentLauncher.openFile(activity, node, null, taskListener);
        }
    }
}
