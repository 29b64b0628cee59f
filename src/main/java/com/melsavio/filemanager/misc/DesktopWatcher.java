package com.melsavio.filemanager.misc;

/**
 * Watches the desktop folder and tells its listener of every change in it.
 */
public class DesktopWatcher extends FileWatcher {

    public interface Listener {
        void onStorageChanged(int type, String volume);
    }

    public DesktopWatcher(String path, final Listener listener) {
        super(path, new FileWatcher.Listener() {
            @Override
            public void onChanged(int event, String target) {
                listener.onStorageChanged(event, target);
            }
        });
    }
}
