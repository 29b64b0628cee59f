/*
 * A FileSystemObject with no behaviour: its actions return at once without effect or error, and
 * its queries give fixed defaults. It returns null streams, views and child lists, 0 for view type
 * and minimum items, and -1 for span count and maximum items.
 */
package com.melsavio.filemanager.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.dialogs.OperationDialog;
import com.melsavio.filemanager.dialogs.PasteErrorDialog;
import com.melsavio.filemanager.tasks.TaskListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class EmptyFileSystemObject extends FileSystemObject {


    /**
     * load fetches nothing and sets no fields.
     */
    @Override
    public void load() throws Exception {

    }

    @Override
    public InputStream openInputStream() throws Exception {
        // Both streams come back null, so a caller that reads or writes must check first.
        return null;
    }

    @Override
    public OutputStream openOutputStream() throws Exception {
        return null;
    }

    @Override
    public int getViewTypeId() {
        return 0;
    }

    @Override
    public int getMinItems() {
        return 0;
    }

    @Override
    public int getSpanCount() {
        return -1;
    }

    @Override
    public int getMaxItems() {
        return -1;
    }

    @Override
    public View createViewHolder(Context c, ViewGroup vg) {
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {

    }

    /**
     * Copy, move, preCopy, rename, folder creation and delete all do nothing, so none of them
     * throws.
     */
    @Override
    public void copyTo(FileSystemObject target, OperationDialog.OperationListener opListener, TaskHandle h, TaskListener progressListener, PasteErrorDialog.OptionListener optionListener) throws Exception {

    }

    @Override
    public void preCopy(TaskHandle t, TaskListener progressListener) throws Exception {

    }

    @Override
    public void moveTo(FileSystemObject target, OperationDialog.OperationListener opListener, TaskHandle h, TaskListener progressListener, boolean deleteOnExit, PasteErrorDialog.OptionListener optionListener) throws Exception {

    }

    @Override
    public List<FileSystemObject> listChildren(boolean isSystemFile) throws Exception {
        // Returns null rather than an empty list; copyRecursive checks for null before iterating
        // the children.
        return null;
    }

    @Override
    public void rename(String text) throws Exception {

    }

    @Override
    public void createFolder() throws Exception {

    }

    @Override
    public void delete() throws Exception {

    }

}
