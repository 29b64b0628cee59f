/*
 * Shows the nodes of the folder that pathNavigator points at through its NodeAdapter, and turns
 * clicks, keys, rubber-band selection, drags and menu picks into file operations. Menu picks, the
 * Enter key and the shortcut methods such as copySelected all end in onOperation. onOperation
 * switches on the NavEntry id, runs permission and target checks that throw, calls IntentLauncher,
 * dialogs, the Clipboard or pathNavigator, and turns thrown exceptions into alerts. getMenu builds
 * the context menu and runs the visibility and enabled rules on each item, so those rules and the
 * checks in onOperation have to change together. Selection lives in the adapter, except that a
 * preview open in bottomBar stands in as the only selected node. The static busy flag, the static
 * rename gate and the static drag flags in StoragePaths are shared by all instances.
 */
package com.melsavio.filemanager.fragments;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.adapters.GridNodeAdapter;
import com.melsavio.filemanager.adapters.ListNodeAdapter;
import com.melsavio.filemanager.adapters.NodeAdapter;
import com.melsavio.filemanager.adapters.SimpleListNodeAdapter;
import com.melsavio.filemanager.callbacks.CompletionCallback;
import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.callbacks.FileListView;
import com.melsavio.filemanager.callbacks.FileOperations;
import com.melsavio.filemanager.callbacks.MenuHost;
import com.melsavio.filemanager.callbacks.PathCallback;
import com.melsavio.filemanager.core.AlbumFile;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.DefaultAppFolder;
import com.melsavio.filemanager.core.ProxyFolder;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.GameShortcutFile;
import com.melsavio.filemanager.core.IdentifiedFile;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SafFile;
import com.melsavio.filemanager.core.ShortcutFile;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.dialogs.CleanRecycleDialog;
import com.melsavio.filemanager.dialogs.CompressDialog;
import com.melsavio.filemanager.dialogs.DecompressDialog;
import com.melsavio.filemanager.dialogs.DeleteConfirmDialog;
import com.melsavio.filemanager.dialogs.DialogClassicalContentSort;
import com.melsavio.filemanager.dialogs.DialogCloudStopTips;
import com.melsavio.filemanager.dialogs.MessageDialog;
import com.melsavio.filemanager.dialogs.PropertyDialog;
import com.melsavio.filemanager.drag.NodeDragListener;
import com.melsavio.filemanager.drag.NodeDragShadow;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.exceptions.CancelException;
import com.melsavio.filemanager.exceptions.CloudStoppedException;
import com.melsavio.filemanager.exceptions.MessageException;
import com.melsavio.filemanager.intent.FileTaskHelper;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.FileScanner;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.NetworkUtils;
import com.melsavio.filemanager.misc.OperationValidator;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PopupMenuHelper;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.misc.SortPrefs;
import com.melsavio.filemanager.model.Clipboard;
import com.melsavio.filemanager.model.NavEntry;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.popup.DropDownList;
import com.melsavio.filemanager.receivers.BroadcastHelper;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.tasks.SearchTask;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.undo.UndoRename;
import com.melsavio.filemanager.views.ToolBarView;
import com.melsavio.launcher.fragment.DesktopGridFragment;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.bus.events.AdapterRefreshEvent;
import com.melsavio.phone.cache.SmbRecentManager;
import com.melsavio.phone.core.NetNeighborItem;
import com.melsavio.phone.core.ProxyCategoryFolder;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class BaseFileFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        NodeAdapter.ItemCallback,
        MenuHost,
        FileListView,
        FileOperations, DropDownList.OptionMenuListener, com.f.a.a_2 {
    /**
     * Both drop-down lists are created in onAttach with this fragment passed as their listener;
     * onOperation hides both before running anything, and onOperationStarted and dismissPopups
     * hide this one.
     */
    protected DropDownList dropDownList;
    protected DropDownList viewTypeDropDownList;
    /**
     * Holds the nodes, the selection, the current position and the rename state. Most methods here
     * use it without a null check, so they expect it to be assigned before user input arrives; the
     * list accessors and count methods tolerate null.
     */
    protected NodeAdapter adapter;
    protected TaskListener taskHandler;
    protected DirectoryView pathNavigator;
    /**
     * Supplies the inline preview, the selection frame, the menus and the selectedPositions and
     * savedPositions sets. getSelectedNodes and getFirstSelectedNode read it without a null check.
     */
    protected FragmentHost bottomBar;
    protected ToolBarView.ViewModeListener mainFragmentHost;
    protected PathCallback nodeListener;
    /**
     * Header view for each sort column; onSortChanged puts the order arrow on the active column
     * and clears it from the rest.
     */
    protected Map<SortPrefs.SortColumn, TextView> sortColumnViews = new HashMap<>();
    protected boolean operationEnabled = true;
    protected boolean footerVisible = true;
    /**
     * Screen position where the last node drag started, set by startNodeDrag; it stays -1 until
     * the first drag.
     */
    protected int dragSourceX = -1;
    protected int dragSourceY = -1;
    protected ViewGroup container;
    private ToolbarHost toolbarHost;
    private long lastTypeTime;
    private SwipeRefreshLayout swipeRefreshLayout;
    public ProgressBar progressBar = null;
    public boolean isPortrait;
    protected ActivityWithTmp activity;
    /**
     * Static, so a running file operation marks every fragment instance busy. It is raised by
     * onOperationStarted and lowered by onOperationFinished.
     */
    private static boolean busy;
    /**
     * Set to null at the start of every builtin operation and exposed through getPendingOperation.
     */
    private NavEntry pendingOperation = null;
    private Handler handler = new Handler();
    /**
     * The type-ahead search in flight. onKeyEvent cancels it before starting the next one, and
     * clearSearchRunnable cancels it when typing pauses.
     */
    private SearchTask searchTask;
    /**
     * Characters typed since the last pause, used as the type-ahead prefix.
     */
    private StringBuilder typedText = new StringBuilder("");
    private CompressDialog compressDialog;
    private DecompressDialog decompressDialog;
    private Subscription subscription;

    /**
     * Gate for the delayed rename: selectItem lowers it before posting renameRunnable and
     * resetRenameDelay raises it again. Because it is static, every instance shares one gate.
     */
    private static boolean canStartRename = true;
    // A second click on the single selected item starts renaming unless a double click cancels it
    private Runnable renameRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 500 ms after selectItem posted it. If resetRenameDelay ran in the meantime the
            // flag is true again and nothing happens.
            if (!canStartRename) {
                startRename();
            }
        }
    };


    /**
     * Ends a type-ahead burst. It empties the prefix, cancels any running search and removes any
     * other queued copy of itself, so the next key starts a new prefix.
     */
    private Runnable clearSearchRunnable = new Runnable() {
        @Override
        public void run() {
            typedText.delete(0, typedText.length());
            if (searchTask != null) {
                if (!searchTask.isCancelled()) {
                    searchTask.cancel(true);
                }
                searchTask = null;
            }
            handler.removeCallbacks(clearSearchRunnable);
        }
    };
    /**
     * Characters that containsIllegalChar rejects in new names; renameFile checks '/' separately.
     */
    private String illegalChars = "*?\\<>|:\"";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set once here and updated again in onConfigurationChanged.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Subscribed on create and unsubscribed in onDestroy, so event delivery matches the
        // fragment's lifetime.
        subscribeEvents();
    }

    private void subscribeEvents() {
        // Each AdapterRefreshEvent from the shared EventBus is observed on the main thread before
        // the adapter is touched. Only grid, list and simple-list adapters are redrawn; any other
        // adapter type ignores the event.
        subscription = EventBus.getInstance().toObservable(AdapterRefreshEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object event) {
                        onEvent((AdapterRefreshEvent) event);
                    }

                    public void onEvent(AdapterRefreshEvent event) {
                        if (adapter instanceof GridNodeAdapter ||
                                adapter instanceof ListNodeAdapter ||
                                adapter instanceof SimpleListNodeAdapter)
                            adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onDestroy() {
        if (subscription != null) {
            // Unsubscribing stops events from reaching a destroyed fragment, and nulling the field
            // makes a repeated onDestroy skip this block.
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast means the host activity has to be an ActivityWithTmp; any other activity makes
        // attaching throw ClassCastException.
        this.activity = (ActivityWithTmp) activity;
        // The widths come from dimension resources, and both lists report picks back to this
        // fragment.
        dropDownList = new DropDownList(this.activity, this,
                this.activity.getResources().getDimensionPixelSize(R.dimen.
                        drop_down_list_width));
        viewTypeDropDownList = new DropDownList(this.activity, this,
                this.activity.getResources().getDimensionPixelSize(R.dimen.
                        view_type_drop_down_list_width));
        try {
            // All three collaborators are the activity's current fragment, so navigation, path
            // callbacks and view-mode actions all go to that one object.
            this.pathNavigator = this.activity.currentFragment;
            nodeListener = this.activity.currentFragment;
            mainFragmentHost = this.activity.currentFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PathChangeListener");
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up only after the view exists. A layout without refresh_container leaves the
        // field null, and every later refresh method checks for that.
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_container);
        if (swipeRefreshLayout != null) {
            // Pull-to-refresh is disabled when isSwipeRefreshAllowed is false, which is in desktop
            // mode or when the preview activity is in use.
            if (isSwipeRefreshAllowed()) {
                swipeRefreshLayout.setOnRefreshListener(this);
                swipeRefreshLayout
                        .setColorSchemeResources(android.R.color.holo_blue_dark);
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
        }
        // A DesktopGridFragment handles drops itself. Any other fragment gets a NodeDragListener
        // that is given pathNavigator as its directory view. When container is null at this point,
        // no drag listener is installed.
        if (container != null) {
            if (this instanceof DesktopGridFragment) {
                container.setOnDragListener((DesktopGridFragment) this);
            } else {
                NodeDragListener listener = new NodeDragListener(this, 0);
                listener.setDirectoryView(pathNavigator);
                container
                        .setOnDragListener(listener);
            }
        }
    }

    public void setTaskHandler(TaskListener taskHandler) {
        this.taskHandler = taskHandler;
    }

    /**
     * Passed on to the adapter at once if it already exists; an adapter created afterwards does
     * not receive the host from here.
     */
    public void setBottomBar(FragmentHost uiTask) {
        this.bottomBar = uiTask;
        if (adapter != null) {
            adapter.setFragmentHost(uiTask);
        }
    }

    /**
     * addBackItem only decides whether the selection is cleared. The edit state is reset every
     * time before the nodes, stickyHead and diff go to the adapter.
     */
    public void updateNodes(List<FileSystemObject> nodes, boolean addBackItem,
                            boolean stickyHead, ArrayList<String> diff) {
        if (adapter != null) {
            if (addBackItem) {
                adapter.clearSelection();
            }
            adapter.resetEditState();
            adapter.setNodes(nodes, stickyHead, diff);
        }
    }

    /**
     * Passes its flag as the second argument of setNodes with a null diff, and leaves the
     * selection and edit state untouched.
     */
    public void updateNodes(List<FileSystemObject> nodes, boolean addBackItem) {
        if (adapter != null) {
            adapter.setNodes(nodes, addBackItem, null);
        }
    }

    public void addNodes(List<FileSystemObject> nodes) {
        if (adapter != null) {
            adapter.addNodes(nodes);
        }
    }

    /**
     * Returns null, not an empty list, when there is no adapter.
     */
    public List<FileSystemObject> getNodes() {
        if (adapter != null) {
            return adapter.getNodes();
        } else {
            return null;
        }
    }

    /**
     * While bottomBar shows a preview, the previewed node alone counts as the selection, whatever
     * the adapter has selected. bottomBar must be set before this is called.
     */
    public List<FileSystemObject> getSelectedNodes() {
        List<FileSystemObject> selectedNodes = new ArrayList<FileSystemObject>();
        if (bottomBar.isPreviewShown()) {
            selectedNodes.add(bottomBar.getPreviewNode());

        } else if (adapter != null) {
            selectedNodes = adapter.getSelectedNodes();
        }
        return selectedNodes;
    }

    public Set<Integer> getSelectedPositions() {
        return adapter.getSelectedPositions();
    }

    /**
     * Uses the same preview rule as getSelectedNodes. An empty selection throws CancelException,
     * which onOperation swallows without an alert, so any operation that needs a node simply
     * stops.
     */
    public FileSystemObject getFirstSelectedNode() throws Exception {
        if (bottomBar.isPreviewShown()) {
            return bottomBar.getPreviewNode();
        } else {
            List<FileSystemObject> selected = adapter.getSelectedNodes();
            if (selected == null || selected.size() < 1) {
                throw new CancelException(activity
                        .getString(R.string.error_no_node_selected));
            }
            return selected.get(0);
        }
    }

    @Override
    public void selectItem(int index) {
        // A second click on the current item, when it is the only one selected, does not reselect
        // it. Instead it lowers canStartRename and schedules renameRunnable for 500 ms later.
        if (1 == adapter.getSelectedCount() && index == adapter.getCurrentPosition()) {
            canStartRename = false;
            handler.postDelayed(renameRunnable, 500);
            return;
        }

        if (container != null && !container.isFocused()) {
            container.requestFocus();
        }
        // Replaces the selection with this one position. The toolbar is then told whether exactly
        // one node is selected, and the SMB actions are refreshed.
        adapter.selectPosition(index);
        if (toolbarHost != null)
            toolbarHost.setSingleSelection(getSelectedNodes().size() == 1);
        adapter.notifyDataSetChanged();
        refreshSmbMenu();

    }

    @Override
    public void removeAt(int index) {
        if (index >= 0) {
            adapter.selectPosition(index);
            adapter.notifyDataSetChanged();
            onOperation(new NavEntry(R.id.open, 0));
        } else if (adapter.isInSelectionMode()) {
            activity.getCurrentFocus().clearFocus();
        } else {
            adapter.selectPosition(index);
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isInSelectionMode() {
        return adapter != null && adapter.isInSelectionMode();
    }

    /**
     * The three checks differ only in the operation code they pass to OperationValidator.isAllowed
     * along with the current selection.
     */
    protected boolean canCopySelected() {
        return OperationValidator.isAllowed(getSelectedNodes(), 1);
    }

    protected boolean canCutSelected() {
        return OperationValidator.isAllowed(getSelectedNodes(), 2);
    }

    protected boolean canDeleteSelected() {
        return OperationValidator.isAllowed(getSelectedNodes(), 3);
    }

    /**
     * Tests only the first selected node: a selection that begins with a ProxyLocalFile counts as
     * compressible whatever follows it.
     */
    protected boolean canCompressSelected() {
        return !(adapter.getSelectedCount() == 0) &&
                getSelectedNodes().get(0) instanceof ProxyLocalFile;
    }

    /**
     * Needs exactly one selected node, and that node must be a ProxyLocalFile whose sort type is
     * COMPRESS.
     */
    protected boolean canUncompressSelected() {
        return 1 == adapter.getSelectedCount() &&
                getSelectedNodes().get(0) instanceof ProxyLocalFile &&
                getSelectedNodes().get(0).getSortType() ==
                        FileTypes.FileKind.COMPRESS;
    }

    protected boolean canSetWallpaperSelected() {
        return 1 == adapter.getSelectedCount() &&
                PathUtils.isImage(getSelectedNodes().get(0));
    }

    /**
     * Shows the context popup at screen coordinates. With an anchor, the popup opens below it: for
     * x=0, y=0, an anchor 40 px high, 8 px padding and the anchor at (100, 200) on screen, it
     * opens at (100, 248). Without an anchor, x and y are offsets into the container, and clicking
     * an unselected position first clears the selection.
     */
    @Override
    public void onItemClicked(int x, int y, int position, View anchor) {
        // Nothing happens until there is a current node with a path and an adapter.
        if (pathNavigator != null && pathNavigator.getCurrentNode() != null
                && pathNavigator.getCurrentNode().getPath() != null && adapter != null) {
            releaseSmbSession();
            if (!isPositionSelected(position) && anchor == null) {
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
            }
            int[] location = new int[2];
            if (null != anchor) {
                y = anchor.getMeasuredHeight() + y
                        + activity.getResources().getDimensionPixelSize(
                        R.dimen.tool_bar_padding_tb);
                anchor.getLocationOnScreen(location);
            } else {
                container.getLocationOnScreen(location);
            }
            PopupMenuHelper.show(activity, container, x
                    + location[0], y + location[1], this, this);
            refreshSmbMenu();
        }
    }

    /**
     * True only when the selection is non-empty and every node is a ProxyLocalFile that is not a
     * directory; the first node that fails returns false.
     */
    protected boolean canShareSelected() {
        List<FileSystemObject> selectedNodes = getSelectedNodes();
        if (selectedNodes != null && selectedNodes.size() != 0) {
            for (FileSystemObject node : selectedNodes) {
                if (!node.isDirectory() && (node instanceof ProxyLocalFile)) {
                    continue;
                }

                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void moveTo(int i) {
        adapter.toggleSelection(i);
        adapter.notifyDataSetChanged();
        refreshSmbMenu();
        List<FileSystemObject> selectedNodes = getSelectedNodes();
        if (toolbarHost != null)
            toolbarHost.setSingleSelection(selectedNodes.size() == 1);
    }

    @Override
    public void openAt(int i) {
        adapter.activatePosition(i);
        refreshSmbMenu();
    }


    /**
     * Key events are forwarded to the container view; without a container they count as not
     * handled.
     */
    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        return container != null ? container.onKeyDown(keyCode, event)
                : false;
    }

    public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
        return container != null ? container.onKeyUp(keyCode, event) : false;
    }


    /**
     * Delegates to the current fragment's handleAdd; the add operation also ends up here.
     */
    public void onBackNavigate() {
        activity.currentFragment.handleAdd();
    }

    /**
     * Office files, and any node while a preview is already showing, take the external open path
     * instead of the inline preview.
     */
    protected boolean canOpenInternally(FileSystemObject node) {
        return !(node.getSortType() == FileTypes.FileKind.OFFICEFILE)
                && !bottomBar.isPreviewShown()
                && PathUtils.isPreviewable(node);
    }


    /**
     * Checks run in this order. Desktop-mode local text files go straight to the text editor.
     * Otherwise a link is resolved to its target and a missing node throws. Files in navigator
     * mode 2 go to onRemoteFileOpen, and previewable nodes are previewed. Folders are entered, and
     * other files are opened by intent.
     */
    protected void openSelected() throws Exception {
        FileSystemObject node = getFirstSelectedNode();
        if (DeviceUtils.isDesktopMode() &&
                node instanceof ProxyLocalFile &&
                node.getSortType() == FileTypes.FileKind.COMMONTEXT &&
                !node.isDirectory()) {
            IntentLauncher.openInTextEditor(activity, node);
        } else {
            // The target replaces the link and is marked as opened from a link, so every later
            // check runs on the target.
            if (node.isLink()) {
                node = node.getTarget();
                node.setOpenedFromLink(true);
            }
            if (!node.exists()) {
                throw new com.melsavio.filepreview.decode.PreviewException(getResources().getString(R.string.error_node_gone));
            }

            // Mode 2 is the mode the move operation sets after cutting; in it, files but not
            // folders are handed to onRemoteFileOpen.
            if (!node.isDirectory()
                    && 2 == pathNavigator.getMode()) {
                activity.currentFragment.onRemoteFileOpen();
            } else if (canOpenInternally(node)) {
                // When the current folder is a DateFileItem, it is added to SmbRecentManager's
                // recents before the node is opened.
                if (pathNavigator.getCurrentNode() instanceof DateFileItem) {
                    SmbRecentManager.getInstance(getContext()).addRecent((DateFileItem) pathNavigator.getCurrentNode());
                }
                preview();
                Analytics.trackOpen(activity.currentFragment.getCurrentNode(), node);
            } else {
                // Read permission is checked only on this branch; the preview and text-editor
                // branches do not call checkReadPermission.
                checkReadPermission(node);
                Analytics.trackOpen(activity.currentFragment.getCurrentNode(), node);
                if (node.isDirectory()) {
                    pathNavigator.navigateTo(node, true);
                    if (bottomBar.isPreviewShown()) {
                        bottomBar.hidePreview();
                    }
                } else {
                    if (pathNavigator.getCurrentNode() instanceof DateFileItem) {
                        SmbRecentManager.getInstance(getContext()).addRecent((DateFileItem) pathNavigator.getCurrentNode());
                    }
                    IntentLauncher.openFile(activity, node, nodeListener, taskHandler);
                }
            }
        }

    }

    /**
     * Acts only in desktop mode, on a GameShortcutFile of kind SYMBOLIC; anything else returns
     * without effect. The Wi-Fi, existence and read checks throw, and the exceptions reach
     * onOperation's catch.
     */
    protected void openNetworkNode() throws Exception {
        FileSystemObject node = getFirstSelectedNode();
        if (DeviceUtils.isDesktopMode() &&
                node instanceof GameShortcutFile &&
                node.getSortType() == FileTypes.FileKind.SYMBOLIC) {
            if (!NetworkUtils.isWifiConnected(getContext())) {
                throw new com.melsavio.filepreview.decode.PreviewException(getContext().getString(R.string.error_no_wifi_connected));
            }
            if (!node.exists()) {
                throw new com.melsavio.filepreview.decode.PreviewException(getResources().getString(R.string.error_node_gone));
            }
            checkReadPermission(node);
            if (node instanceof GameShortcutFile && ((GameShortcutFile) node).needsDownload()) {
                // The package name is added only once, because the contains check keeps repeated
                // clicks from adding duplicates. The adapter is then redrawn before the
                // recommended app opens.
                if (!activity.currentFragment.downloadingItems.contains(((GameShortcutFile) node).getPackageName()))
                    activity.currentFragment.downloadingItems.add(((GameShortcutFile) node).getPackageName());
                adapter.notifyDataSetChanged();
                IntentLauncher.openRecommendedApp(getActivity(), node);
            }
        }
    }


    /**
     * Only a NavEntry with builtin set is handled; any other entry passes through with no effect.
     * Each builtin operation first hides both drop-down lists and bottomBar's menus.
     */
    @Override
    public void onOperation(NavEntry op) {
        try {
            if (op.builtin) {
                if (null != dropDownList) {
                    dropDownList.hide();
                }

                viewTypeDropDownList.hide();
                bottomBar.dismissMenus();
                pendingOperation = null;
                // Analytics records the operation only in desktop mode, and only when nothing is
                // selected.
                if (DeviceUtils.isDesktopMode() && getSelectedNodes().size() == 0) {
                    Analytics.trackOperation(getActivity(), op.getId());
                }
                switch (op.getId()) {
                    // The three select ids share one action. Select mode is entered only if
                    // selectAll actually selected something, so an empty folder stays out of it.
                    case R.id.select_all:
                    case R.id.choose2:
                    case R.id.choose1:
                        selectAll();
                        if (getSelectedNodes().size() > 0
                                && !pathNavigator
                                .isSelectMode()) {
                            pathNavigator
                                    .enterSelectMode();
                        }
                        break;
                    case R.id.forward:
                        bottomBar.showPrevious();
                        break;
                    case R.id.next:
                        bottomBar.showNext();
                        break;
                    case R.id.open:
                        openSelected();
                        break;
                    case R.id.stretch_button:
                        activity.currentFragment.toggleStretch(op.title);
                        break;
                    case R.id.rename:
                        // Before startRename, rename checks that each selected node can be
                        // modified and written (with its own message for CategoryFolder nodes) and
                        // that the current folder is a valid target.
                        checkModifyPermissions(getSelectedNodes());
                        checkPastePermissions(getSelectedNodes());
                        checkOperationTarget(pathNavigator
                                .getCurrentNode(), op);
                        startRename();
                        break;
                    case R.id.recycle:
                        // In desktop mode, recycle checks modify and write permission on every
                        // selected node except game shortcuts.
                        if (DeviceUtils.isDesktopMode()) {
                            List<FileSystemObject> selectedNodes = getSelectedNodes();
                            OperationValidator
                                    .checkAllowed(selectedNodes, 3);
                            if (selectedNodes != null && selectedNodes.size() > 0) {

                                for (final FileSystemObject node : selectedNodes) {
                                    if (!(node instanceof GameShortcutFile)) {
                                        checkModifyPermission(node);
                                        checkPastePermission(node);
                                    }
                                }
                                FileSystemObject first = getFirstSelectedNode();

                                // The first selected node decides for the whole selection: SMB
                                // nodes, game shortcuts, and nodes PathUtils marks need a
                                // confirmation dialog, and the rest are deleted without asking.
                                if (first instanceof DateFileItem
                                        || first instanceof GameShortcutFile
                                        || PathUtils.needsDeleteConfirm(first)) {
                                    new DeleteConfirmDialog(
                                            activity,
                                            selectedNodes,
                                            bottomBar)
                                            .show();
                                } else {
                                    IntentLauncher
                                            .startDeleteTask(activity,
                                                    selectedNodes);
                                    bottomBar.onDeleteStarted();
                                }
                                // Select mode is reset both when the dialog asks for confirmation
                                // and when the delete task starts at once.
                                pathNavigator.resetMode();
                            } else {
                                Toast.makeText(activity, R.string.
                                        error_please_select_something, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        // Without the phone UI, recycling deletes after confirmation
                    case R.id.delete: {
                        List<FileSystemObject> selectedNodes = getSelectedNodes();
                        OperationValidator
                                .checkAllowed(selectedNodes, 3);
                        // Unlike the desktop recycle path, this path asks through
                        // DeleteConfirmDialog every time. Afterwards focus returns to the
                        // container in non-touch mode.
                        if (selectedNodes != null && selectedNodes.size() > 0) {
                            checkOperationTarget(pathNavigator
                                    .getCurrentNode(), op);
                            new DeleteConfirmDialog(activity,
                                    selectedNodes, bottomBar)
                                    .show();
                            pathNavigator.resetMode();
                            requestFocusDelayed();
                        } else {
                            Toast.makeText(activity, R.string.
                                    error_please_select_something, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case R.id.copy:
                        // Counts the adapter's selection, not getSelectedNodes, so a previewed
                        // node with no adapter selection only produces the toast.
                        if (adapter.getSelectedCount() == 0) {
                            Toast
                                    .makeText(
                                            getActivity(),
                                            R.string.error_please_select_something,
                                            Toast.LENGTH_SHORT).show();
                            return;
                        }

                        OperationValidator.checkAllowed(getSelectedNodes(), 1);
                        // getSelectedNodes is called again for the clipboard; while a preview is
                        // shown, that is only the previewed node.
                        Clipboard.setItems(getSelectedNodes(),
                                Clipboard.ClipOperation.OP_COPY);
                        Toast.makeText(getActivity(), R.string.copy_suc, Toast.LENGTH_SHORT)
                                .show();
                        if (pathNavigator
                                .isSelectMode()) {
                            pathNavigator.exitSelectMode();
                            adapter.notifyDataSetChanged();
                            requestFocusDelayed();
                        }

                        break;
                    case R.id.paste:
                        checkOperationTarget(pathNavigator
                                .getCurrentNode(), op);
                        // The target check runs even with an empty clipboard, and resetMode runs
                        // in both branches.
                        if (Clipboard.isEmpty()) {
                            Toast.makeText(getActivity(),
                                    R.string.error_empty_clipboard,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            checkPastePermission(pathNavigator
                                    .getCurrentNode());
                            // A positive category id means only clipboard items of that category
                            // may be pasted here; otherwise checkCategoryConsistency throws.
                            if (pathNavigator
                                    .getCurrentNode().getCategoryId() > 0) {
                                checkCategoryConsistency(pathNavigator.getCurrentNode().getCategoryId());
                            }

                            if (adapter != null) {
                                adapter.clearSelection();
                            }
                            IntentLauncher
                                    .startPasteTask(
                                            getActivity(), pathNavigator.getCurrentNode());

                        }
                        pathNavigator.resetMode();
                        break;
                    case R.id.move:
                        if (adapter.getSelectedCount() == 0) {
                            Toast
                                    .makeText(
                                            activity,
                                            R.string.error_please_select_something,
                                            Toast.LENGTH_SHORT).show();
                            return;
                        }

                        OperationValidator.checkAllowed(getSelectedNodes(), 2);

                        checkOperationTarget(pathNavigator
                                .getCurrentNode(), op);

                        // Inside a SAF tree, the clipboard gets new objects built from each
                        // selected path instead of the listed node objects.
                        if (SafFile.isUnderTree(pathNavigator.getCurrentNode().getPath())) {
                            List<FileSystemObject> nodeList = new ArrayList<FileSystemObject>();
                            for (FileSystemObject node : getSelectedNodes()) {
                                nodeList.add(FileSystemObject.createFromPath(node.getPath()));
                            }
                            Clipboard.setItems(nodeList,
                                    Clipboard.ClipOperation.OP_MOVE);
                        } else {
                            Clipboard.setItems(getSelectedNodes(),
                                    Clipboard.ClipOperation.OP_MOVE);
                        }

                        Toast.makeText(activity, R.string.cut_suc, Toast.LENGTH_SHORT)
                                .show();
                        // After a cut in select mode, the navigator leaves select mode and is set
                        // to mode 2.
                        if (pathNavigator
                                .isSelectMode()) {
                            pathNavigator.exitSelectMode();
                            pathNavigator.setMode(2);
                            adapter.notifyDataSetChanged();
                            requestFocusDelayed();
                        }
                        break;
                    case R.id.exit1:
                    case R.id.exit2:
                    case R.id.exit:
                    case R.id.exit3:
                        pathNavigator
                                .resetMode();
                        requestFocusDelayed();
                        break;
                    case R.id.clean_recycle:
                        new CleanRecycleDialog(activity).showDialog();
                        pathNavigator.resetMode();
                        break;
                    case R.id.recover: {
                        List<FileSystemObject> selectedNodes = getSelectedNodes();
                        checkOperationTarget(pathNavigator
                                .getCurrentNode(), op);
                        if (selectedNodes != null && selectedNodes.size() > 0) {
                            IntentLauncher.startPathTask(activity, selectedNodes);
                            pathNavigator.resetMode();
                        } else {
                            Toast.makeText(activity, R.string.
                                    error_please_select_something, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    // Both create operations need a writable current folder and a valid target.
                    // They then hand a default name and the folder to FileTaskHelper: the folder
                    // name comes from resources, the file name is op.toString() plus .txt.
                    case R.id.new_folder:
                        checkWritePermission(pathNavigator
                                .getCurrentNode(), -1);
                        checkOperationTarget(pathNavigator
                                .getCurrentNode(), op);
                        FileTaskHelper.moveTo(activity,
                                this, activity.getString(R.string.new_folder_name),
                                pathNavigator
                                        .getCurrentNode());
                        break;
                    case R.id.new_file:
                        checkWritePermission(pathNavigator
                                .getCurrentNode(), -1);
                        checkOperationTarget(pathNavigator
                                .getCurrentNode(), op);
                        FileTaskHelper.copyTo(activity,
                                this, op.toString() + ".txt", pathNavigator
                                        .getCurrentNode());
                        break;
                    case R.id.refresh:
                        refreshNodes();
                        break;
                    case R.id.change_wallpaper:
                        IntentLauncher.setWallpaper(getActivity());
                        break;
                    case R.id.display_set:
                        IntentLauncher.openDisplaySettings((Context) getActivity());
                        break;
                    case R.id.device_info:
                        IntentLauncher.openDeviceInfoSettings(getActivity());
                        break;
                    // Properties need a non-null first selected node whose enabled flag is set;
                    // otherwise nothing is shown.
                    case R.id.property: {
                        List<FileSystemObject> data = getSelectedNodes();
                        if (data != null && data.size() > 0 &&
                                data.get(0) != null &&
                                data.get(0).enabled) {
                            new PropertyDialog(getActivity(), data, pathNavigator).showDialog();
                        }
                        break;
                    }
                    // Every selected node must be readable before the dialog opens. The dialog is
                    // kept in compressDialog so setCompressName can fill in a name later.
                    case R.id.compress: {
                        List<FileSystemObject> nodes = getSelectedNodes();
                        checkReadPermissions(nodes);
                        if (nodes != null && nodes.size() > 0) {
                            compressDialog = new CompressDialog(getActivity(),
                                    activity.getString(R.string.create_compress)
                                    , nodes);
                            compressDialog.showDialog();
                        }
                        break;
                    }
                    // Unlike compress, uncompress needs a first selected node and throws
                    // CancelException without one.
                    case R.id.uncompress:
                        checkReadPermissions(getSelectedNodes());
                        decompressDialog = new DecompressDialog(getActivity(),
                                activity.getString(R.string.create_decompress),
                                getFirstSelectedNode());
                        decompressDialog.show();
                        break;
                    case R.id.share:
                        activity.currentFragment.shareSelected();
                        break;
                    case R.id.set_wallpaper:
                        setWallpaper();
                        break;
                    case R.id.undo:
                        undo();
                        break;
                    case R.id.preview:
                        checkReadPermission(pathNavigator.getCurrentNode());
                        preview();
                        break;
                    case R.id.view_list:
                        activity.currentFragment.showListView(true, true);
                        break;
                    case R.id.view_simple_list:
                        activity.currentFragment.showSimpleListView(true, true);
                        break;
                    case R.id.view_grid:
                        activity.currentFragment.showGridView(true, true);
                        break;
                    case R.id.add_collection:
                        mainFragmentHost.addToCollection();
                        break;
                    case R.id.sort:
                        showSortDialog();
                        break;
                    case R.id.open_mode:
                        IntentLauncher.openWithChooser((Context) getActivity(), getFirstSelectedNode());
                        break;
                    case R.id.add:
                        onBackNavigate();
                        break;
                    // The cast expects a ShortcutFile; any other node throws ClassCastException,
                    // which the catch below turns into a generic alert.
                    case R.id.manage_app: {
                        FileSystemObject node = getFirstSelectedNode();
                        IntentLauncher.openAppSettings(activity, ((ShortcutFile) node).getPackageName());
                        break;
                    }
                    // Shows the properties of the current folder rather than the selection;
                    // showProperties uses this when nothing is selected.
                    case R.id.property2:
                        if (pathNavigator != null &&
                                pathNavigator.getCurrentNode() != null &&
                                pathNavigator.getCurrentNode().enabled) {
                            List<FileSystemObject> nodes2 = new ArrayList<>();
                            nodes2.add(pathNavigator.getCurrentNode());
                            new PropertyDialog(getActivity(), nodes2, pathNavigator).showDialog();
                        }
                        break;
                    case R.id.open_in_new_window: {
                        FileSystemObject node2 = getFirstSelectedNode();
                        // The node's path is parsed as a URI for the new window.
                        IntentLauncher.openMainActivityWithUri(getActivity(), Uri.parse(node2.getPath()));
                        break;
                    }
                    // removeNode passes the node's path to GameShortcutFile.addToDesktop, but only
                    // when its canAddToDesktop flag is set.
                    case R.id.add_to_desktop_shorcut:
                        removeNode(getFirstSelectedNode());
                        break;
                    case R.id.needdownload:
                        openNetworkNode();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // CancelException ends the operation silently. MessageException is shown as its own
            // alert, and CloudStoppedException opens the cloud-stopped tips dialog. Any other
            // exception becomes a generic failure alert built from it.
            if (!(e instanceof CancelException)) {
                if (e instanceof MessageException) {
                    LogUtils.showAlert(getActivity(), e);
                } else if (e instanceof CloudStoppedException) {
                    new DialogCloudStopTips(getActivity(), true).showDialog();
                } else {
                    AlertInfo info = AlertInfo.create(e,
                            activity.getString(R.string.error_option_fail),
                            3);
                    LogUtils.showAlert(getActivity(), info);
                }
            }
        }

    }

    /**
     * When the dialog completes, the adapter re-sorts its nodes.
     */
    private void showSortDialog() {
        new DialogClassicalContentSort(activity, pathNavigator.getCurrentNode(), new CompletionCallback() {
            @Override
            public void onComplete() {
                adapter.resort();
            }
        }).showDialog();
    }

    /**
     * Passes the node's path to GameShortcutFile.addToDesktop only when canAddToDesktop is set;
     * otherwise does nothing.
     */
    private void removeNode(FileSystemObject node) {
        if (node.canAddToDesktop) {
            GameShortcutFile.addToDesktop(node.getPath());
        }
    }

    /**
     * A null node counts as unreadable, so every permission check here also throws on null.
     */
    private void checkReadPermission(
            FileSystemObject node) throws Exception {
        if (node == null || !node.canRead()) {
            throw new com.melsavio.filepreview.decode.PreviewException(ResourceUtils.getString(R.string.
                    error_no_read_permission));
        }
    }

    /**
     * A null or empty list passes; otherwise the first unreadable node throws.
     */
    private void checkReadPermissions(List<FileSystemObject> nodes) throws Exception {
        if (nodes != null && nodes.size() > 0) {
            for (FileSystemObject node : nodes) {
                checkReadPermission(node);
            }
        }
    }

    /**
     * A msgid of zero or less selects the default no-write message; callers pass -1 to get it.
     */
    private void checkWritePermission(
            FileSystemObject node, int msgid) throws Exception {
        if (node == null || !node.canWrite()) {
            if (msgid <= 0) {
                msgid = R.string.error_no_write_permission;
            }
            throw new com.melsavio.filepreview.decode.PreviewException(ResourceUtils.getString(msgid));
        }
    }

    /**
     * Pasting into a CategoryFolder fails with its own message; every other node gets the default
     * write check.
     */
    private void checkPastePermission(
            FileSystemObject node) throws Exception {
        int msgId = -1;
        if (node instanceof CategoryFolder) {
            msgId = R.string.error_category_can_not_paste;
        }

        checkWritePermission(node, msgId);
    }

    /**
     * Only the node is validated; op is not used by the check.
     */
    private void checkOperationTarget(
            FileSystemObject node, NavEntry op) throws Exception {
        OperationValidator.checkTarget(node);
    }

    private void checkPastePermissions(
            List<FileSystemObject> nodes) throws Exception {
        if (nodes != null && nodes.size() > 0) {
            for (FileSystemObject node : nodes) {
                checkPastePermission(node);
            }
        }
    }

    /**
     * Tests canWrite just like checkWritePermission, but reports the modify message instead.
     */
    private void checkModifyPermission(
            FileSystemObject node) throws Exception {
        if (node == null || !node.canWrite()) {
            throw new com.melsavio.filepreview.decode.PreviewException(ResourceUtils.getString(R.string.
                    error_no_modify_permission));
        }
    }

    private void checkModifyPermissions(
            List<FileSystemObject> nodes) throws Exception {
        if (nodes != null && nodes.size() > 0) {
            for (FileSystemObject node : nodes) {
                checkModifyPermission(node);
            }
        }
    }

    private void checkCategoryConsistency(final int code) throws Exception {
        if (!isCategoryConsistent(code)) {
            throw new com.melsavio.filepreview.decode.PreviewException(
                    activity.getString(R.string.
                                    error_category_inconsistency,
                            FileScanner.categoryName(code)));
        }
    }

    /**
     * An empty clipboard is consistent with any code. Otherwise the first item whose categoryCode
     * differs from code returns false, so one item of another category is enough to refuse.
     */
    private boolean isCategoryConsistent(final int code) {
        for (FileSystemObject node : Clipboard.getItems()) {
            if (FileScanner.categoryCode(node.getSortType()) != code) {
                return false;
            }
        }
        return true;
    }

    /**
     * Used by the menu rules: a folder that is not writable refuses paste, and an AlbumFile also
     * needs every clipboard item to be in its category.
     */
    private boolean canPasteHere() {
        if (!pathNavigator.getCurrentNode().canWrite()) {
            return false;
        }

        if (pathNavigator.getCurrentNode() instanceof AlbumFile) {
            return isCategoryConsistent(pathNavigator.getCurrentNode().getCategoryId());
        }
        return true;

    }

    /**
     * DateFileItem nodes are refused with a toast, and image nodes are streamed into
     * WallpaperManager. The stream is closed in finally whether setStream succeeded or threw.
     */
    private void setWallpaper() {
        InputStream in = null;
        try {
            FileSystemObject node = getFirstSelectedNode();
            if (node instanceof DateFileItem) {
                Toast.makeText(activity, R.string.smb_set_wallpaper_failed, Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // getSelectedNodes().get(0) follows the same preview rule as getFirstSelectedNode, so
            // it is the same node that was just tested.
            if (PathUtils
                    .isImage(node)) {
                in = getSelectedNodes().get(0).openInputStream();
                WallpaperManager.getInstance(getActivity()).setStream(in);
                Toast.makeText(getActivity(), R.string.set_wallpaper_suc, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.error_set_wallpaper_fail, Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlertInfo info = AlertInfo.create(e,
                    activity.getString(R.string.error_set_wallpaper_fail),
                    3);
            LogUtils.showAlert(getActivity(), info);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The selection is cleared first; any view other than the four column headers only clears
        // the selection.
        adapter.clearSelection();
        switch (v.getId()) {
            case R.id.name:
                adapter.sortBy(SortPrefs.SortColumn.NAME);
                break;
            case R.id.date:
                adapter.sortBy(SortPrefs.SortColumn.DATE);
                break;
            case R.id.size:
                adapter.sortBy(SortPrefs.SortColumn.SIZE);
                break;
            case R.id.type:
                adapter.sortBy(SortPrefs.SortColumn.TYPE);
                break;
        }
    }

    @Override
    public void onSortChanged(SortPrefs.SortColumn nextSort, SortPrefs.SortOrder nextOrder) {
        int resId = (nextOrder == SortPrefs.SortOrder.ASCENDING) ? R.drawable.up
                : R.drawable.down;
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
        // minimum size first. The one arrow drawable is put on the active column only.
        Drawable bm = activity.getResources().getDrawable(resId);
        bm.setBounds(0, 0, bm.getMinimumWidth(), bm.getMinimumHeight());
        for (SortPrefs.SortColumn key : sortColumnViews.keySet()) {
            if (nextSort == key) {
                sortColumnViews.get(key).setCompoundDrawables(null, null, bm,
                        null);
            } else {
                sortColumnViews.get(key).setCompoundDrawables(null, null, null,
                        null);
            }

        }
    }

    @Override
    public void copySelected() {
        // The shortcut methods first record the SMB recent entry and then call onOperation only
        // when there is something to act on: a selection for copy and cut, a filled clipboard for
        // paste.
        releaseSmbSession();
        if (adapter.getSelectedCount() != 0) {
            onOperation(new NavEntry(R.id.copy, 0));
        }
    }

    @Override
    public void cutSelected() {
        releaseSmbSession();
        if (adapter.getSelectedCount() != 0) {
            onOperation(new NavEntry(R.id.move, 0));
        }
    }

    @Override
    public void pasteClipboard() {
        releaseSmbSession();
        if (!Clipboard.isEmpty()) {
            onOperation(new NavEntry(R.id.paste, 0));
        }
    }

    @Override
    public void selectAll() {
        releaseSmbSession();
        adapter.selectAll();
        adapter.notifyDataSetChanged();

    }

    @Override
    public void deleteSelected(boolean includePinned) {
        releaseSmbSession();
        if (adapter.getSelectedCount() != 0) {
            if (includePinned) {
                onOperation(new NavEntry(R.id.delete, 0));
            } else {
                onOperation(new NavEntry(R.id.recycle, 0));
            }
        }
    }

    @Override
    public void onSelectionRect(int fromLeft, int fromTop, int fromRight,
                                int fromBottom, List<Integer> indexList) {
        // When the detail header is visible, the frame is moved down by the header's height: a 40
        // px header turns top 10 and bottom 90 into 50 and 130. The positions in indexList are
        // selected even without a bottomBar.
        if (bottomBar != null) {
            if ((this instanceof DetailListFragment)
                    && ((DetailListFragment) this).headerView.getVisibility() == View.VISIBLE) {
                int extraHeight = ((DetailListFragment) this).headerView.getHeight();
                fromTop += extraHeight;
                fromBottom += extraHeight;
            }

            bottomBar.getSelectionFrame()
                    .setRect(fromLeft, fromTop, fromRight, fromBottom);
        }
        adapter.selectPositions(indexList);
        refreshSmbMenu();
    }

    @Override
    public void onRubberBandStart() {
        mainFragmentHost.startRubberBand();
    }

    @Override
    public void onRubberBandEnd() {
        mainFragmentHost.stopRubberBand();
    }

    @Override
    public void clearSelectionRect() {
        // Setting -1 on every side of the frame clears the selection rectangle.
        if (bottomBar != null) {
            bottomBar.getSelectionFrame()
                    .setRect(-1, -1, -1, -1);
        }
    }

    @Override
    public void reloadStorage() {
        StoragePaths.reload(getContext());
        pathNavigator.navigateTo(pathNavigator.getCurrentNode(), false);
    }

    // Type-ahead: jumps to the next node whose name starts with the typed text
    @Override
    public void onKeyEvent(KeyEvent event) {
        // Search fragments skip type-ahead. A key equal to the whole one-letter prefix is not
        // appended, so pressing the same letter again searches that letter afresh from the current
        // selection instead of building a doubled prefix.
        if (!(this instanceof SearchFragment)) {
            if (typedText.length() != 1 ||
                    !typedText.toString().equals(String.valueOf((char) event.getUnicodeChar()))) {
                typedText = typedText.append((char) event.getUnicodeChar());
            }

            // The cast expects getSelectedPositions to return a TreeSet. pollFirst takes the
            // lowest selected position as the search start and removes it from that set.
            TreeSet<Integer> indexList = (TreeSet<Integer>) getSelectedPositions();
            int startIndex;
            if (indexList.size() != 0) {
                startIndex = indexList.pollFirst();
            } else {
                startIndex = -1;
            }

            if (searchTask != null) {
                if (!searchTask.isCancelled()) {
                    searchTask.cancel(true);
                }
                searchTask = null;
            }

            // The size is read after pollFirst, so a single selection leaves the set empty and the
            // search starts there, unless it is the last node. No selection (start -1), several
            // selections, or a start on the last node all search from -1. With 10 nodes and only
            // position 3 selected, it searches from 3; with only 9 selected, from -1.
            if (indexList.size() < 1 && startIndex != getNodeCount() - 1) {
                searchTask = new SearchTask(getContainer(), this, typedText.toString(), getNodes(), startIndex, true);
            } else {
                searchTask = new SearchTask(getContainer(), this, typedText.toString(), getNodes(), -1, true);
            }


            if (!searchTask.isCancelled()) {
                searchTask.execute();
            }

            // The prefix expires one second after the last key. The first key after a pause posts
            // clearSearchRunnable, and each key within a second moves that deadline, so quick
            // typing builds a longer prefix while a pause starts a new one.
            if (lastTypeTime == 0 ||
                    System.currentTimeMillis() - lastTypeTime > 1000) {
                lastTypeTime = System.currentTimeMillis();
                handler.postDelayed(clearSearchRunnable, 1000);
            } else if (System.currentTimeMillis() - lastTypeTime < 1000) {
                lastTypeTime = System.currentTimeMillis();
                handler.removeCallbacks(clearSearchRunnable);
                handler.postDelayed(clearSearchRunnable, 1000);
            }

        }

    }

    @Override
    public void saveSelection() {
        if (bottomBar != null) {
            // Copies the live selection into savedPositions, which getAnchorPosition reads while a
            // search result is shown.
            bottomBar.savedPositions.clear();
            bottomBar.savedPositions.addAll(bottomBar.selectedPositions);
        }
    }

    @Override
    public int getAnchorPosition() {
        // For search results, returns the first position of the saved set in iteration order;
        // otherwise the first of the current selection. Returns -1 when that set is null or empty.
        if (pathNavigator != null &&
                pathNavigator.isSearchResult()) {
            if (null != bottomBar.savedPositions && bottomBar.savedPositions.size() > 0)
                return bottomBar.savedPositions.iterator().next();
            else
                return -1;

        } else {
            if (null != bottomBar.selectedPositions && bottomBar.selectedPositions.size() > 0) {
                return bottomBar.selectedPositions.iterator().next();
            } else {
                return -1;
            }
        }
    }


    @Override
    public void renameFile(final FileSystemObject node, final String name) {
        // The edit state ends before any check, so the inline editor closes whatever the outcome.
        // Each rejected name broadcasts refreshPathSelect for the node and returns; each accepted
        // name ends in new UndoRename(...).undo(getActivity()).
        adapter.resetEditState();
        adapter.finishRename();
        requestFocusDelayed();
        if (node.getName().equals(name)) {
            BroadcastHelper.refreshPathSelect(pathNavigator.getCurrentNode().getUrl(), false, node.getUrl());
            return;
        }

        // '/' and every character in illegalChars are refused; a name such as a:b.txt fails here.
        if (name.contains("/") || containsIllegalChar(name)) {
            BroadcastHelper.refreshPathSelect(pathNavigator.getCurrentNode().getUrl(), false, node.getUrl());
            AlertInfo info = new AlertInfo(this.activity.
                    getString(R.
                            string.
                            error_newname_contain_illegal_char),
                    this.activity.
                            getString(R.
                                    string.
                                    error_rename_fail),
                    3);
            LogUtils.showAlert(getActivity(), info);
            return;
        }

        // Names made only of whitespace, such as three spaces, become empty once every \s is
        // removed and are refused.
        if (TextUtils.isEmpty(name.replaceAll("\\s", ""))) {
            BroadcastHelper.refreshPathSelect(pathNavigator.getCurrentNode().getUrl(), false, node.getUrl());
            AlertInfo info = new AlertInfo(this.activity.
                    getString(R.
                            string.
                            error_cannot_rename_empty_name),
                    this.activity.
                            getString(R.
                                    string.
                                    error_rename_fail),
                    3);
            LogUtils.showAlert(getActivity(), info);
            return;
        }
        // For files, the extension decides. The same extension ignoring case (a.TXT to b.txt)
        // renames directly, and no extension on either side (README to NOTES) also renames
        // directly. Any other change (a.txt to a.md, or a.txt to a) first asks through
        // MessageDialog. Folders skip this check.
        if (!node.isDirectory() && !TextUtils.isEmpty(name)) {
            String ext1 = PathUtils.getExtension(node.getName());
            String ext2 = PathUtils.getExtension(name);
            if (TextUtils.isEmpty(ext1) || TextUtils.isEmpty(ext2)
                    || !ext1.equalsIgnoreCase(ext2)) {
                if (TextUtils.isEmpty(ext1) && TextUtils.isEmpty(ext2)) {
                    new UndoRename(node,
                            name, pathNavigator, false).undo(getActivity());
                } else {
                    // The cast requires the host activity to be a MainActivity.
                    new MessageDialog(
                            (MainActivity) getActivity(),
                            this.activity.
                                    getString(R.
                                            string.
                                            rename_for_ext_change_confirm),
                            new CompletionCallback() {

                                @Override
                                public void onComplete() {
                                    new UndoRename(node,
                                            name, pathNavigator, false).undo(getActivity());

                                }
                            }, null).showDialog();
                }

                return;
            }
        }
        new UndoRename(
                node,
                name, pathNavigator, false).undo(getActivity());
    }

    private boolean containsIllegalChar(String s) {
        boolean containsIllegalChar = false;
        char[] value = s.toCharArray();
        for (char c : value) {
            if (illegalChars.contains(String.valueOf(c))) {
                containsIllegalChar = true;
                break;
            }
        }
        return containsIllegalChar;
    }


    @Override
    public void toggleChecked(FileSystemObject fileSystemObject) {
        // Inserts the node at the top, so position 0 is the new node when it is then selected, put
        // into rename and scrolled to. ListFragment subclasses other than the desktop grid are
        // told that a node was inserted.
        adapter.addNode(fileSystemObject, true);
        if (this instanceof ListFragment &&
                !(this instanceof DesktopGridFragment)) {
            ((ListFragment) this).onNodeInserted();
        }
        adapter.selectPosition(0);
        adapter.startRename(0);
        adapter.scrollToPosition(0);
        adapter.notifyDataSetChanged();
    }

    /**
     * With no selection, the CancelException is only logged and no alert appears. Game shortcuts
     * and nodes whose canRename is false get an alert; otherwise rename starts at the adapter's
     * current position.
     */
    public void startRename() {
        FileSystemObject node = null;
        try {
            node = getFirstSelectedNode();
        } catch (Exception e) {
            LogUtils.logException(e);
            return;
        }
        if (node != null && node.canRename()
                && !(node instanceof GameShortcutFile)) {
            adapter.startRename(adapter.getCurrentPosition());
            adapter.notifyDataSetChanged();
        } else {
            AlertInfo info = new AlertInfo("",
                    activity.getString(R.string.error_node_cant_rename), 3);
            LogUtils.showAlert(getActivity(), info);
        }
    }

    /**
     * Both setters only reach a dialog opened earlier by compress or uncompress; before that they
     * do nothing.
     */
    public void setCompressName(String name) {
        if (compressDialog != null)
            compressDialog.setName(name);
    }

    public void setDecompressName(String name) {
        if (decompressDialog != null)
            decompressDialog.setPath(name);
    }

    @Override
    public void resetRenameDelay() {
        canStartRename = true;
    }

    @Override
    public void onEnterPressed() {
        // In select or pick mode, Enter toggles the current item; otherwise it opens the
        // selection.
        if (pathNavigator.isSelectMode() ||
                pathNavigator.isPickMode()) {
            adapter.toggleCurrent();
        } else {
            onOperation(new NavEntry(R.id.open, 0));
        }
    }

    public void requestFocusDelayed() {
        // Acts only in non-touch mode, such as keyboard navigation, and requests focus after a 300
        // ms delay.
        if (container != null && !container.isInTouchMode()) {
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    container.requestFocus();
                }
            }, 300);
        }
    }

    @Override
    public void onFilesDropped(String[] paths, String target, int mode) {
        // Dropped paths, the target and the drop mode go to a multi-paste task; the cast requires
        // a MainActivity host.
        IntentLauncher.startMultiPasteTask((MainActivity) getActivity(), paths, target, mode, false);
    }

    @Override
    public boolean isItemDraggable(int position) {
        return adapter.isDraggable(position);
    }

    @Override
    public void startNodeDrag(int position, boolean copy, int x, int y, View view) {
        FileSystemObject item = (FileSystemObject) adapter.getItem(position);
        // Only draggable items start a drag. The clip holds the dragged node's path first,
        // followed by every other selected path when the dragged node is part of the selection.
        // With 2, 5 and 7 selected, dragging 5 carries 5 and then 2 and 7 in set order, and the
        // shadow shows a count of 3. Dragging an unselected item carries only its own path.
        if (item != null && item.draggable) {
            ClipData.Item clipItem = new ClipData.Item(item.getPath());
            ClipData data = new ClipData("FILEMANAGER_DRAG_NODE_ITEM", new String[]{"text/plain"}, clipItem);
            Set<Integer> positions = adapter.getSelectedPositions();
            if (positions.contains(position)) {
                for (Integer selected : positions) {
                    int index = selected;
                    if (index != position && adapter.getItem(index) != null) {
                        data.addItem(new ClipData.Item(((FileSystemObject) adapter.getItem(index)).getPath()));
                    }
                }
            }
            this.dragSourceX = x;
            dragSourceY = y;
            NodeDragShadow shadow = new NodeDragShadow(getActivity(), item,
                    data.getItemCount(), container, x, y, view, this instanceof DesktopGridFragment);
            // The static drag flags and source path in StoragePaths are set afresh for each drag,
            // so the copy and drop pointer methods start from this drag's values.
            if (copy) {
                StoragePaths.dragCopy = true;
            } else {
                StoragePaths.dragCopy = false;
            }
            StoragePaths.dropAccepted = false;
            StoragePaths.dragSourcePath = item.getPath();
            System.out.println("View.DRAG_FLAG_GLOBAL = 256");
            // DRAG_FLAG_GLOBAL, which lets the drag leave this window, is used only on API levels
            // above 23.
            container.startDrag(data, shadow, new Object(),
                    Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? View.DRAG_FLAG_GLOBAL : 1);
        }
    }

    @Override
    public void showCopyPointer() {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pointer_arrowadd);
        NodeDragShadow.setPointerIcon(getActivity(), bitmap);
        StoragePaths.dragCopy = true;
    }

    @Override
    public void hideCopyPointer() {
        if (!StoragePaths.dropAccepted) {
            NodeDragShadow.setPointerType(getActivity(), 0);
        }
        StoragePaths.dragCopy = false;
    }

    @Override
    public boolean isPositionSelected(int position) {
        boolean selected = false;
        if (adapter != null) {
            Set<Integer> positions = adapter.getSelectedPositions();
            if (positions != null && positions.contains(position)) {
                selected = true;
            }
        }
        return selected;
    }

    @Override
    public boolean isDirectoryAt(int position) {
        boolean directory;
        if (adapter == null) {
            directory = false;
        } else {
            FileSystemObject item = (FileSystemObject) adapter.getItem(position);
            directory = item == null ? false : item.isDirectory();
        }
        return directory;
    }

    /**
     * A lone ProxyFolder placeholder counts as zero nodes. So does a missing adapter.
     */
    public int getNodeCount() {
        return adapter != null && (adapter.getCount() != 1 || !(adapter.getItem(0) instanceof ProxyFolder))
                ? adapter.getCount() : 0;
    }

    @Override
    public void deleteFiles(String[] paths) {
        IntentLauncher.startRecycle(getActivity(), paths);
    }

    @Override
    public void onOperationFinished() {
        busy = false;
    }

    @Override
    public boolean isOperationRunning() {
        return busy;
    }

    @Override
    public void onOperationStarted() {
        busy = true;
        if (dropDownList != null) {
            dropDownList.hide();
        }
        if (activity.currentFragment != null &&
                activity.currentFragment.toolBar != null) {
            activity.currentFragment.toolBar.setActive(false);
        }
        pathNavigator.resetMode();
    }

    @Override
    public void preview() {
        if (DeviceUtils.usePreviewActivity()) {
            if (bottomBar.canOpenPreview()) {
                IntentLauncher.openPreviewActivity(getActivity());
            }
        } else {
            if (bottomBar.isPreviewShown()) {
                bottomBar.hidePreview();
            } else {
                container.requestFocus();
                if (adapter.getSelectedCount() == 0) {
                    Toast.makeText(getActivity(),
                            R.string.error_please_select_something,
                            Toast.LENGTH_SHORT).show();
                } else {
                    bottomBar.showPreview(taskHandler);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // DetailListFragment updates its columns. The inline preview is laid out again except in
        // FragmentSmbRoot, and popups are dismissed before the superclass call.
        isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (this instanceof DetailListFragment) {
            ((DetailListFragment) this).updateColumns();
        }

        if (!(this instanceof FragmentSmbRoot) &&
                bottomBar != null && bottomBar.isPreviewShown()) {
            bottomBar.relayoutPreview();
        }

        dismissPopups();

        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void setChecked(FileSystemObject node, boolean checked) {
        // Only DateFileItem hosts react, by showing their name and IP as a message; the checked
        // argument is not used.
        if (node instanceof DateFileItem && ((DateFileItem) node).isHost()) {
            activity.currentFragment.showMessage(node.getName() + " IP:" + ((DateFileItem) node).getIp());
        }
    }

    @Override
    public void undo() {
        // Pops one entry, so each call undoes at most one action; an empty stack does nothing.
        UndoManager.Undoable undoable = UndoManager.pop();
        if (undoable != null) {
            try {
                undoable.undo(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
                AlertInfo info = AlertInfo.create(e,
                        activity.getString(R.string.error_option_fail),
                        3);
                LogUtils.showAlert(getActivity(), info);
            }
        }
    }

    public void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    public void resetSelection() {
        if (adapter != null) {
            adapter.resetSelection();
            adapter.notifyDataSetChanged();
        }
    }

    public void resetAdapterState() {
        if (adapter != null) {
            adapter.resetEditState();
        }
    }

    @Override
    public void showDropPointer() {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pointer_arrowadd);
        NodeDragShadow.setPointerIcon(getActivity(), bitmap);
        StoragePaths.dropAccepted = true;
    }

    @Override
    public void hideDropPointer() {
        if (!StoragePaths.dragCopy) {
            NodeDragShadow.setPointerType(getActivity(), 0);
        }
        StoragePaths.dropAccepted = false;
    }

    @Override
    public boolean isEmpty() {
        return adapter != null ? adapter.isEmpty() : true;
    }

    @Override
    public void notifyDataChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void renameSelected() {
        releaseSmbSession();
        onOperation(new NavEntry(R.id.rename, 0));
    }

    @Override
    public void recycleSelected() {
        if (adapter.getSelectedCount() != 0) {
            onOperation(new NavEntry(R.id.recycle, 0));
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped 300 ms later whatever the reload does.
        refreshNodes();
        if (swipeRefreshLayout != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 300);
        }

    }

    @Override
    public void setRefreshEnabled(boolean isEnable) {
        // Ignored when swipe refresh isn't allowed, so it cannot re-enable a layout that
        // onActivityCreated disabled.
        if (swipeRefreshLayout != null && isSwipeRefreshAllowed()) {
            swipeRefreshLayout.setEnabled(isEnable);
        }

    }

    @Override
    public void refreshNodes() {
        // Scan roots start a FileScanner scan and return without a reload; network-neighbour nodes
        // rescan and then reload; any other node just reloads. setRefreshing(true) is paired with
        // a call to setRefreshing(false) 100 ms later.
        if (pathNavigator != null &&
                pathNavigator.getCurrentNode() != null) {
            setRefreshing(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(false);
                }
            }, 100);
            FileSystemObject node = pathNavigator.getCurrentNode();

            if (node instanceof NetNeighborItem) {
                pathNavigator.rescanNeighbors();
            } else if (node.isScanRoot()) {
                FileScanner.getInstance().startScan();
                return;
            }

            pathNavigator.reload(pathNavigator.getCurrentNode());
        }

    }

    public ViewGroup getContainer() {
        return container;
    }

    public boolean isOperationEnabled() {
        return operationEnabled;
    }

    public void setOperationEnabled(boolean operationEnabled) {
        this.operationEnabled = operationEnabled;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    protected boolean isSwipeRefreshAllowed() {
        // Swipe refresh is off in desktop mode and when the preview activity is in use.
        return !(DeviceUtils.usePreviewActivity() || DeviceUtils.isDesktopMode());
    }

    protected void dismissPopups() {
        if (null != dropDownList) {
            dropDownList.hide();
        }
    }

    /**
     * Empty in this class, so the calls from refreshNodes have no effect unless a subclass
     * overrides it.
     */
    protected void setRefreshing(boolean refreshing) {

    }

    public NavEntry getPendingOperation() {
        return pendingOperation;
    }

    private void refreshSmbMenu() {
        // Asks the current fragment to refresh its SMB actions only inside a fixed-order
        // DateFileItem folder, and only when 0 or 2 nodes are selected.
        if (activity.currentFragment.getCurrentNode() instanceof DateFileItem &&
                ((DateFileItem) activity.currentFragment.getCurrentNode()).isFixedOrder() &&
                (adapter.getSelectedCount() == 0
                        || adapter.getSelectedCount() == 2)) {
            activity.currentFragment.refreshSmbActions();

        }
    }

    @Override
    public void showProperties() {
        // With nothing selected, shows the current folder's properties (property2); otherwise
        // shows the selection's properties.
        if (adapter.getSelectedCount() == 0) {
            onOperation(new NavEntry(R.id.property2, 0));
        } else {
            onOperation(new NavEntry(R.id.property, 0));
        }
    }

    @Override
    public void a(View v, com.f.a.e_2 item) {
        // An operation is built only when item.d() returns true. It uses item.c() as its id and,
        // for com.f.a.d_2 items, b() as its text; other items get an empty text.
        if (item.d()) {
            String desc = item instanceof com.f.a.d_2 ?
                    ((com.f.a.d_2) item).b() : "";
            onOperation(new NavEntry(item.c(), desc));
        }
    }

    @Override
    public synchronized Menu getMenu() {
        // Picks a menu resource. Inside the recycle directory, it is the recycle-bin menu. With no
        // selection, it is the current folder's own view type if set, else the desktop or normal
        // folder menu. With a selection, it is the selection's menu id, else
        // normal_select_nodes_menu. Each item then goes through prepareMenuItem, and items in
        // option_group get a REQUEST_HORIZONTAL_ACTION intent.
        int menuId = -1;
        if (isInRecycleBin()) {
            menuId = R.menu.recyclebin_menu;
        } else if (adapter.getSelectedCount() == 0) {
            FileSystemObject parent = pathNavigator.getCurrentNode();
            menuId = getNodeMenuId(parent);
            if (menuId < 0) {
                if (parent instanceof DefaultAppFolder) {
                    menuId = R.menu.desktop_menu;
                } else {
                    menuId = R.menu.normal_dir_menu;
                }
            }
        } else {
            menuId = getSelectionMenuId(getSelectedNodes());
            if (menuId < 0) {
                menuId = R.menu.normal_select_nodes_menu;
            }
        }

        Menu menu = null;
        if (menuId > 0) {
            menu = com.f.a.f_2.a_2.a(
                    activity, menuId);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                prepareMenuItem(item, menuId);

                Intent intent = new Intent("REQUEST_HORIZONTAL_ACTION");

                if (item.getGroupId() == R.id.option_group) {
                    item.setIntent(intent);
                }
            }
        }
        return menu;
    }

    public void prepareMenuItem(MenuItem item, int menuId) {
        // Visibility and enabled state come from the two rule methods. The undo item also takes
        // the title of the last undoable action when there is one.
        int id = item.getItemId();
        item.setVisible(isMenuItemVisible(id, menuId));
        item.setEnabled(isMenuItemEnabled(id, menuId));

        switch (item.getItemId()) {
            case R.id.undo:
                if (!UndoManager.isEmpty()) {
                    item.setTitle(UndoManager.getLastTitleRes());
                }
                break;
        }
    }

    public boolean isSingleOperationAllowed(int id) {
        // Visibility rules for the selection menu. They read the first selected node, so they need
        // a non-empty selection; getMenu uses that menu only when something is selected. A single
        // selected folder counts as isSpecialMedia.
        boolean supported = true;
        boolean single = adapter.getSelectedCount() == 1;
        FileSystemObject node = adapter.getSelectedNodes().get(0);
        boolean isSpecialMedia = single && node.isDirectory();

        // recycle and open show only in desktop mode, new_folder and delete only outside it.
        // open_in_new_window and add_to_desktop_shorcut need desktop mode plus a special-media
        // selection, while open_mode needs desktop mode and is hidden for special media and inside
        // DateFileItem folders.
        switch (id) {
            case R.id.recycle:
                supported = DeviceUtils.isDesktopMode();
                break;
            case R.id.new_folder:
                if (DeviceUtils.isDesktopMode()) {
                    supported = false;
                }
                break;
            case R.id.open:
                supported = DeviceUtils.isDesktopMode();
                break;
            case R.id.delete:
                if (DeviceUtils.isDesktopMode()) {
                    supported = false;
                }
                break;
            case R.id.set_wallpaper:
                // set_wallpaper is hidden on the device channels that ChannelHelper reports here.
                if (ChannelHelper.isLenovo() || ChannelHelper.isLenovoNoCTA()) {
                    supported = false;
                }
                break;
            case R.id.undo:
                if (this instanceof DesktopGridFragment) {
                    supported = false;
                }
                break;
            case R.id.open_mode:
                if (!DeviceUtils.isDesktopMode() ||
                        (DeviceUtils.isDesktopMode() &&
                                (isSpecialMedia || (pathNavigator.getCurrentNode() instanceof DateFileItem)))) {
                    supported = false;
                }
                break;
            case R.id.open_in_new_window:
                if (!DeviceUtils.isDesktopMode() || !isSpecialMedia) {
                    supported = false;
                }
                break;
            case R.id.add_to_desktop_shorcut:
                if (!DeviceUtils.isDesktopMode() || !isSpecialMedia) {
                    supported = false;
                }
                break;
            default:
                break;
        }
        return supported;
    }


    public boolean isMultiOperationAllowed(int id) {
        // Enabled rules for the selection menu; like the visibility rules, they need at least one
        // selected node. Rename, for example, is enabled only for exactly one node that passes the
        // delete check and can be renamed, and move and recycle share the cut check.
        boolean supported = true;
        boolean single = adapter.getSelectedCount() == 1;
        FileSystemObject node = adapter.getSelectedNodes().get(0);
        switch (id) {
            case R.id.copy:
                supported = canCopySelected();
                break;
            case R.id.move:
            case R.id.recycle:
                supported = canCutSelected();
                break;
            case R.id.paste:
                if (Clipboard.isEmpty() || !canPasteHere()) {
                    supported = false;
                }
                break;
            case R.id.new_folder:
                supported = pathNavigator.getCurrentNode().canWrite();
                break;
            case R.id.rename:
                supported = single && canDeleteSelected() && node.canRename() ? true : false;
                break;
            case R.id.delete:
                supported = canDeleteSelected();
                break;
            case R.id.share:
                supported = canShareSelected();
                break;
            case R.id.compress:
                supported = canCompressSelected();
                break;
            case R.id.uncompress:
                supported = canUncompressSelected();
                break;
            case R.id.set_wallpaper:
                supported = canSetWallpaperSelected() && single;
                break;
            case R.id.undo:
                if (UndoManager.isEmpty()) {
                    supported = false;
                }
                break;
            case R.id.open_mode:
                supported = single && !node.isDirectory() ? true : false;
                break;
            case R.id.add_to_desktop_shorcut:
                supported = node.canAddToDesktop;
                break;
            default:
                break;
        }

        return supported;
    }

    public boolean isMenuItemVisible(int id, int menuId) {
        // Only normal_select_nodes_menu is filtered; every item of every other menu stays visible.
        if (menuId == R.menu.normal_select_nodes_menu) {
            return isSingleOperationAllowed(id);
        } else {
            return true;
        }
    }

    public boolean isMenuItemEnabled(int id, int menuId) {
        // Other menus use the per-id rules below. manage_app reads the first selected node, and a
        // ShortcutFile with non-zero flags disables it.
        if (menuId == R.menu.normal_select_nodes_menu) {
            return isMultiOperationAllowed(id);
        } else {
            boolean enabled = true;
            switch (id) {
                case R.id.manage_app:
                    enabled = !(getSelectedNodes().get(0) instanceof ShortcutFile) ||
                            ((ShortcutFile) getSelectedNodes().get(0)).getFlags() == 0;
                    break;
                case R.id.paste:
                    if (Clipboard.isEmpty() || !canPasteHere()) {
                        enabled = false;
                    }
                    break;
                case R.id.move:
                case R.id.recover:
                case R.id.delete:
                    enabled = !(adapter.getSelectedCount() == 0);
                    break;
                case R.id.new_folder:
                case R.id.new_file:
                    enabled = isCanCreateHere() && !isCategoryFolder();
                    break;
                case R.id.clean_recycle:
                    enabled = PathUtils.hasRecycledFiles();
                    break;
                case R.id.select_all:
                    enabled = isEmpty() ? false : true;
                    break;
                case R.id.undo:
                    if (UndoManager.isEmpty()) {
                        enabled = false;
                    }
                    break;
                case R.id.add_collection:
                    enabled = canAddToCollection();
                    break;
                case R.id.property2:
                    enabled = canShowProperties();
                    break;
                case R.id.sort:
                    // Sorting is disabled in proxy category folders, fixed-order DateFileItem
                    // folders, network-neighbour listings and CategoryFolder nodes whose category
                    // id is 1.
                    if (pathNavigator.getCurrentNode() instanceof ProxyCategoryFolder ||
                            pathNavigator.getCurrentNode() instanceof DateFileItem && ((DateFileItem) pathNavigator.getCurrentNode()).isFixedOrder() ||
                            pathNavigator.getCurrentNode() instanceof NetNeighborItem ||
                            pathNavigator.getCurrentNode() instanceof CategoryFolder &&
                                    pathNavigator.getCurrentNode().getCategoryId() == 1) {
                        enabled = false;
                    }
                    break;
                default:
                    break;
            }
            return enabled;
        }

    }

    public boolean isInRecycleBin() {
        // The separator is appended so that the recycle directory itself matches as well as
        // anything inside it, provided RecycleDir ends with a separator.
        return (pathNavigator.getCurrentNode().getPath() + File.separator)
                .startsWith(StoragePaths.RecycleDir);
    }

    public int getNodeMenuId(FileSystemObject parent) {
        // A node's view type doubles as its menu resource id, and -1 means it has none.
        if (null != parent && parent.getViewType() != -1) {
            return parent.getViewType();
        }
        return -1;
    }

    public int getSelectionMenuId(List<FileSystemObject> nodes) {
        // One node with a view type uses that type. Two or more nodes where any has one use
        // multi_items_include_sepcial. Anything else, an empty list included, returns -1, which
        // sends getMenu to the default menu.
        if (nodes.size() == 1 && nodes.get(0).getViewType() != -1) {
            return nodes.get(0).getViewType();
        }
        if (nodes.size() > 1) {
            for (FileSystemObject node : nodes) {
                if (node.getViewType() != -1) {
                    return R.menu.multi_items_include_sepcial;
                }

            }

        }
        return -1;
    }

    public boolean isCanCreateHere() {
        FileSystemObject parent = pathNavigator.getCurrentNode();
        return parent != null && parent.canWrite();
    }

    public boolean isCategoryFolder() {
        // Tests for AlbumFile, the same type for which canPasteHere checks category consistency.
        return pathNavigator.getCurrentNode() instanceof AlbumFile;
    }


    public boolean canAddToCollection() {
        FileSystemObject node = pathNavigator.getCurrentNode();
        // Disabled inside the collection view and for IdentifiedFile folders.
        return !pathNavigator.isCollectionView() &&
                !(node instanceof IdentifiedFile);
    }

    public boolean canShowProperties() {
        FileSystemObject node = pathNavigator.getCurrentNode();
        return node != null && node.isOpenable();
    }

    public void releaseSmbSession() {
        // Records a DateFileItem current folder in SmbRecentManager's recents and does nothing
        // elsewhere. The copy, cut, paste, select-all, delete and rename shortcuts call it first.
        if (pathNavigator.getCurrentNode() instanceof DateFileItem) {
            SmbRecentManager.getInstance(getContext()).addRecent((DateFileItem) pathNavigator.getCurrentNode());
        }
    }

    public void setToolbarHost(ToolbarHost toolbarHost) {
        this.toolbarHost = toolbarHost;
    }

    public void refreshToolbar() {
        // Skipped while the activity's inner fragment is a FragmentNavigation. The toolbar host is
        // fetched from MainActivity the first time it is needed and then kept.
        if (activity.currentFragment.currentFragment == null
                || !(activity.currentFragment.currentFragment instanceof FragmentNavigation)) {
            if (toolbarHost == null && activity instanceof MainActivity) {
                toolbarHost = ((MainActivity) activity).getToolbarHost();
            }
            if (toolbarHost != null) {
                toolbarHost.setSummary(PathUtils
                        .getSummary(getNodes(), pathNavigator.getCurrentNode()));
            }
        }
    }



    // ------------------------------------------------------------------ the names callers use

    @Override
    public boolean isMultiSelect() {
        return isInSelectionMode();
    }

    @Override
    public void clearAll() {
        clearSelection();
    }

    /**
     * Shows the context menu of the focused item.
     */
    @Override
    public void openMenu() {
        // Uses the adapter's current position, or -1 without an adapter, with no anchor. The popup
        // therefore opens at the container's top-left, and an unselected current item first clears
        // the selection.
        onItemClicked(0, 0, adapter == null ? -1 : adapter.getCurrentPosition(), null);
    }

    @Override
    public void reload() {
        refreshNodes();
    }

    @Override
    public void onRangeSelected(int left, int top, int right, int bottom, List<Integer> positions) {
        onSelectionRect(left, top, right, bottom, positions);
    }

    @Override
    public boolean canDrag(int position) {
        return isItemDraggable(position);
    }

    @Override
    public int getCount() {
        return getNodeCount();
    }

    @Override
    public void setEnabled(boolean enabled) {
        setOperationEnabled(enabled);
    }

    @Override
    public void copySelection() {
        copySelected();
    }

    @Override
    public void pasteSelection() {
        pasteClipboard();
    }

    @Override
    public void transferFiles(String[] files, String dest, int mode) {
        // Same path as a drop onto the view: the files go to a multi-paste task.
        onFilesDropped(files, dest, mode);
    }
}
