/*
 * Attaches one full-window FocusCursorView to a window and routes focus changes of single views to
 * it. bindFocus installs a listener that calls setFocusView when a view gains focus and
 * setUnFocusView when it loses focus. updateFocus does the same once, for callers that handle
 * focus themselves. Every path finds the cursor view by the id Res.IdRes.cz_focus_cursor_view, so
 * each window gets at most one cursor view added here, and later calls reuse it.
 */
package com.melsavio.focus;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.resources.Res;

public class FocusHelper {

    public static final String TAG = FocusHelper.class.getName();

    private static Dialog dialog;

    /**
     * The cursor view is looked up once, when binding, and the listener keeps that reference. The
     * listener replaces any focus listener already set on the view. Views whose context is not an
     * Activity are left unchanged.
     */
    public static void bindFocus(View focusView, final FocusCursorOptions options) {
        if (focusView.getContext() instanceof Activity) {
            final FocusCursorView cursorView = getCursorView(focusView);

            focusView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        cursorView.setFocusView(v, options);
                    } else {
                        cursorView.setUnFocusView(v);
                    }
                }
            });
        }
    }

    /**
     * Same dispatch as the bound listener, but the cursor view is looked up on every call;
     * non-Activity contexts are ignored.
     */
    public static void updateFocus(View v, boolean hasFocus, FocusCursorOptions options) {
        if (v.getContext() instanceof Activity) {
            final FocusCursorView cursorView = getCursorView(v);
            if (hasFocus) {
                cursorView.setFocusView(v, options);
            } else {
                cursorView.setUnFocusView(v);
            }
        }
    }


    // finds the cursor view in the host window, adding one over the whole window if missing
    private static final FocusCursorView getCursorView(View view) {
        FocusCursorView ret;
        if (view.getContext() instanceof Activity) {
            Activity owner = (Activity) view.getContext();
            // The decor view is the top of the Activity window, so the cursor covers the whole
            // window rather than only the content layout.
            ViewGroup contentView = (ViewGroup) owner.getWindow().getDecorView();
            ret = (FocusCursorView) contentView.findViewById(Res.IdRes.cz_focus_cursor_view);
            if (ret == null) {
                ret = new FocusCursorView(view.getContext());
                ret.setId(Res.IdRes.cz_focus_cursor_view);
                // Added as the last child, the cursor view is drawn after the decor view's other
                // children and so appears over them.
                contentView.addView(ret, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            // Outside an Activity (e.g. a dialog), use the root of the view's own window.
            ViewGroup rootView = (ViewGroup) view.getRootView();
            // Same find-or-add by id as the Activity branch, so repeated calls for views in one
            // window share one cursor view.
            ret = (FocusCursorView) rootView.findViewById(Res.IdRes.cz_focus_cursor_view);
            if (ret == null) {
                ret = new FocusCursorView(view.getContext());
                ret.setId(Res.IdRes.cz_focus_cursor_view);
                rootView.addView(ret, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        return ret;
    }


    /**
     * Same find-or-add on a Dialog's decor view; a dialog without a window fails with
     * RuntimeException instead of returning null.
     */
    private static final FocusCursorView getDialogCursorView(Dialog dialog) {
        if (dialog.getWindow() == null) {
            throw new RuntimeException("The Dialog which want to add CZFocusCursorView didn't get its host Window object");
        }
        ViewGroup contentView = (ViewGroup) dialog.getWindow().getDecorView();
        FocusCursorView ret = (FocusCursorView) contentView.findViewById(Res.IdRes.cz_focus_cursor_view);
        if (ret == null) {
            ret = new FocusCursorView(dialog.getContext());
            ret.setId(Res.IdRes.cz_focus_cursor_view);
            contentView.addView(ret, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return ret;
    }

    /**
     * Unlike bindFocus this does not check the context, so a view outside an Activity reaches the
     * root-view branch of getCursorView.
     */
    public static final void setClipView(View clipView) {
        getCursorView(clipView).setClipView(clipView);
    }

    public static final void clearClipView(View clipView) {
        // Passing null removes the clip. The second lookup returns the same view, because the
        // first one found or added it by id.
        getCursorView(clipView).setClipView(null);
        // invalidate asks for a redraw, so the cleared clip shows on the next frame.
        getCursorView(clipView).invalidate();
    }


    public static boolean enabled = false;
}
