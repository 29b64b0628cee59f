/*
 * Carries per-view settings for the focus cursor, filled through the nested Builder. build copies
 * the chosen values into a new options object. The has flags record whether a clip view or
 * drawable was given, so a null passed to a setter still counts as set.
 */
package com.melsavio.focus;

import android.graphics.drawable.Drawable;
import android.view.View;

public class FocusCursorOptions {

    boolean enabled = true;
    boolean animated = true;
    boolean hasClipView = false;
    View clipView;
    boolean hasDrawable = false;
    boolean clipDrawable = false;
    Drawable drawable;

    public static final class Builder {

        private boolean enabled = true;

        private boolean animated = true;

        private boolean hasClipView = false;
        private View clipView;

        private boolean hasDrawable = false;
        private boolean clipDrawable = false;
        private Drawable drawable;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setClipView(View clipView) {
            // The flag is set even when clipView is null, so build copies that null into the
            // options.
            hasClipView = true;
            this.clipView = clipView;
            return this;
        }

        /**
         * clipsImage is stored as clipDrawable; calling again replaces both the drawable and the
         * flag.
         */
        public Builder setDrawable(Drawable drawable, boolean clipsImage) {
            hasDrawable = true;
            this.clipDrawable = clipsImage;
            this.drawable = drawable;
            return this;
        }

        /**
         * Clip view and drawable are copied only when their setter ran, so untouched options keep
         * false flags and null references; each call returns a fresh object.
         */
        public FocusCursorOptions build() {
            FocusCursorOptions options = new FocusCursorOptions();
            options.enabled = enabled;
            options.animated = animated;
            if (hasClipView) {
                options.clipView = clipView;
                options.hasClipView = true;
            }
            if (hasDrawable) {
                options.hasDrawable = true;
                options.clipDrawable = clipDrawable;
                options.drawable = drawable;
            }
            return options;
        }
    }
}
