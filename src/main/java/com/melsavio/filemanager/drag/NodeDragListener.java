package com.melsavio.filemanager.drag;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.melsavio.filemanager.adapters.FileListAdapter;
import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.fragments.BaseFileFragment;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.storage.StoragePaths;

/**
 * Takes file drags (ClipData "FILEMANAGER_DRAG_NODE_ITEM", one path per item) dropped on a node
 * list (type 0: onto a folder in it, else into the folder on show) or on the sidebar (type 1:
 * onto a local entry). The fragment pastes them: a copy when the drag is a copy or the target is
 * on other storage (mode 1), else a move (mode 0).
 */
public class NodeDragListener implements View.OnDragListener {
    private final BaseFileFragment fragment;
    private final int type;
    private DirectoryView directoryView;

    public NodeDragListener(BaseFileFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    public void setDirectoryView(DirectoryView directoryView) {
        this.directoryView = directoryView;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                ClipDescription description = event.getClipDescription();
                return description != null && "FILEMANAGER_DRAG_NODE_ITEM".equals(String.valueOf(description.getLabel()));
            case DragEvent.ACTION_DRAG_LOCATION:
                if (targetAt(view, event.getX(), event.getY()) != null) {
                    fragment.showDropPointer();
                } else {
                    fragment.hideDropPointer();
                }
                return true;
            case DragEvent.ACTION_DROP:
                String target = targetAt(view, event.getX(), event.getY());
                ClipData clip = event.getClipData();
                if (target == null || clip == null || clip.getItemCount() == 0) {
                    return false;
                }
                String[] paths = new String[clip.getItemCount()];
                for (int i = 0; i < paths.length; i++) {
                    paths[i] = String.valueOf(clip.getItemAt(i).getText());
                    if (paths[i].equals(target)) {
                        return false;
                    }
                }
                if (PathUtils.removeTrailingSeparator(target).equals(
                        PathUtils.removeTrailingSeparator(PathUtils.getParentPath(paths[0])))) {
                    return false;
                }
                int mode = StoragePaths.dragCopy || !PathUtils.isOnSameStorage(paths[0], target) ? 1 : 0;
                fragment.onFilesDropped(paths, target, mode);
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                fragment.hideDropPointer();
                fragment.hideCopyPointer();
                return true;
            default:
                return true;
        }
    }

    /**
     * The folder under the point: a folder node of the list or else the folder on show (type
     * 0), a local sidebar entry (type 1); null where nothing takes a drop.
     */
    private String targetAt(View view, float x, float y) {
        if (!(view instanceof AbsListView)) {
            return null;
        }
        AbsListView list = (AbsListView) view;
        int position = list.pointToPosition((int) x, (int) y);
        if (type == 1) {
            Object item = position == AdapterView.INVALID_POSITION ? null : list.getItemAtPosition(position);
            return item instanceof FileListAdapter.Item && ((FileListAdapter.Item) item).entry != null
                    && ((FileListAdapter.Item) item).entry.isLocal
                    && ((FileListAdapter.Item) item).entry.path.startsWith("/")
                    ? ((FileListAdapter.Item) item).entry.path : null;
        }
        if (position != AdapterView.INVALID_POSITION && fragment.isDirectoryAt(position)
                && !fragment.isPositionSelected(position)) {
            return ((FileSystemObject) list.getItemAtPosition(position)).getPath();
        }
        FileSystemObject current = directoryView == null ? null : directoryView.getCurrentNode();
        return current != null && current.canWrite() ? current.getPath() : null;
    }
}
