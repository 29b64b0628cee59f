/*
 * Inline rename field. startEditing shows it with the file's name and the base name selected, then
 * takes focus, and gaining focus shows the soft keyboard. Done or Enter drops focus, and losing
 * focus is what calls FileOperations.renameFile with the current text and then hides the keyboard.
 * Typing a name whose measured width reaches maxNameLength shows a too-long toast.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.melsavio.filemanager.callbacks.FileOperations;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.StringWidthUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.common.ui.ToastUtils;

public class PEditTextName extends PEditText implements TextView.OnEditorActionListener, PEditText.PEditTextListener {
    FileOperations callback;
    FileSystemObject file;
    /**
     * The length filter reads this once, when the constructor runs, while startEditing and
     * onTextChanged read it on every call. Changing it later does not change a filter that is
     * already installed.
     */
    public static int maxNameLength=255;

    public PEditTextName(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener(this);
        setListener(this);
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxNameLength)});
    }

    public void startEditing(FileOperations callback, FileSystemObject ifile) {
        this.callback = callback;
        this.file = ifile;
        setVisibility(View.VISIBLE);
        String name = ifile.getName();
        setText(name);
        int index = name.lastIndexOf(".");
        // The selection stops before the last dot, so "report.pdf" selects "report". A name with
        // no dot, or one like ".bashrc" whose only dot is first, selects the whole name.
        int max = index <= 0 ? name.length() : index;
        setSelection(0, Math.min(max, maxNameLength));
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Before startEditing no rename is pending, so the action is left to default handling.
        if (callback == null || file == null) {
            return false;
        }
        boolean result = true;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            setFocusable(false);
            setFocusableInTouchMode(false);
            clearFocus();
        } else {
            // An action other than Done that arrives without a key event is not handled here.
            if (event == null) {
                return false;
            }

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER: {
                    // Dropping focus triggers onFocusChanged, which performs the rename.
                    setFocusable(false);
                    setFocusableInTouchMode(false);
                    clearFocus();
                    break;
                }
                default: {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // Showing and hiding the keyboard run 100 ms later, through a new Handler on the
            // current thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceUtils.showSoftInput(PEditTextName.this);
                }
            }, 100);

        } else if (callback != null) {
            setFocusable(false);
            callback.renameFile(file, getText().toString());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceUtils.hideSoftInput(PEditTextName.this);
                }
            }, 100);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Checks the text width as measured by StringWidthUtils, not the character count; the
        // length filter alone caps the character count at maxNameLength.
        if (StringWidthUtils.measureWidth(text.toString()) >= maxNameLength) {
            ToastUtils.show(getContext() , R.string.error_too_long_name);
        }
    }
}
