package com.melsavio.phone.bus.events;

/**
 * Asks the classical view to refresh its current folder.
 */
public class RefreshEvent {
}
