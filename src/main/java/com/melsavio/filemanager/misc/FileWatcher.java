/*
 * Forwards the folder events in EVENTS to a listener, with flag bits outside ALL_EVENTS removed.
 */
package com.melsavio.filemanager.misc;

import android.os.FileObserver;

/**
 * Watches one folder and reports each creation, deletion, move or change inside it.
 */
public class FileWatcher extends FileObserver {

    public interface Listener {
        void onChanged(int event, String target);
    }

    private static final int EVENTS = CREATE | DELETE | MOVED_FROM | MOVED_TO | CLOSE_WRITE | DELETE_SELF | MOVE_SELF;

    private final Listener listener;

    public FileWatcher(String path, Listener listener) {
        super(path, EVENTS);
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String target) {
        // Events outside EVENTS are dropped, and a null listener receives nothing.
        if ((event & EVENTS) != 0 && listener != null) {
            listener.onChanged(event & ALL_EVENTS, target);
        }
    }
}
