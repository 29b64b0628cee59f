/*
 * Groups the presenter contract: a content view that shows a loading state or a file list and
 * takes a LoadListener, and that listener's single start-of-load callback.
 */
package com.melsavio.phoenix_one;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.phoenix_one.contract.ActivityCallback;

import java.util.List;

public class PhoenixOneCallbacks {

    public interface ContentView extends ActivityCallback<LoadListener> {
        void showLoading();
        void showFiles(List<FileSystemObject> files);
    }

    public interface LoadListener {
        void onLoadStart();
    }

}
