// Stand-in for the popup-menu library that the code imports as com.f.a (no registry serves it):
// a popup item that shows a text, its menu item's title.
package com.f.a;

public class d_2 extends e_2 {
    private final String title;

    public d_2(int id, boolean clickable, String title) {
        super(id, clickable);
        this.title = title;
    }

    /** The text the item shows. */
    public String b() {
        return title;
    }
}
