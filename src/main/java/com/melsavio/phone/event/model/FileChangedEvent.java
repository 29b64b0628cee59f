package com.melsavio.phone.event.model;

/**
 * Posted after a file or folder was created (refresh true) or renamed (refresh false).
 */
public class FileChangedEvent {

    public final boolean refresh;

    public FileChangedEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
