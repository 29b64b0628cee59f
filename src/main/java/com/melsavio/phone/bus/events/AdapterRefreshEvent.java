package com.melsavio.phone.bus.events;

/**
 * Asks the file lists to redraw their rows.
 */
public class AdapterRefreshEvent {
}
