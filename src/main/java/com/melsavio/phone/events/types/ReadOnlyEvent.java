package com.melsavio.phone.events.types;

/**
 * Posted when a file was opened from a read-only location.
 */
public class ReadOnlyEvent {
}
