/*
 * Builds the dialog used both to name a new folder and to rename the selected file, then runs the
 * chosen action off the main thread. The constructor inflates the dialog, binds the name field and
 * buttons, and pre-fills and selects the name. The positive button's createOrRename then picks
 * rename or createFolder from the isRename flag set at construction. Both paths check the name
 * with validateName on an io thread and report back on the main thread. On success they post a
 * FileChangedEvent and dismiss; on failure they keep the dialog open and show a toast or alert.
 * The folder path also hands new local directories to the media database service, and it adds a
 * pending DeferredFileOperation when the destination needs a document tree.
 */
package com.melsavio.phone.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.common.ui.ToastUtils;
import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.exceptions.CancelException;
import com.melsavio.filemanager.exceptions.MessageException;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.StringWidthUtils;
import com.melsavio.filemanager.callbacks.FileHolder;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.filepreview.decode.PreviewException;
import com.melsavio.phone.operation.DeferredFileOperation;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.event.model.FileChangedEvent;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DialogNewFolderorRename {
    @BindView(R.id.folder_name)
    EditText mFolderName;
    @BindView(R.id.cancel)
    Button mCancel;
    @BindView(R.id.positive)
    Button mPositive;
    /**
     * These characters are refused in any name and are checked one by one in containsIllegalChar;
     * a slash is refused separately in validateName.
     */
    private String illegalChars = "*?\\<>|:\"";
    private Context context;
    /**
     * Supplies the selected file for rename and is told the new name through onRenamed.
     */
    private FileOperationHelper phoneDataModel;
    private Dialog dialog;
    /**
     * Only the create path reads this: its file is the parent of the new folder and the
     * destination that is checked for a document tree.
     */
    private FileHolder fileSource;
    /**
     * Fixed at construction, this decides the title, the button label, the pre-filled text and
     * which action the positive button runs.
     */
    private boolean isRename;

    @SuppressLint("InflateParams")
    public DialogNewFolderorRename(Activity context, FileHolder fh, FileOperationHelper dataModel, boolean isRename) {
        this.isRename = isRename;
        this.context = context;
        this.fileSource = fh;
        this.phoneDataModel = dataModel;
        if (isRename) {
            dialog = DialogFactory.createDialog(context, R.layout.dialog_new_folder, context.getString(R.string.rename));
        } else {
            dialog = DialogFactory.createDialog(context, R.layout.dialog_new_folder, context.getString(R.string.new_folder));
        }
        ButterKnife.bind(this, dialog.getWindow().getDecorView());
        // Caps the number of typed characters at maxNameLength; the watcher below separately warns
        // when the measured width reaches that limit.
        mFolderName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PEditTextName.maxNameLength)});
        if (isRename) {
            mFolderName.setText(dataModel.getSelectedFile().getName());
            String name = dataModel.getSelectedFile().getName();
            String ext = PathUtils.getExtension(dataModel.getSelectedFile().getName());
            // Puts the cursor just before the extension. With a 3-character extension, a
            // 10-character name gives 10 - (3 + 1) = 6, which is the position of the dot. The
            // selection set further down replaces this position.
            mFolderName.setSelection(Math.min(name.length(), PEditTextName.maxNameLength) - (ext == null ? 0 : ext.length() + 1));
            mPositive.setText(R.string.rename);
        } else {
            mPositive.setText(R.string.create);
            String initialName = this.context.getString(R.string.new_folder_name);
            // When the activity can list its selected paths, the default name is made unique
            // against them before it is shown.
            if (this.context instanceof ActivityWithTmp) {
                initialName = PathUtils.makeUniqueName(initialName, ((ActivityWithTmp) this.context).getSelectedPaths());
            }
            mFolderName.setText(initialName);
            mFolderName.setSelection(initialName.length());

        }
        mFolderName.requestFocus();
        // Select the name without its extension
        String name = mFolderName.getText().toString();
        int dot = name.lastIndexOf(".");
        // For report.pdf the dot is at 6, so "report" is selected. A name with no dot, or whose
        // last dot is its first character as in .nomedia, is selected whole. The min keeps the end
        // inside maxNameLength.
        if (dot <= 0) dot = name.length();
        mFolderName.setSelection(0, Math.min(dot, PEditTextName.maxNameLength));
        // Keeps the soft keyboard up while the dialog shows, so the selected name can be typed
        // over at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mFolderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This uses measured width, not character count. It fires on every change while
                // the width is at or over the limit, so each further keystroke can show the toast
                // again.
                if (StringWidthUtils.measureWidth(s.toString()) >= PEditTextName.maxNameLength) {
                    ToastUtils.show(context, R.string.error_too_long_name);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Validation and the rename both run in the mapping step. onError shows the PreviewException
     * message, or the generic rename failure for any other failure.
     */
    public void rename() {
        // The text is read on the calling thread when rename is called, and only the mapping runs
        // on the io scheduler. Unlike the create path, the name is not trimmed.
        Observable.just(mFolderName.getText().toString())
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, FileSystemObject>() {
                    @Override
                    public FileSystemObject call(String s) {
                        // Validation is done against the selected file, so typing its current name
                        // unchanged reaches the same-name check.
                        FileSystemObject mTargetFile = phoneDataModel.getSelectedFile();
                        try {
                            validateName(mTargetFile, s);
                            mTargetFile.rename(s);
                        } catch (Exception e) {
                            // A CancelException from an unchanged name is swallowed and the same
                            // file is returned. onNext and onCompleted then run, and the dialog
                            // closes as it would after a rename.
                            if (!(e instanceof CancelException)) {
                                throw Exceptions.propagate(e);
                            }
                        }
                        return mTargetFile;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResult((FileSystemObject) o);
                    }

                    @Override
                    public void onCompleted() {
                        EventBus.getInstance().post(new FileChangedEvent(false));
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any other failure shows the generic rename failure and leaves the dialog open.
                        if (e.getCause() instanceof PreviewException) {
                            // Only the cause is inspected, so the message's own text is shown when
                            // the delivered exception wraps a PreviewException.
                            Toast.makeText(context, e.getCause().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.error_rename_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void onResult(FileSystemObject result) {
                        // Tells the data model the new name; this runs before onCompleted posts
                        // the change event and dismisses.
                        phoneDataModel.onRenamed(result.getName());
                    }
                });
    }


    /**
     * The checks run in order and the first failure wins: same name as dest, then a slash or
     * illegal character, then whitespace only, then more than 255 characters. The same-name check
     * is skipped when dest is null, as it is on the create path.
     */
    private void validateName(FileSystemObject dest, String newName) throws Exception {
        if (dest != null && dest.getName().equals(newName)) {
            if (isRename) {
                // On rename, an unchanged name is a silent cancel rather than an error message.
                throw new CancelException("");
            } else {
                throw new PreviewException(context.getString(R.string.error_file_already_exist));
            }
        }

        if (newName.contains("/") || containsIllegalChar(newName)) {
            throw new PreviewException(context.getString(R.string.error_newname_contain_illegal_char));
        }
        // All whitespace is removed first, so a name made only of spaces or tabs, such as three
        // spaces, counts as empty.
        String trim = newName.replaceAll("\\s", "");
        if (TextUtils.isEmpty(trim)) {
            throw new PreviewException(context.getString(R.string.error_cannot_rename_empty_name));
        }

        // This counts characters, separately from the width check in the constructor's watcher.
        if (newName.length() > 255) {
            throw new PreviewException(context.getString(R.string.error_too_long_name));
        }
    }


    /**
     * Returns at the first character found in illegalChars; for a:b the colon ends the scan at
     * index 1.
     */
    private boolean containsIllegalChar(String str) {
        char[] arr = str.toCharArray();
        boolean isContains = false;
        for (char c : arr) {
            if (illegalChars.contains(String.valueOf(c))) {
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    @OnClick(R.id.cancel)
    void cancel() {
        dialog.dismiss();
    }

    @OnClick(R.id.positive)
    void createOrRename() {
        if (isRename) {
            rename();
        } else {
            // The create path trims surrounding spaces before validating, while rename passes the
            // raw text.
            createFolder(mFolderName.getText().toString().trim());
        }
    }

    public void show() {
        dialog.show();
    }

    /**
     * Same as show.
     */
    public void showDialog() {
        show();
    }

    private void createFolder(String folderName) {
        Observable.just(folderName)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, FileSystemObject>() {
                    @Override
                    public FileSystemObject call(String name) {
                        try {
                            validateName(null, name);
                            // The intent is built before the folder exists but is sent only
                            // afterwards, and only for a ProxyLocalFile, with the new path in a
                            // one-element paths array.
                            Intent mediaDBIntent = new Intent(context, BackgroundMediaDBService.class);
                            FileSystemObject newDir = FileSystemObject.childOf(fileSource.getFile(), folderName);
                            // Any failure here skips the media update and goes to onError.
                            newDir.createFolder();
                            mediaDBIntent.setAction("action.create.new.directory");
                            mediaDBIntent.putExtra("paths", new String[]{newDir.getPath()});
                            if (newDir instanceof ProxyLocalFile) {
                                context.startService(mediaDBIntent);
                            }
                            return newDir;
                        } catch (Exception e) {
                            // The PreviewException is replaced by a RuntimeException, which
                            // Exceptions.propagate rethrows as it is, so onError receives the
                            // encoded message directly.
                            if (e instanceof PreviewException) {
                                // Carry the message across the error path as "<class name>###<message>"
                                throw Exceptions.propagate(new RuntimeException(PreviewException.class.getName() + "###" + e.getMessage()));
                            } else {
                                throw Exceptions.propagate(e);
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResult((FileSystemObject) o);
                    }

                    @Override
                    public void onCompleted() {
                        // Passes true where rename passes false.
                        EventBus.getInstance().post(new FileChangedEvent(true));
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A path that needs a document tree is handled first, unless the error is
                        // a validation failure. Only after that is the "###" message decoded, with
                        // the generic toast as the fallback.
                        FileSystemObject destFile = fileSource.getFile();
                        // A name that fails validation; a PreviewException from the creation
                        // itself (mkdir refused on a card) still asks for the tree.
                        boolean isValidationError = false;
                        // Running the same validation again is how a bad name is told apart from a
                        // failure of the creation itself, since the delivered error no longer says
                        // which it was.
                        try {
                            validateName(null, folderName);
                        } catch (Exception validationError) {
                            isValidationError = true;
                        }
                        Exception pendingException = null;
                        if (!isValidationError && PathUtils.requiresDocumentTree(destFile.getPath())) {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            // Tree access is treated as possible only if some app on the device
                            // handles ACTION_OPEN_DOCUMENT_TREE.
                            boolean supportTree = DeviceUtils.canHandleIntent(context, intent);
                            if (!supportTree) {
                                pendingException = new AlertInfo(context.getString(R.string.error_need_root_or_update),
                                        context.getString(R.string.error_delete_fail), 3);
                            } else {
                                pendingException = new MessageException(e.getMessage());
                                // The creation is added to UndoManager as a DeferredFileOperation
                                // on the destination and the name, then UndoManager is paused,
                                // with the MessageException left to be shown.
                                UndoManager.addPending(new DeferredFileOperation(destFile, folderName, true));
                                UndoManager.pause();
                            }
                        } else if (e != null && e.getMessage() != null) {
                            String[] split = e.getMessage().split("###");
                            // Given the message
                            // com.melsavio.filepreview.decode.PreviewException###Name exists, the
                            // split gives two parts and the class name matches, so "Name exists"
                            // becomes the alert. A message with another prefix, or with an extra
                            // ###, shows the generic toast instead.
                            if (split.length == 2 && split[0].equals(PreviewException.class.getName())) {
                                pendingException = new PreviewException(split[1]);
                            } else {
                                Toast.makeText(context, R.string.error_mkdir_fail, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, R.string.error_mkdir_fail, Toast.LENGTH_SHORT).show();
                        }

                        // This runs on every branch, including those that only showed a toast and
                        // left pendingException null.
                        LogUtils.showAlert(context, pendingException);
                    }

                    // The new folder is not used here; onCompleted posts the change and dismisses.
                    public void onResult(FileSystemObject result) {

                    }
                });
    }
}
