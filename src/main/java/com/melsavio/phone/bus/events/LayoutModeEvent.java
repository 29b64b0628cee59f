package com.melsavio.phone.bus.events;

/**
 * A new layout for the current folder: 1 detail, 2 grid, 3 list, 4 double line.
 */
public class LayoutModeEvent {

    public final int mode;

    public LayoutModeEvent(int mode) {
        this.mode = mode;
    }
}
