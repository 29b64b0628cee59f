package com.melsavio.phone.bus.event;

/**
 * Posted when the "show mode switch" setting changed.
 */
public class ModeChangeEvent {
}
