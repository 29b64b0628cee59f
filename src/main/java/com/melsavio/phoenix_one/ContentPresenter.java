/*
 * Loads the home-root file list and hands it to a content view. The constructor registers itself
 * with the view as its load listener. refresh() and onLoadStart() both show the loading state and
 * then pass the view the children listed by a new FileHomeRoot, synchronously on the calling
 * thread.
 */
package com.melsavio.phoenix_one;

import android.app.Activity;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.phoenix_one.item.FileHomeRoot;

import java.util.List;

public class ContentPresenter implements PhoenixOneCallbacks.LoadListener {
    private PhoenixOneCallbacks.ContentView view;
    private Activity activity;

    public ContentPresenter(PhoenixOneCallbacks.ContentView view) {
        this.view = view;
        this.activity = view.getActivity2();
        view.register(this);
    }

    public void refresh() {
        onLoadStart();
    }

    @Override
    public void onLoadStart() {
        view.showLoading();
        List<FileSystemObject> files = loadFiles();
        view.showFiles(files);
    }

    private List<FileSystemObject> loadFiles() {
        List<FileSystemObject> ret = null;
        try {
            ret = new FileHomeRoot().listChildren(false);
        } catch (Exception e) {
            // Any failure while listing becomes null, so showFiles receives null rather than an
            // exception.
            ret = null;
        }
        return ret;
    }
}
