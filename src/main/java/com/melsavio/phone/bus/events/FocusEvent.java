package com.melsavio.phone.bus.events;

/**
 * Asks the content list to act on focus; action 1 moves focus to the list.
 */
public class FocusEvent {

    public final int action;

    public FocusEvent(int action) {
        this.action = action;
    }
}
