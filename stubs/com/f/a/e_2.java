// Stand-in for the popup-menu library that the code imports as com.f.a (no registry serves it):
// one item of a popup menu.
package com.f.a;

public class e_2 {
    private final int id;
    private final boolean clickable;

    public e_2(int id, boolean clickable) {
        this.id = id;
        this.clickable = clickable;
    }

    /** The id of the menu item this entry was made from. */
    public int c() {
        return id;
    }

    /** Whether the item can be clicked (a disabled menu item cannot). */
    public boolean d() {
        return clickable;
    }
}
