/*
 * Edit text that swallows left and right arrow key downs when the cursor already sits at the
 * matching edge of the text. It sets source 999 on every key down and key up it receives.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class PEditText extends EditText {
    PEditTextListener listener;

    public PEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(PEditTextListener listener) {
        this.listener = listener;
    }

    /**
     * Right counts as an edge when the selection starts at the end, for example "abc" with the
     * cursor at 3. Left counts only when nothing is selected and the cursor is at 0.
     */
    public boolean isCursorAtEdge(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && getText().length() == getSelectionStart()) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && getSelectionStart() == getSelectionEnd() && getSelectionStart() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (isCursorAtEdge(keyCode)) {
            // Returning true without calling super consumes the key at the edge, so the default
            // arrow handling does not run.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        // Mark the event with a custom source value once handled here
        event.setSource(999);
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b = super.onKeyUp(keyCode, event);
        event.setSource(999);
        return b;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public interface PEditTextListener {
    }
}
