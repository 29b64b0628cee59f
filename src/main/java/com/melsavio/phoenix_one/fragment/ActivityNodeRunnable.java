/*
 * Startup task that PhoenixOneFragment posts when the host MainActivity carries a file path. It
 * builds a node from that path with FileSystemObject.createFromPath and navigates there with the
 * true flag.
 */
package com.melsavio.phoenix_one.fragment;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileSystemObject;

final class ActivityNodeRunnable implements Runnable{

    private final PhoenixOneFragment fragment;

    private ActivityNodeRunnable(PhoenixOneFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(PhoenixOneFragment fragment){
        return new ActivityNodeRunnable(fragment);
    }

    @Override
    public void run() {
        // The cast to MainActivity holds because initStartupNode posts this only after checking
        // that the host is a MainActivity and that its path is non-null.
        fragment.navigator.navigateTo(FileSystemObject.createFromPath(((MainActivity) fragment.getActivity()).getFilePath()), true);
    }
}
