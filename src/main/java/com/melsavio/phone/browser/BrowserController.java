package com.melsavio.phone.browser;

import android.app.Activity;
import android.content.Context;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callbacks.FileHolder;
import com.melsavio.filemanager.callbacks.NavigationCallback;
import com.melsavio.filemanager.callbacks.PathCallback;
import com.melsavio.filemanager.core.AlbumFile;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.IdentifiedFile;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.SortPrefs;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.tasks.SearchTask;
import com.melsavio.phoenix_one.fragment.PhoenixOneFragment;
import com.melsavio.phoenix_one.item.FileHomeRoot;
import com.melsavio.phoenix_one.item.ShareDirFile;
import com.melsavio.phone.cache.SmbRecentManager;
import com.melsavio.phone.core.NetNeighborItem;
import com.melsavio.phone.core.PhoneHomePage;
import com.melsavio.phone.fragment.PhoneFragment;
import com.melsavio.television.model.TvSecondPage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Navigation shared by the phone, TV and Phoenix One modes: the folder on show, the way back, and
 * the loading of a folder's children off the main thread. Results go to the NavigationCallback
 * (MainActivity), which fills the list model and tells the mode fragment.
 */
public class BrowserController implements FileHolder {

    private Activity activity;
    private PathCallback pathCallback;
    private NavigationCallback navigationCallback;
    private FileSystemObject current;
    private final Deque<FileSystemObject> history = new ArrayDeque<>();
    private Subscription loadSubscription;
    private SearchTask searchTask;
    private boolean selectable = true;

    public BrowserController(Activity activity, PathCallback pathCallback, NavigationCallback navigationCallback) {
        this.activity = activity;
        this.pathCallback = pathCallback;
        this.navigationCallback = navigationCallback;
    }

    public FileSystemObject getCurrentNode() {
        return current;
    }

    public FileSystemObject getCurrentFolder() {
        return current;
    }

    public FileSystemObject getCurrentDirectory() {
        return current;
    }

    public FileSystemObject getCurrentDir() {
        return current;
    }

    public FileSystemObject getCurrent() {
        return current;
    }

    @Override
    public FileSystemObject getFile() {
        return current;
    }

    @Override
    public void setFile(FileSystemObject file, boolean addToHistory) {
        navigateTo(file, addToHistory);
    }

    @Override
    public boolean isReady() {
        return current != null && (loadSubscription == null || loadSubscription.isUnsubscribed());
    }

    @Override
    public boolean isEmpty() {
        return current == null;
    }

    /**
     * Shows the folder. With addToHistory the folder on show is kept for goBack. A file (a node
     * that exists and is no directory) goes to the PathCallback to be opened instead.
     */
    public void navigateTo(FileSystemObject folder, boolean addToHistory) {
        if (folder == null) {
            return;
        }
        if (folder.exists() && !folder.isDirectory() && pathCallback != null) {
            pathCallback.onPathChanged(folder.getPath());
            return;
        }
        if (addToHistory && current != null && !current.equals(folder)) {
            history.push(current);
        }
        current = folder;
        load(folder);
    }

    public void open(FileSystemObject folder, boolean addToHistory) {
        navigateTo(folder, addToHistory);
    }

    public void openFolder(FileSystemObject folder, boolean addToHistory) {
        navigateTo(folder, addToHistory);
    }

    public void browse(FileSystemObject folder, boolean addToHistory) {
        navigateTo(folder, addToHistory);
    }

    /**
     * Goes to the previous folder; false when there is none.
     */
    public boolean goBack() {
        if (history.isEmpty()) {
            return false;
        }
        current = history.pop();
        load(current);
        return true;
    }

    /**
     * Takes the previous folder off the way back without opening it; null when there is none.
     */
    public FileSystemObject popHistory() {
        return history.poll();
    }

    public boolean canGoBack() {
        return !history.isEmpty();
    }

    /**
     * Lists the folder on show again. showLoading puts the loading row up first.
     */
    public void reload(boolean showLoading) {
        if (current != null) {
            if (showLoading) {
                load(current);
            } else {
                list(current);
            }
        }
    }

    public void refresh(boolean showLoading) {
        reload(showLoading);
    }

    public void refresh() {
        reload(true);
    }

    public void refreshCurrent(boolean showLoading) {
        reload(showLoading);
    }

    /**
     * Opens the home page of the mode on show, on top of the way back.
     */
    public void returnHome(Context context, boolean addToHistory) {
        navigateTo(getHome(), addToHistory);
    }

    /**
     * Opens the home page and forgets the way back.
     */
    public void returnHomeReplacing(Context context, boolean showLoading) {
        history.clear();
        current = null;
        navigateTo(getHome(), false);
    }

    public void backToHome(boolean addToHistory) {
        returnHome(activity, addToHistory);
    }

    public void reloadRoot(boolean showLoading) {
        returnHomeReplacing(activity, showLoading);
    }

    private FileSystemObject getHome() {
        PhoneFragment fragment = activity instanceof MainActivity ? ((MainActivity) activity).getCurrentFragment() : null;
        if (fragment instanceof PhoenixOneFragment) {
            return new FileHomeRoot();
        }
        return fragment != null && fragment.getHomeNode() != null ? fragment.getHomeNode() : new PhoneHomePage();
    }

    /**
     * Drops the node the mode fragment was waiting to show.
     */
    public void clearPending() {
        PhoneFragment fragment = activity instanceof MainActivity ? ((MainActivity) activity).getCurrentFragment() : null;
        if (fragment != null) {
            fragment.pendingNode = null;
        }
    }

    /**
     * A server of the network neighbourhood changed; the list is read again when asked.
     */
    public void updateNode(DateFileItem node, boolean refresh) {
        if (refresh) {
            reload(false);
        }
    }

    /**
     * Scans the network neighbourhood again by listing it anew.
     */
    public void scanRightNow(boolean showLoading) {
        if (current instanceof NetNeighborItem) {
            reload(showLoading);
        } else {
            navigateTo(new NetNeighborItem(), true);
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * True on the share folder, whose files the browser transfer serves.
     */
    public boolean isSplitView() {
        return current instanceof ShareDirFile
                || (current != null && StoragePaths.WifiShareDir.equals(current.getPath()));
    }

    /**
     * The "more" menu reads the folder on show when it is built, so there is nothing to prepare
     * but a finished load.
     */
    public void prepareMoreMenu() {
        if (!isReady()) {
            reload(false);
        }
    }

    public void prepareMenu() {
        prepareMoreMenu();
    }

    /**
     * The order of the folder on show, from the sort settings: album and category folders keep
     * their own, the home pages (and the TV pages, apps sorted by label) keep the order they list in.
     */
    public Comparator<FileSystemObject> getListOptions() {
        if (current == null || current instanceof PhoneHomePage || current instanceof NetNeighborItem
                || current instanceof FileHomeRoot
                || current instanceof TvSecondPage) {
            return null;
        }
        final SortPrefs.SortColumn column;
        final SortPrefs.SortOrder order;
        if (current instanceof AlbumFile || current instanceof CategoryFolder) {
            column = SortPrefs.getCategorySortColumn(activity, current.getCategoryId());
            order = SortPrefs.getCategorySortOrder(activity, current.getCategoryId());
        } else {
            column = SortPrefs.getDefaultSortColumn();
            order = SortPrefs.getDefaultSortOrder();
        }
        return new Comparator<FileSystemObject>() {
            @Override
            public int compare(FileSystemObject a, FileSystemObject b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                int result;
                if (column == SortPrefs.SortColumn.DATE) {
                    result = Long.compare(a.getModifiedTime(), b.getModifiedTime());
                } else if (column == SortPrefs.SortColumn.SIZE) {
                    result = Long.compare(a.getSize(), b.getSize());
                } else if (column == SortPrefs.SortColumn.TYPE) {
                    result = extension(a).compareToIgnoreCase(extension(b));
                } else {
                    result = 0;
                }
                if (result == 0) {
                    result = String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
                }
                return order == SortPrefs.SortOrder.DESCENDING ? -result : result;
            }
        };
    }

    private static String extension(FileSystemObject file) {
        String name = String.valueOf(file.getName());
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    private void load(FileSystemObject folder) {
        if (navigationCallback != null) {
            navigationCallback.onLoadingChanged(true);
        }
        list(folder);
    }

    /**
     * Lists the children on an io thread and hands them over on the main thread, unless another
     * folder was opened meanwhile. A folder that fails to list shows empty.
     */
    private void list(final FileSystemObject folder) {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (folder instanceof IdentifiedFile) {
            search((IdentifiedFile) folder);
            return;
        }
        loadSubscription = Observable.fromCallable(new Callable<List<FileSystemObject>>() {
            @Override
            public List<FileSystemObject> call() throws Exception {
                List<FileSystemObject> children = folder.listChildren(StoragePaths.isHiddenFilesShown());
                return children == null ? new ArrayList<FileSystemObject>() : children;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<FileSystemObject>>() {
                    @Override
                    public void call(List<FileSystemObject> children) {
                        deliver(folder, children);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtils.logException(throwable);
                        deliver(folder, new ArrayList<FileSystemObject>());
                    }
                });
    }

    /**
     * A search page (what the search field opens) lists the entries under its folder whose name
     * holds its term, as the search task finds them.
     */
    private void search(final IdentifiedFile page) {
        final List<FileSystemObject> found = new ArrayList<>();
        searchTask = new SearchTask(activity, new SearchTask.SearchListener() {
            @Override
            public void onSearchStarted(List<FileSystemObject> list, String query) {
            }

            @Override
            public void onSearchProgress(List<FileSystemObject> nodes, String query, int count) {
                found.addAll(nodes);
                deliver(page, new ArrayList<>(found));
            }

            @Override
            public void onSearchFinished(FileSystemObject node, String query, int count) {
                deliver(page, found);
            }

            @Override
            public void onSearchCancelled() {
            }
        }, null, null, page.getQuery(), page);
        searchTask.execute();
    }

    private void deliver(FileSystemObject folder, List<FileSystemObject> children) {
        // Recorded once listed, not as the listing starts: the recent entry reads the folder too,
        // and jcifs 1.3.17 never wakes a thread that waits for another's connect to a share.
        if (folder instanceof DateFileItem) {
            SmbRecentManager.getInstance(activity).addRecent((DateFileItem) folder);
        }
        if (folder != current || navigationCallback == null) {
            return;
        }
        navigationCallback.onNavigate(folder, folder.getName(), children, folder.getParent());
    }
}
