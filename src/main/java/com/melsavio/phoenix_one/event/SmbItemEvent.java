/*
 * Carries one DateFileItem on the event bus, so a subscriber can find and focus its row.
 */
package com.melsavio.phoenix_one.event;

import com.melsavio.filemanager.core.DateFileItem;

public class SmbItemEvent {
    public DateFileItem item;

    public SmbItemEvent(DateFileItem item) {
        this.item = item;
    }
}
