package com.melsavio.filemanager.tasks;

import com.melsavio.filemanager.callbacks.NavigationCallback;
import com.melsavio.filemanager.callbacks.TaskListener;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.views.Crumb;

import java.util.List;

/**
 * Goes to a folder given by its path (a crumb): the folder keeps the crumbs it was reached by, and
 * its listing goes to the NavigationCallback as OpenTask does. includeHidden lists hidden entries
 * whatever the setting.
 */
public class NavigateTask extends OpenTask {

    private final String path;
    private final List<Crumb.CrumbItem> crumbs;

    public NavigateTask(String path, NavigationCallback callback, List<Crumb.CrumbItem> crumbs,
                        boolean includeHidden, TaskListener taskListener) {
        super(null, callback, taskListener);
        this.path = path;
        this.crumbs = crumbs;
        this.includeHidden = includeHidden;
    }

    @Override
    protected FileSystemObject resolve(Object[] params) {
        FileSystemObject node = FileSystemObject.createFromPath(path);
        if (node != null && crumbs != null) {
            node.setCrumbs(crumbs);
        }
        return node;
    }
}
