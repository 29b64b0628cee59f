package com.melsavio.phone.bus.events;

/**
 * Asks the content list to act on focus; action 1 moves focus to the list.
 */
public class FocusEvent {

    public final int action;

    /**
     * The same action as the phone list reads it.
     */
    public final int type;

    public FocusEvent(int action) {
        this.action = action;
        this.type = action;
    }
}
