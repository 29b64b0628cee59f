/*
 * Asks how to handle a paste conflict for one source item and records the answer separately for
 * folders and files. show fills the dialog for a source and destination pair and notes whether it
 * concerns a folder. Each button click stores an answer code for that kind, marks the dialog
 * answered and dismisses it, and onDismiss turns a dismissal without a click into cancel for both
 * kinds. Results are read through getAnswer and isSkipAll, and resetAnswer returns one kind to the
 * none-yet code.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.phoenixos.R;

public class PasteErrorDialog implements DialogInterface.OnDismissListener,
        View.OnClickListener {

    public static final String TAG = PasteErrorDialog.class.getName();

    public interface OptionListener {
        int getOption(boolean isDirectory, TaskHandle task);

        void onPasteError(FileSystemObject source, FileSystemObject dest);
    }

    private final Dialog dialog;
    private TextView contentText;
    private TextView subContentText;
    private ImageView icon;
    private Button skipButton;
    private Button skipAllButton;
    private Button cancelButton;
    private TextView typeText;
    private final Context context;
    // Answer codes: 0 skip all, 1 skip one, 2 none yet, 3 cancel
    private int fileAnswer = 2;
    private int folderAnswer = 2;
    /**
     * No method here clears the two skip-all flags, so once set they stay true for the life of
     * this dialog.
     */
    private boolean skipAllFolders = false;
    private boolean skipAllFiles = false;
    private boolean isFolder = false;
    /**
     * Set by onClick just before dismiss so that onDismiss can tell a button press from any other
     * dismissal.
     */
    private boolean answered = false;

    public PasteErrorDialog(Context context, String title) {
        this.context = context;

        this.dialog = DialogFactory.createDialog(this.context,
                R.layout.dialog_paste_error, title);

        // Every dismissal, from a button or otherwise, goes through onDismiss.
        this.dialog.setOnDismissListener(this);

        this.dialog.setCanceledOnTouchOutside(false);

        final View decorView = this.dialog.getWindow().getDecorView();

        this.icon = (ImageView) decorView.findViewById(R.id.icon_option_file_type);
        this.contentText = (TextView) decorView.findViewById(R.id.paste_error_dialog_content);
        this.subContentText = (TextView) decorView.findViewById(R.id.paste_error_dialog_subcontent);

        cancelButton = (Button) decorView.findViewById(R.id.cancel_option);
        skipAllButton = (Button) decorView.findViewById(R.id.skip_all_these_files);
        skipButton = (Button) decorView.findViewById(R.id.skip_this_file);
        this.typeText = (TextView) decorView.findViewById(R.id.paste_error_dialog_type);

        decorView.findViewById(R.id.skip_this_file).requestFocus();
        DeviceUtils.styleDefaultButton(decorView.findViewById(R.id.skip_this_file));
        decorView.findViewById(R.id.skip_this_file).setOnClickListener(this);
        decorView.findViewById(R.id.skip_all_these_files).setOnClickListener(this);
        decorView.findViewById(R.id.cancel_option).setOnClickListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissed without a button press counts as cancel.
        if (!this.answered) {
            // Both kinds become cancel, even though only one kind was being asked about.
            this.fileAnswer = 3;
            this.folderAnswer = 3;
        }

        // Cleared so that the next showing starts unanswered.
        this.answered = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip_this_file:
                // isFolder from the most recent show decides which kind a click updates.
                if (this.isFolder) {
                    this.folderAnswer = 1;
                } else {
                    this.fileAnswer = 1;
                }
                break;
            case R.id.skip_all_these_files:
                if (this.isFolder) {
                    this.folderAnswer = 0;
                    this.skipAllFolders = true;
                } else {
                    this.fileAnswer = 0;
                    // E.g. skip-all on a file conflict sets fileAnswer to 0 and skipAllFiles to
                    // true, and leaves folderAnswer as it was.
                    this.skipAllFiles = true;
                }
                break;
            case R.id.cancel_option:
                if (this.isFolder) {
                    this.folderAnswer = 3;
                } else {
                    this.fileAnswer = 3;
                }
                break;
            default:
                break;
        }

        // A click on an unrecognized view also counts as answered and closes the dialog, leaving
        // both answers unchanged.
        this.answered = true;
        this.dialog.dismiss();
    }

    public void show(FileSystemObject source, FileSystemObject dest) {
        // While the dialog is showing, further calls are ignored, so the first conflict's texts
        // and isFolder stay in place.
        if (!this.dialog.isShowing()) {
            this.icon.setImageResource(source.getIconRes());
            this.subContentText.setText(this.context.getString(R.string
                    .file_name, source.getName()));

            String type;
            // The conflict is treated as a folder if either side is a directory, e.g. a file
            // pasted onto a same-named directory.
            if (source.isDirectory() || dest.isDirectory()) {
                this.isFolder = true;
                type = this.context.getString(R.string.FOLDER);
                this.typeText.setText(this.context.getString(R.string.paste_error_type, type));
                this.skipAllButton.setText(this.context.getString(R.string.skip_all_these_files, type));
            } else {
                this.isFolder = false;
                type = this.context.getString(R.string.NONE);
                this.typeText.setText(this.context.getString(R.string.paste_error_type, type));
                this.skipAllButton.setText(this.context.getString(R.string.skip_all_these_files, type));
            }

            if (this.dialog != null) {
                try {
                    this.dialog.show();
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Returns the code for the requested kind, which stays 2 until a click or a dismissal changes
     * it.
     */
    public int getAnswer(boolean isDirectory) {
        return isDirectory ? this.folderAnswer : this.fileAnswer;
    }

    public boolean isSkipAll(boolean isDirectory) {
        return isDirectory ? this.skipAllFolders : this.skipAllFiles;
    }

    /**
     * Resets only the answer code; the matching skip-all flag keeps its value.
     */
    public void resetAnswer(boolean isDirectory) {
        if (isDirectory) {
            this.folderAnswer = 2;
        } else {
            this.fileAnswer = 2;
        }

    }
}
