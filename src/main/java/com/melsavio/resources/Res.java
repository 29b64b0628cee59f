/*
 * Holds int identifiers grouped by kind in nested classes. FocusHelper uses
 * IdRes.cz_focus_cursor_view to tag and later find the single cursor view of each window.
 */
package com.melsavio.resources;

public final class Res {

    public static final class AnimRes
    {
        public static final int scale_up_duration=0x7f0d0017;
        public static final int scale_down_duration=0x7f0d0016;
        public static final int update_duration = 0x7f0d001a;
    }
    public static final class DrawableRes
    {
        public static final int focus_highlight=0x7f020189;
    }
    public static final class IdRes
    {
        public static final int cz_focus_cursor_view=0x7f0f0007;
        public static final int cz_focus_item_pivot_x=0x7f0f0008;
        public static final int cz_focus_item_pivot_y=0x7f0f0009;

    }
}
