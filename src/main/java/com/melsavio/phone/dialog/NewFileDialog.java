/*
 * Offers a dialog for creating an empty file in the folder of mFileHolder. The constructor
 * pre-fills a unique default name, selects its base part and warns when the name gets too wide.
 * The positive button passes the trimmed name to createFile, which validates and creates the file
 * on an io thread. Back on the main thread, onNext posts a FileChangedEvent and onCompleted closes
 * the dialog. Validation failures cross threads as a RuntimeException whose message is
 * "PreviewException class name###text", and onError rebuilds them into a PreviewException.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melsavio.common.ui.ToastUtils;
import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.exceptions.MessageException;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.StringWidthUtils;
import com.melsavio.filemanager.callbacks.FileHolder;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.filepreview.decode.PreviewException;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.event.model.FileChangedEvent;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.operation.DeferredFileOperation;

import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewFileDialog implements View.OnClickListener {

    private Context mContext;
    private FileHolder mFileHolder;
    private FileOperationHelper mPresenter;
    private Dialog mDialog;
    private EditText mFileNameEdit;
    private Button mPositiveButton;
    private Button mCancelButton;

    @SuppressLint("InflateParams")
    public NewFileDialog(Activity context, FileHolder fileHolder, FileOperationHelper presenter) {
        mContext = context;
        mFileHolder = fileHolder;
        mPresenter = presenter;
        // The dialog's title is the localized new_file string.
        mDialog = DialogFactory.createDialog(context, R.layout.dialog_new_file, context.getString(R.string.new_file));

        View rootView = mDialog.getWindow().getDecorView();
        mFileNameEdit = (EditText) rootView.findViewById(R.id.file_name);

        mCancelButton = (Button) rootView.findViewById(R.id.cancel);
        mPositiveButton = (Button) rootView.findViewById(R.id.positive);
        mPositiveButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        // The length filter caps the character count at maxNameLength.
        mFileNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PEditTextName.maxNameLength)});
        mPositiveButton.setText(R.string.create);

        // The default is the localized new_file text plus ".txt"; for an ActivityWithTmp it is
        // made unique against that activity's selected paths.
        String newFileName = mContext.getString(R.string.new_file) + ".txt";
        if (mContext instanceof ActivityWithTmp) {
            newFileName = PathUtils.makeUniqueName(newFileName, ((ActivityWithTmp) mContext).getSelectedPaths());
        }

        mFileNameEdit.setText(newFileName);
        mFileNameEdit.setSelection(newFileName.length());
        mFileNameEdit.requestFocus();

        // 当存在点后缀是只选择文件名称，不包含点后缀
        int dotPos = newFileName.lastIndexOf(".");
        // lastIndexOf gives -1 with no dot and 0 with only a leading dot; both select the whole
        // name. For "New file.txt" dotPos is 8, so "New file" is selected. Math.min keeps the end
        // within the maxNameLength cap.
        if (dotPos <= 0) {
            dotPos = newFileName.length();
        }
        mFileNameEdit.setSelection(0, Math.min(dotPos, PEditTextName.maxNameLength));

        // Shows the soft keyboard as soon as the dialog opens.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        mFileNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // measureWidth gauges width rather than char count; the toast repeats on each
                // change at or above the limit, but the edit itself is not blocked.
                if (StringWidthUtils.measureWidth(charSequence.toString()) >= PEditTextName.maxNameLength) {
                    ToastUtils.show(mContext, R.string.error_too_long_name);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Checks in order: same name as oldFile, illegal characters, blank, over 255 chars; each
     * throws a PreviewException with a localized message. createFile passes null, so the first
     * check never fires there.
     */
    private void checkFileName(FileSystemObject oldFile, String newName) throws Exception {
        if (oldFile != null && oldFile.getName().equals(newName)) {
            throw new PreviewException(mContext.getString(R.string.error_file_already_exist));
        }
        if (newName.contains("/") || hasIllegalChars(newName)) {
            throw new PreviewException(
                    mContext.getString(R.string.error_newname_contain_illegal_char));
        }
        // All whitespace is stripped first, so a name such as "   " counts as empty.
        if (TextUtils.isEmpty(newName.replaceAll("\\s", ""))) {
            throw new PreviewException(mContext.getString(R.string.error_cannot_rename_empty_name));
        }
        // length() counts UTF-16 chars, so a 256-char name fails here.
        if (newName.length() > 255) {
            throw new PreviewException(mContext.getString(R.string.error_too_long_name));
        }
    }

    /**
     * Returns true at the first char in the set * ? \ < > | : "; the slash is tested by the
     * caller.
     */
    private boolean hasIllegalChars(String newName) {
        boolean hasIllegalChar = false;
        char[] nameChars;
        nameChars = newName.toCharArray();

        for (char nameChar : nameChars) {
            if ("*?\\<>|:\"".contains(String.valueOf(nameChar))) {
                hasIllegalChar = true;
                break;
            }
        }
        return hasIllegalChar;
    }

    /**
     * Recognizes the marker message built in createFile's map step.
     */
    private boolean isValidationError(Throwable e) {
        return e != null && e.getMessage() != null
                && e.getMessage().startsWith(PreviewException.class.getName() + "###");
    }

    public void show() {
        mDialog.show();
    }

    private void createFile(String name) {
        // subscribeOn moves the map step, including validation and creation, onto the io
        // scheduler.
        Observable.just(name)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, FileSystemObject>() {

                    @Override
                    public FileSystemObject call(String name) {
                        try {
                            checkFileName(null, name);
                            Intent intent = new Intent(mContext, BackgroundMediaDBService.class);
                            // No bytes are written; the file is produced by opening its output
                            // stream and closing it at once.
                            FileSystemObject file = FileSystemObject.childOf(mFileHolder.getFile(), name);
                            file.openOutputStream().close();

                            intent.setAction("action.create.new.files");
                            intent.putExtra("paths", new String[]{file.getPath()});
                            // The media service is started only for ProxyLocalFile results; the
                            // intent is built for every file.
                            if (file instanceof ProxyLocalFile) {
                                mContext.startService(intent);
                            }
                            return file;
                        } catch (Exception e) {
                            // Wrapping keeps validation failures distinguishable after they cross
                            // threads, e.g. the message becomes the PreviewException class name,
                            // then "###", then the localized text.
                            if (e instanceof PreviewException)
                                throw Exceptions.propagate(new RuntimeException(PreviewException.class.getName()
                                        + "###" + e.getMessage()));
                            else
                                throw Exceptions.propagate(e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // Runs only after a successful onNext; on error the dialog stays open so
                        // the name can be edited.
                        mDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Exception error = null;
                        FileSystemObject file = mFileHolder.getFile();
                        // On external SD paths every error except validation errors takes this
                        // branch. If a document-tree picker is available, the creation is queued
                        // as a pending undo operation and UndoManager is paused.
                        if (PathUtils.requiresDocumentTree(file.getPath()) && !isValidationError(e)) {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            if (DeviceUtils.canHandleIntent(mContext, intent)) {
                                // The raw message is carried into a MessageException for showAlert
                                // below.
                                error = new MessageException(e.getMessage());
                                // 添加undo处理
                                DeferredFileOperation dfo = new DeferredFileOperation(file,
                                        name, false);
                                UndoManager.addPending(dfo);
                                UndoManager.pause();
                            } else {
                                // The AlertInfo pairs a root-or-update hint with a failure title
                                // and code 3.
                                error = new AlertInfo(mContext.getString(R.string.error_need_root_or_update),
                                        mContext.getString(R.string.error_delete_fail), 3);
                            }
                        } else {
                            // Otherwise, only errors in the "###" format become a
                            // PreviewException. Other errors show a toast, and error stays null
                            // for showError.
                            if (e != null && e.getMessage() != null) {
                                // "Name###text" splits into two parts; text that itself contains
                                // "###" yields more parts and falls to the toast.
                                String[] eMsg0 = e.getMessage().split("###");
                                if (eMsg0.length == 2
                                        && eMsg0[0].equals(PreviewException.class.getName())) {
                                    error = new PreviewException(eMsg0[1]);
                                } else {
                                    Toast.makeText(mContext, R.string.error_mkdir_fail, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext, R.string.error_mkdir_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // error is null on both toast paths and set on every other path.
                        LogUtils.showAlert(mContext, error);
                    }

                    // The file argument is not used; the event with true lets subscribers refresh
                    // their listings.
                    public void notifyChanged(FileSystemObject file) {
                        EventBus.getInstance().post(new FileChangedEvent(true));
                    }

                    @Override
                    public void onNext(Object o) {
                        notifyChanged((FileSystemObject) o);
                    }
                });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                mDialog.dismiss();
                break;
            case R.id.positive:
                // The name is trimmed, so leading and trailing spaces never reach checkFileName.
                createFile(mFileNameEdit.getText().toString().trim());
                break;
        }
    }
}
