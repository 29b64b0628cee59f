/*
 * Shows the desktop folder as a fixed grid of cells on a PGridLayout, with DesktopGridModel
 * mapping cells to adapter indices and DesktopItemStore keeping each item's cell per orientation.
 * onCreateView wires the grid, adapter and model and sizes the grid from the screen; the portrait
 * flag then chooses which of the two sets of row, column and cell sizes every getter and store
 * call uses. A drop either moves an item between cells, records the cell a dropped file will take,
 * or hands the files to onFilesDropped; opening an item launches shortcuts, URIs or files and
 * navigates into folders. A package receiver registered in onCreate and removed in onDestroy
 * refreshes icons of replaced apps.
 */
package com.melsavio.launcher.fragment;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.adapters.GridItemAdapter;
import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.core.DefaultAppFolder;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.GameShortcutFile;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.ShortcutFile;
import com.melsavio.filemanager.fragments.FragmentHost;
import com.melsavio.filemanager.fragments.ListFragment;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.AppInfoCache;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.views.PGridLayout;
import com.melsavio.launcher.db.DesktopItemStore;
import com.melsavio.launcher.model.DesktopGridModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DesktopGridFragment extends ListFragment implements View.OnDragListener {
    public PGridLayout gridLayout;
    public int portraitRows;
    public int portraitColumns;
    public int landscapeRows;
    public int landscapeColumns;
    /**
     * Computed in updateGridMetrics as the length along the row axis divided by rows and the other
     * axis divided by columns; see the worked numbers there.
     */
    int portraitCellWidth;
    int portraitCellHeight;
    int landscapeCellWidth;
    int landscapeCellHeight;
    public DesktopGridModel gridModel;
    ViewGroup listContainer;
    DirectoryView hostFragment;
    FragmentHost adapterConfig;
    /**
     * Current orientation; it starts from the host's isPortrait and is changed only in
     * onConfigurationChanged.
     */
    boolean portrait;

    private BroadcastReceiver packageReceiver;

    private final int messageType = 1;
    /**
     * handleMessage does nothing: queued messages only serve as one-second markers that
     * openSelected looks up with hasMessages.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        registerPackageReceiver();
    }

    private void registerPackageReceiver () {
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                    String packageName = intent.getData().getSchemeSpecificPart();
                    AppInfoCache.removeCache(packageName);
                    // Drops that package's cache entry before the redraw.
                    adapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        getContext().registerReceiver(packageReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.desktop_layout, container, false);
        listContainer = (ViewGroup) view.findViewById(R.id.node_list);
        gridLayout = (PGridLayout) listContainer;
        this.container = listContainer;
        // hostFragment and adapterConfig are this class's names for the inherited pathNavigator
        // and bottomBar.
        hostFragment = pathNavigator;
        adapterConfig = bottomBar;
        portrait = isPortrait;

        gridLayout.attach(this, hostFragment);
        // The adapter is built before updateGridMetrics, which asks it for the item size.
        adapter = new GridItemAdapter(activity, this, hostFragment, listContainer, adapterConfig);
        gridLayout.setListKeyControlListener(adapter);
        updateGridMetrics();
        // The model is made after the metrics are set, on the sized grid.
        gridModel = new DesktopGridModel(this, gridLayout);
        gridLayout.setModel(gridModel);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Only a real flip rebuilds the grid: views and model are cleared, the other orientation's
        // counts are applied, and the current folder is reopened so the items are listed again.
        if (portrait != isPortrait) {
            portrait = isPortrait;
            DeviceUtils.resetScreenInfo();
            try {
                gridLayout.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
            gridModel.reset();
            DeviceUtils.resetScreenInfo();
            applyGridSize(isPortrait);
            this.hostFragment.openFile(this.hostFragment.getCurrentNode(), false);
        }
        // The items are redrawn on every configuration change, flip or not.
        refreshLayout();
        super.onConfigurationChanged(newConfig);
    }

    public void updateGridMetrics() {
        Point screenSize = DeviceUtils.getScreenInfo(activity).size;
        int statusBarHeight = DeviceUtils.getStatusBarHeight(activity);

        Point itemSize = ((GridItemAdapter)this.adapter).getItemSize();
        int gridColumnWidth = activity.getResources().getDimensionPixelSize(R.dimen.grid_column_width_normal);
        // Row height is the item height plus extra space, or a maximum height when the adapter has
        // no item size yet.
        int gridRowHeight = itemSize.y > 0 ? itemSize.y + activity.getResources().getDimensionPixelSize(R.dimen.desk_item_extends) : activity.getResources().getDimensionPixelSize(R.dimen.desk_item_max_height);

        int portraitHeight = screenSize.y;
        int portraitWith = screenSize.x;

        // Landscape sizes are derived from a portrait measurement by moving the status bar height
        // from the width to the height.
        int landscapeWith = screenSize.x - statusBarHeight;
        int landscapeHeight = screenSize.y + statusBarHeight;

        // the screen size is measured in the current orientation
        if (!portrait) {
            landscapeWith = screenSize.y;
            landscapeHeight = screenSize.x;
            portraitHeight = screenSize.x - statusBarHeight;
            portraitWith = screenSize.y + statusBarHeight;
        }
        // A zero dimension falls back to 4. Example: portrait screen 1080x1920, status bar 60, row
        // height 240, column width 200 gives portrait 1920/240 = 8 rows and 1080/200 = 5 columns,
        // and landscape 1020/240 = 4 rows and 1980/200 = 9 columns.
        portraitRows = gridRowHeight > 0 ? portraitHeight / gridRowHeight : 4;
        portraitColumns = gridColumnWidth > 0 ? portraitWith / gridColumnWidth : 4;
        landscapeRows = gridRowHeight > 0 ? landscapeWith / gridRowHeight : 4;
        landscapeColumns = gridColumnWidth > 0 ? landscapeHeight / gridColumnWidth : 4;

        // With those numbers portraitCellWidth is 1920/8 = 240 and portraitCellHeight is 1080/5 =
        // 216; cell width follows the row axis and cell height the column axis.
        portraitCellWidth = portraitHeight / portraitRows;
        portraitCellHeight = portraitWith / portraitColumns;
        landscapeCellWidth = landscapeWith / landscapeRows;
        landscapeCellHeight = landscapeHeight / landscapeColumns;

        // Only the current orientation's counts go to the grid; the other set waits for
        // onConfigurationChanged.
        applyGridSize(portrait);
    }

    public void applyGridSize(boolean isPortrait) {
        if (isPortrait) {
            gridLayout.setRowCount(portraitRows);
            gridLayout.setColumnCount(portraitColumns);
        } else {
            gridLayout.setRowCount(landscapeRows);
            gridLayout.setColumnCount(landscapeColumns);
        }
    }

    @Override
    public synchronized void setNodes(List<FileSystemObject> files, boolean backStackKnown, boolean fromCache, ArrayList<String> pathStack) {
        // The host's nodes are the ones on show, which the calendar redraw looks through.
        if (bottomBar != null) {
            bottomBar.nodes = files;
        }
        if (adapter != null) {
            if (backStackKnown) {
                // When backStackKnown is set, the selection is cleared before the new list is
                // shown.
                adapter.clearSelection();
            }
            adapter.setNodes(files, fromCache, pathStack);
        }
    }

    public void refreshModel() {
        gridModel.refresh();
    }

    @Override
    public void openSelected() throws Exception {
        FileSystemObject file = getSelectedNode();
        // In desktop mode, symbolic game shortcuts open as network nodes and plain text proxy
        // files that are not URIs open as text; everything else goes through the general path
        // below.
        if (DeviceUtils.isDesktopMode() && file instanceof GameShortcutFile && file.getSortType() == FileTypes.FileKind.SYMBOLIC) {
            openNetworkNode();
        } else if (DeviceUtils.isDesktopMode() && file instanceof ProxyLocalFile && file.getSortType() == FileTypes.FileKind.COMMONTEXT && !file.isUri()) {
            IntentLauncher.openAsText(activity, file);
        } else {
            if (file.isLink())
                file = file.getTarget();

            String name = file.getName();
            // Returns while a marker carrying this name is still queued; folders are never marked,
            // so navigating is not held back.
            if (handler.hasMessages(messageType, name)) return;
            if (file.isDirectory()) {
                pathNavigator.navigateTo(file, true);
            } else {
                if (file instanceof ShortcutFile) {
                    ShortcutFile shortcut = (ShortcutFile) file;
                    shortcut.launch(activity);
                } else {
                    if (file.isUri()) {
                        IntentLauncher.openUri(activity, Uri.parse(file.getPath()));
                    } else {
                        IntentLauncher.openFile(activity, file, nodeListener, taskHandler);
                    }
                }
                // blocks opening the same item again for a second
                Message message = Message.obtain();
                message.what = messageType;
                message.obj = name;

                handler.sendMessageDelayed(message, 1000);
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected boolean canSelectByDrag() {
        return false;
    }

    /**
     * The items are drawn again in their cells.
     */
    private void refreshLayout() {
        notifyDataChanged();
    }

    /**
     * The drop hint is the add pointer: the drop copies to the desktop.
     */
    private boolean isDropHintShown() {
        return StoragePaths.dropAccepted;
    }

    private void updateDropHint() {
        showDropPointer();
    }

    private void showDropHint() {
        showDropPointer();
    }

    private void hideDropHint() {
        hideDropPointer();
    }

    private void pasteFiles(String[] sourcePaths, String desktopPath, int mode) {
        onFilesDropped(sourcePaths, desktopPath, mode);
    }

    public int getGridCapacity() {
        // Example: 8 rows by 5 columns in portrait hold 40 items.
        return portrait ? portraitRows * portraitColumns : landscapeRows * landscapeColumns;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        // Started and exited leave the result true; returning true for ACTION_DRAG_STARTED is what
        // keeps further drag events coming to this view.
        boolean result = true;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // The drop pointer is shown again while the drop is not yet marked accepted or the
                // host reports a move in progress.
                if (!isDropHintShown() || (hostFragment != null && hostFragment.isMoving())) {
                    updateDropHint();
                }
                break;
            case DragEvent.ACTION_DROP: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                ClipData clipData = event.getClipData();
                if (clipData.getItemCount() <= 0) return false;

                boolean sdCardNotReady = !StoragePaths.sdCardReady;
                // Local state is only available to drags started in this app's process, so a
                // non-null value marks a drag from the launcher itself.
                boolean dragFromLauncher = event.getLocalState() != null;
                // With the SD card not ready, a launcher drag only rearranges cells: a single item
                // moves from the recorded drag start to the drop point, and several items are
                // refused.
                if (sdCardNotReady && dragFromLauncher) {
                    if (clipData.getItemCount() > 1) {
                        return false;
                    }
                    moveItem(dragSourceX, dragSourceY, x, y);
                } else {
                    String desktopPath = hostFragment.getCurrentNode().getPath();
                    if (TextUtils.isEmpty(desktopPath)) return false;

                    String[] sourcePaths = new String[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        sourcePaths[i] = clipData.getItemAt(i).getText().toString();
                    }

                    // A single file dropped from outside onto the grid gets its future cell
                    // recorded under the path it will have in the desktop folder, so b.txt dropped
                    // onto desktop D becomes D/b.txt; replaceItem lets a repeat drop take the new
                    // cell. The row is stored as x and the column as y.
                    if (!dragFromLauncher && clipData.getItemCount() == 1) {
                        if (gridModel.containsPoint(x, y)) {
                            int row = gridModel.rowAt(y);
                            int col = gridModel.columnAt(x);
                            String sourcePath = sourcePaths[0];
                            String name = PathUtils.getFileName(sourcePath);
                            String newPath = desktopPath + File.separator + name;
                            DesktopItemStore.getInstance(getActivity()).replaceItem(newPath, row, col, portrait);
                        }
                    }

                    String str = PathUtils.normalizePath(sourcePaths[0]);
                    // The root path is its own parent, so a source at the root is compared as the
                    // root itself.
                    String sourcePathParent = str.equals(File.separator) ? str : PathUtils.getParentPath(str);
                    if (sdCardNotReady && sourcePathParent.equals(desktopPath)) {
                        // the source already lies in the desktop folder
                        return false;
                    }

                    // Mode 1 is passed when the SD card is ready or source and desktop lie on
                    // different storage, and mode 0 otherwise; only the first source decides.
                    pasteFiles(sourcePaths, desktopPath, (StoragePaths.sdCardReady || !PathUtils.isOnSameStorage(sourcePaths[0], desktopPath)) ? 1 : 0);
                }
                break;
            }
            case DragEvent.ACTION_DRAG_ENDED:
                hideDropHint();
                break;
            case DragEvent.ACTION_DRAG_ENTERED: {
                String desktopPath = hostFragment.getCurrentNode().getPath();
                String rootPath = StoragePaths.currentRootPath;
                // The hint is hidden when the current root and the desktop share storage and shown
                // otherwise; with either path empty it is left alone.
                if (!TextUtils.isEmpty(desktopPath) && !TextUtils.isEmpty(rootPath)) {
                    if (PathUtils.isOnSameStorage(rootPath, desktopPath)) {
                        hideDropHint();
                    } else {
                        showDropHint();
                    }
                }
                break;
            }
            default:
                result = false;
                break;
        }
        return result;
    }

    public void addShortcutAt(String packageName, int x, int y) {
        // Pixels become cells: y over cell width gives col and x over cell height gives row. With
        // cells of 240 by 216, x=300 and y=500 give col 2 and row 1, stored as x=2, y=1. An
        // occupied cell ignores the request.
        int col = y / getCellWidth();
        int row = x / getCellHeight();
        if (gridModel.indexAt(col, row) >= 0) return;

        String oldPath = "shortcut://" + packageName;
        DesktopItemStore.getInstance(getActivity()).insertItem(oldPath, col, row, portrait);
    }

    public void moveItem(int ox, int oy, int nx, int ny) {
        int oldCol = oy / getCellWidth();
        int oldRow = ox / getCellHeight();
        int newCol = ny / getCellWidth();
        int newRow = nx / getCellHeight();

        int entry = gridModel.indexAt(oldCol, oldRow);
        // Nothing moves unless the old cell holds an item and the new cell is empty.
        if (entry < 0 || gridModel.indexAt(newCol, newRow) >= 0) return;
        gridModel.setIndexAt(oldCol, oldRow, -1);
        gridModel.setIndexAt(newCol, newRow, entry);
        // The store gets the new cell under the item's path, then the current folder is reopened
        // so the grid is listed again.
        DesktopItemStore.getInstance(getActivity()).updatePosition(((FileSystemObject)adapter.getItem(entry)).getPath(), newCol, newRow, portrait);
        hostFragment.openFile(hostFragment.getCurrentNode(), false);
    }

    public List<FileSystemObject> layoutItems(List<FileSystemObject> files) {
        return gridModel.arrange(files);
    }

    public GridItemAdapter getAdapter() {
        return (GridItemAdapter)adapter;
    }

    public int getRowCount() {
        return portrait ? portraitRows : landscapeRows;
    }

    public int getColumnCount() {
        return portrait ? portraitColumns : landscapeColumns;
    }

    public int getCellWidth() {
        return portrait ? portraitCellWidth : landscapeCellWidth;
    }

    public int getCellHeight() {
        return portrait ? portraitCellHeight : landscapeCellHeight;
    }

    /**
     * True while the grid shows the desktop folder itself, not a folder opened from it.
     */
    public boolean showsDesktop() {
        return hostFragment == null || hostFragment.getCurrentNode() == null
                || hostFragment.getCurrentNode() instanceof DefaultAppFolder;
    }

    public void refreshItem(FileSystemObject item) {
        gridModel.updateItem(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(packageReceiver);
    }
}
