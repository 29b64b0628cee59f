package com.melsavio.filemanager.misc;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.phone.browser.BrowserController;

/**
 * The way back of a mode fragment: get hands over the folder shown before the current one, taken
 * off the navigator's history, or null when there is none.
 */
public class PendingHolder {
    private BrowserController browser;

    public void attach(BrowserController browser) {
        this.browser = browser;
    }

    public PendingItem get() {
        FileSystemObject previous = browser == null ? null : browser.popHistory();
        if (previous == null) {
            return null;
        }
        PendingItem pending = new PendingItem();
        pending.node = previous;
        return pending;
    }

    public static class PendingItem {
        public FileSystemObject node;
    }
}
