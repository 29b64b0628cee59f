/*
 * Draws one focus highlight whose rectangle, current, is moved from the from rectangle to the to
 * rectangle by a ValueAnimator. setFocusView measures the target in this view's own coordinates.
 * If a highlight is already shown, it slides from where it is now; otherwise it grows from a pivot
 * point inside the target. setUnFocusView shrinks it to its centre, but only when the view losing
 * focus is the one being tracked. The options given with each focus decide whether it animates,
 * which drawable is drawn and which view clips it, and onDraw reads them on every frame.
 */
package com.melsavio.focus;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.melsavio.resources.Res;

/**
 * The one cursor view of a window: it draws the highlight around the focused view, moving it from
 * the previous focus, growing it on a first focus and shrinking it away when focus leaves.
 */
public class FocusCursorView extends View {

    /**
     * Start, end and on-screen rectangles, all in this view's coordinates. An empty current
     * rectangle draws nothing.
     */
    private final Rect from = new Rect();
    private final Rect to = new Rect();
    private final Rect current = new Rect();
    /**
     * Scratch array for boundsOf, reused so that measuring allocates nothing.
     */
    private final int[] location = new int[2];
    private View focusView;
    private View clipView;
    private FocusCursorOptions options;
    /**
     * Decides between sliding from the current highlight and growing from a point.
     */
    private boolean shown;
    private ValueAnimator animator;

    public FocusCursorView(Context context) {
        super(context);
        setWillNotDraw(false);
        setFocusable(false);
        setClickable(false);
    }

    public void setFocusView(View view, FocusCursorOptions options) {
        this.options = options;
        focusView = view;
        // Disabled options hide the highlight at once, without animation, but the view is still
        // tracked, so a later setUnFocusView still matches it.
        if (!options.enabled) {
            hide(false);
            return;
        }
        boundsOf(view, to);
        if (shown) {
            // Starting from current rather than the old target means a focus change during an
            // animation continues from where the highlight is drawn.
            from.set(current);
            animate(Res.AnimRes.update_duration, false);
        } else {
            // A first focus grows from the item's pivot (tags, as fractions of its size).
            float px = pivot(view, Res.IdRes.cz_focus_item_pivot_x);
            float py = pivot(view, Res.IdRes.cz_focus_item_pivot_y);
            // For example, to = (100, 200, 300, 260) with no pivot tags gives px = py = 0.5, so x
            // = 100 + 100 = 200 and y = 200 + 30 = 230. The highlight then grows from the
            // zero-size rectangle at (200, 230).
            int x = to.left + Math.round(to.width() * px);
            int y = to.top + Math.round(to.height() * py);
            from.set(x, y, x, y);
            shown = true;
            animate(Res.AnimRes.scale_up_duration, false);
        }
    }

    public void setUnFocusView(View view) {
        if (view == focusView) {
            focusView = null;
            // With no options yet, the highlight disappears without animation.
            hide(options != null && options.animated);
        }
    }

    public void setClipView(View clipView) {
        this.clipView = clipView;
    }

    private void hide(boolean animated) {
        if (!shown) {
            return;
        }
        shown = false;
        if (animated) {
            from.set(current);
            // The end rectangle collapses to the centre point, so the highlight shrinks inward.
            to.set(current.centerX(), current.centerY(), current.centerX(), current.centerY());
            animate(Res.AnimRes.scale_down_duration, true);
        } else {
            stopAnimation();
            current.setEmpty();
            invalidate();
        }
    }

    private void animate(int durationRes, final boolean hiding) {
        stopAnimation();
        if (options == null || !options.animated) {
            // Without animation the highlight jumps straight to its end state, which is empty when
            // hiding.
            current.set(hiding ? new Rect() : to);
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        // Duration is read from an integer resource, so each kind of move has its own length.
        animator.setDuration(getResources().getInteger(durationRes));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                current.set(mix(from.left, to.left, f), mix(from.top, to.top, f),
                        mix(from.right, to.right, f), mix(from.bottom, to.bottom, f));
                if (hiding && f >= 1f) {
                    current.setEmpty();
                }
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private static int mix(int a, int b, float f) {
        // Linear interpolation rounded to whole pixels; for example, mix(100, 200, 0.25) = 125.
        return Math.round(a + (b - a) * f);
    }

    private static float pivot(View view, int key) {
        Object tag = view.getTag(key);
        // A missing or non-numeric tag means the centre, 0.5.
        return tag instanceof Number ? ((Number) tag).floatValue() : 0.5f;
    }

    private void boundsOf(View view, Rect out) {
        // Both positions are taken in window coordinates, and this view's position is subtracted,
        // so the result is in this view's canvas coordinates. The focused view must be in the same
        // window.
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        getLocationInWindow(location);
        left -= location[0];
        top -= location[1];
        out.set(left, top, left + view.getWidth(), top + view.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (current.isEmpty() || options == null) {
            return;
        }
        // A custom drawable is used only when the options both flag one and supply it; otherwise
        // the default focus_highlight is used.
        Drawable drawable = options.hasDrawable && options.drawable != null ? options.drawable
                : getResources().getDrawable(Res.DrawableRes.focus_highlight);
        View clip = options.hasClipView ? options.clipView : clipView;
        canvas.save();
        // Clipping applies with the default drawable, or with a custom one only when it asks for
        // clipping. The options' clip view overrides the one set through setClipView.
        if (clip != null && (!options.hasDrawable || options.clipDrawable)) {
            Rect clipRect = new Rect();
            boundsOf(clip, clipRect);
            canvas.clipRect(clipRect);
        }
        Rect padding = new Rect();
        drawable.getPadding(padding);
        // The drawable is pushed outward by its own padding, so its border sits around the focused
        // bounds rather than over them.
        drawable.setBounds(current.left - padding.left, current.top - padding.top,
                current.right + padding.right, current.bottom + padding.bottom);
        drawable.draw(canvas);
        // Restoring undoes the clip, so later drawing on this canvas is not cut.
        canvas.restore();
    }
}
