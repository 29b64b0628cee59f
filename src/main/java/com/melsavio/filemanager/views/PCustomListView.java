/*
 * List view for the file list. It adds keyboard access to a secondary icon in each row and routes
 * mouse and touch clicks to the FileListAdapter set through setMaster. A touch down stores the
 * button state and position. On release, the adapter may consume a short tap, and a press that
 * began with the secondary button becomes a long click. In both cases the event is turned into a
 * cancel so the list's own click handling does not run. On resize, the view sets the current
 * fragment's layout mode from its width.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.adapters.FileListAdapter;
import com.melsavio.filemanager.model.IdViewPair;
import com.melsavio.filemanager.phoenixos.R;

public class PCustomListView extends ListView {

    FileListAdapter masterListener;
    Context context;
    public ImageView focusedIcon;
    /**
     * Button state of the last touch down. Key presses reset it, and the down position, to -1.
     */
    public int buttonState = -1;

    public float downX=-1;
    public float downY=-1;

    public PCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        buttonState=-1;
        downX=-1;
        downY=-1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Right arrow moves focus onto the selected row's visible icon_behind image and
                // shows the add2 drawable on it. If there is no such icon, or one is already
                // focused, the key falls through to the arrow handling below.
                if (focusedIcon == null) {
                    View parent = getSelectedView();
                    if (parent != null) {
                        View child = parent.findViewById(R.id.icon_behind);
                        if (child != null && child.getVisibility() == View.VISIBLE) {
                            focusedIcon = (ImageView) child;
                            focusedIcon.setImageResource(R.drawable.add2);
                            return true;
                        }
                    }
                }
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Any arrow key leaves a focused icon, restoring its selector drawable before the
                // list moves its selection.
                if (focusedIcon != null) {
                    focusedIcon.setImageResource(R.drawable.selector_add_icon);
                    focusedIcon = null;
                }
                return super.onKeyDown(keyCode, event);

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                if (focusedIcon != null) {
                    // Enter or centre clicks the focused icon instead of the selected row.
                    focusedIcon.callOnClick();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // ACTION_BUTTON_RELEASE and getActionButton exist from API 23 (M) on, so on older versions
        // generic motion events pass straight through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (masterListener != null && event.getActionMasked() == MotionEvent.ACTION_BUTTON_RELEASE
                    && (event.getActionButton() & MotionEvent.BUTTON_SECONDARY) != 0) {
            IdViewPair info = findItemAt(event.getY());
            masterListener.onItemLongClick(this, info.view, info.id, -1);
            }
        return super.onGenericMotionEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {


        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            buttonState = e.getButtonState();
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            IdViewPair info = findItemAt(e.getY());
            // A release more than 30 px from the down point on either axis counts as a move. A
            // down at (100, 100) and an up at (120, 135) is a move, because the y distance is 35.
            boolean isMove = Math.abs(e.getX() - downX) > 30 || Math.abs(e.getY() - downY) > 30;
            if (!isMove && masterListener != null && masterListener.onItemTouch(info, e.getX(), e.getY())) {
                // Turning the release into a cancel makes ListView drop its pending tap for this
                // row.
                e.setAction(MotionEvent.ACTION_CANCEL);
            }else if ((buttonState & MotionEvent.BUTTON_SECONDARY) != 0) { 
                if (masterListener != null) {
                    masterListener.onItemLongClick(this, info.view, info.id, -1);
                    e.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        return super.onTouchEvent(e);
    }



    public void setMaster(FileListAdapter i) {
        masterListener = i;
    }

    /**
     * Picks the first visible child whose bottom is at or below y and turns its index into an
     * adapter position. With no children the view is null. When y lies below every child, the
     * position stays -1 while the view is the last child.
     */
    private IdViewPair findItemAt(float y) {
        View target = null;
        int position = -1;
        int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                target = getChildAt(i);
                if (y <= target.getBottom()) {
                    position = getFirstVisiblePosition() + i;
                    break;
                }
            }
        }
        return new IdViewPair(position, target);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (context instanceof ActivityWithTmp) {
            // Widths up to navigation_smallest_width select layout mode 2, and wider ones select
            // mode 1.
            if (w <= context.getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width))
                ((ActivityWithTmp) context).currentFragment.setLayoutMode(2);
            else
                ((ActivityWithTmp) context).currentFragment.setLayoutMode(1);
        }
    }
}
