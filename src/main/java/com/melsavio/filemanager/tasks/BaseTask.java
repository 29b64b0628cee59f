package com.melsavio.filemanager.tasks;

import android.content.Context;

import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;

/**
 * A file task as TaskFactory builds it: one Operation, a title taken from the string of its kind,
 * and the source and target paths shown in the progress views.
 */
public class BaseTask extends AbstractFileTask {

    /**
     * String resource naming the kind of task (copy, move, delete...). It is also the task type.
     */
    protected final int typeRes;
    protected final String sourcePath;
    protected int itemCount;

    public BaseTask(Context context, ProgressListener listener, int typeRes, String sourcePath,
                    String targetPath, int itemCount) {
        super(context, listener, targetPath);
        this.typeRes = typeRes;
        this.sourcePath = sourcePath;
        this.itemCount = itemCount;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    /**
     * The kind of task, with the name of its one item.
     */
    @Override
    public String getTitle() {
        return itemCount == 1 ? getDisplayTitle() + " " + PathUtils.getFileName(sourcePath) : getDisplayTitle();
    }

    @Override
    protected String getDefaultTitle() {
        return context.getString(typeRes);
    }

    @Override
    protected String getSourcePath() {
        return sourcePath;
    }

    @Override
    public int getTaskType() {
        return typeRes;
    }

    @Override
    public String getExtraInfo() {
        return context.getResources().getQuantityString(R.plurals.task_items, itemCount, itemCount);
    }

    @Override
    public boolean isCancelled2() {
        return isCancelled();
    }

    @Override
    public void setFinished(boolean finished) {
    }
}
