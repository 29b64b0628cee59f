package com.melsavio.phone.event.model;

/**
 * Posted after a file or folder was created (refresh true) or renamed (refresh false).
 */
public class FileChangedEvent {

    public final boolean refresh;

    /**
     * The same flag as the phone list reads it: keep the focus after a create.
     */
    public final boolean keepFocus;

    public FileChangedEvent(boolean refresh) {
        this.refresh = refresh;
        this.keepFocus = refresh;
    }
}
