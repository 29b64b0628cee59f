/*
 * Runs as an AsyncTask in one of two modes, chosen by the constructor: a null searchNode means
 * type-ahead. The folder search shows loading on the task bar and the navigation, walks folders
 * breadth-first off the main thread, and publishes each folder's matches as one batch. It ends
 * with onSearchFinished, or with onSearchCancelled when cancelled. The type-ahead search returns
 * an index that onPostExecute scrolls to and selects, or -1 for no match, and it calls no
 * listener.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melsavio.filemanager.callbacks.FileListView;
import com.melsavio.filemanager.callbacks.NavigationCallback;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.IdentifiedFile;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.storage.StoragePaths;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Two searches. The folder search walks the base folder of an IdentifiedFile and reports the
 * entries whose name holds the query, folder by folder. The type-ahead search finds, in a list
 * already shown, the next entry whose name starts with the typed text and selects it.
 */
public class SearchTask extends AsyncTask<Void, List<FileSystemObject>, Integer> implements TaskHandle {

    /**
     * Only the folder search calls these, and always from AsyncTask's main-thread callbacks, so
     * implementations may touch views.
     */
    public interface SearchListener {
        void onSearchStarted(List<FileSystemObject> list, String query);

        void onSearchProgress(List<FileSystemObject> nodes, String query, int count);

        void onSearchFinished(FileSystemObject node, String query, int count);

        void onSearchCancelled();
    }

    /**
     * The folder search matches it as a substring and the type-ahead search as a prefix; both
     * compare in lower case under the default locale.
     */
    private final String query;
    private SearchListener listener;
    private NavigationCallback navCallback;
    private TaskCallback taskCallback;
    private IdentifiedFile searchNode;
    /**
     * Running total of matches, raised on the background thread and read by onProgressUpdate and
     * getProgress.
     */
    private int count;

    private ViewGroup container;
    private FileListView listView;
    private List<FileSystemObject> nodes;
    private int start;
    private boolean wrap;

    public SearchTask(Context context, SearchListener listener, NavigationCallback navCallback,
                      TaskCallback taskCallback, String query, IdentifiedFile searchNode) {
        this.listener = listener;
        this.navCallback = navCallback;
        this.taskCallback = taskCallback;
        this.query = query;
        this.searchNode = searchNode;
    }

    /**
     * Type-ahead: the search starts after index start, and goes on from the top when wrap is set.
     */
    public SearchTask(ViewGroup container, FileListView listView, String prefix, List<FileSystemObject> nodes,
                      int start, boolean wrap) {
        this.container = container;
        this.listView = listView;
        this.query = prefix;
        // A copy, so that changes to the shown list while the search runs cannot shift the indexes
        // being tested.
        this.nodes = new ArrayList<>(nodes);
        this.start = start;
        this.wrap = wrap;
    }

    @Override
    protected void onPreExecute() {
        // Only the folder search shows loading; the type-ahead search runs without any visible
        // sign.
        if (searchNode != null) {
            if (taskCallback != null) {
                taskCallback.addLoading(this);
            }
            if (navCallback != null) {
                navCallback.onLoadingChanged(true);
            }
            // An empty list tells the listener to clear earlier results before the batches arrive.
            listener.onSearchStarted(new ArrayList<FileSystemObject>(), query);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Integer doInBackground(Void... params) {
        String text = query.toLowerCase(Locale.getDefault());
        if (searchNode == null) {
            int size = nodes.size();
            // Example with size 5 and start 3: without wrap it tests index 4 and stops at 5; with
            // wrap it tests 4, 0, 1, 2 and finally 3, the start itself. A start of -1 tests 0 to
            // 4. An empty list returns -1 at once.
            for (int i = 1; i <= size; i++) {
                int index = start + i;
                if (index >= size && !wrap) {
                    break;
                }
                index %= size;
                if (nodes.get(index).getName().toLowerCase(Locale.getDefault()).startsWith(text)) {
                    return index;
                }
            }
            return -1;
        }
        // Read once, so a change to the hidden-files setting mid-search has no effect on this run.
        boolean hidden = StoragePaths.isHiddenFilesShown();
        LinkedList<FileSystemObject> folders = new LinkedList<>();
        folders.add(searchNode.getBaseFolder());
        // Cancellation is checked only between folders, so a large folder is always finished
        // first.
        while (!folders.isEmpty() && !isCancelled()) {
            List<FileSystemObject> found = new ArrayList<>();
            try {
                // A failure partway through a folder keeps the matches already gathered from it;
                // they are still published below.
                List<FileSystemObject> children = folders.removeFirst().listChildren(hidden);
                // A null child list counts as empty.
                for (FileSystemObject child : children != null ? children : new ArrayList<FileSystemObject>()) {
                    if (child.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                        found.add(child);
                    }
                    if (child.isDirectory()) {
                        folders.add(child);
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // Batches are published one per folder that has matches, never per child.
            if (!found.isEmpty()) {
                count += found.size();
                publishProgress(found);
            }
        }
        return count;
    }

    @Override
    protected void onProgressUpdate(List<FileSystemObject>... values) {
        if (!isCancelled()) {
            // count is read when the batch arrives on the main thread, so it may already include
            // later folders.
            listener.onSearchProgress(values[0], query, count);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (searchNode == null) {
            if (result >= 0) {
                // Only a RecyclerView is scrolled here; for any other container the selection
                // alone must bring the row into view.
                if (container instanceof RecyclerView) {
                    ((RecyclerView) container).scrollToPosition(result);
                }
                listView.selectItem(result);
            }
            return;
        }
        // Loading is ended before the listener hears the result.
        endLoading();
        listener.onSearchFinished(searchNode, query, result);
    }

    @Override
    protected void onCancelled() {
        // A cancelled type-ahead search does nothing.
        if (searchNode != null) {
            endLoading();
            listener.onSearchCancelled();
            // The listener starts a search it parked while this one ran when this one ends.
            listener.onSearchFinished(searchNode, query, count);
        }
    }

    private void endLoading() {
        if (taskCallback != null) {
            taskCallback.removeLoading(this);
        }
        if (navCallback != null) {
            navCallback.onLoadingChanged(false);
        }
    }

    /**
     * Always 0 for type-ahead, which never raises count.
     */
    @Override
    public int getProgress() {
        return count;
    }
}
