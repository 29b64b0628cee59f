/*
 * Holds the nodes shown on one page and the state around them: the selected positions, the focused
 * position, the row being renamed, and the sort column and order. setNodes loads the saved sort
 * order for the current folder, sorts, and restores a selection by path. List input arrives
 * through onTouch and onKey. onTouch records the modifier keys and the place of a press before the
 * list's click callbacks read them. All input is turned into calls on the page's ItemCallback.
 * Selected positions are indices into the node list, so they are cleared whenever nodes are
 * replaced or shifted.
 */
package com.melsavio.filemanager.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.callbacks.FileListView;
import com.melsavio.filemanager.callbacks.FileOperations;
import com.melsavio.filemanager.core.AlbumFile;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.HomeFolder;
import com.melsavio.filemanager.core.ProxyFolder;
import com.melsavio.filemanager.fragments.FragmentHost;
import com.melsavio.filemanager.image.ImageLoader;
import com.melsavio.filemanager.misc.SortPrefs;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.phone.core.NetNeighborItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The nodes of one classical page and their selection, focus, rename state and sort order. It
 * turns clicks, mouse buttons, rubber-band drags and keys on its list into ItemCallback calls;
 * subclasses only draw the rows or tiles.
 */
public abstract class NodeAdapter extends BaseAdapter implements View.OnKeyListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * What the page does for its list: FileListView's item actions and FileOperations' commands.
     */
    public interface ItemCallback extends FileListView, FileOperations {
        /**
         * Called each time the sort order is loaded, so the page can show the column and
         * direction.
         */
        void onSortChanged(SortPrefs.SortColumn column, SortPrefs.SortOrder order);
    }

    protected final Context context;
    protected final ItemCallback callback;
    protected final AbsListView listView;
    protected final DirectoryView navigator;
    protected FragmentHost host;
    /**
     * setNodes replaces this with a copy; getNodes returns this list itself.
     */
    protected List<FileSystemObject> nodes = new ArrayList<>();
    /**
     * Used only when no FragmentHost is set. A TreeSet keeps positions ascending, so
     * getSelectedNodes returns nodes in list order.
     */
    private final TreeSet<Integer> ownSelection = new TreeSet<>();
    /**
     * The focused position, or -1 for none. It is drawn as selected, and Menu and the arrow keys
     * start from it.
     */
    protected int currentPosition = -1;
    /**
     * -1 when no row is being renamed.
     */
    protected int renamePosition = -1;
    /**
     * The edit field that editing was started on; null makes the next getView of the rename row
     * start editing.
     */
    private PEditTextName renameView;
    private SortPrefs.SortColumn sortColumn = SortPrefs.SortColumn.NAME;
    private SortPrefs.SortOrder sortOrder = SortPrefs.SortOrder.ASCENDING;

    /**
     * The time and position of the last single click, used to detect a double click.
     */
    private long lastClickTime;
    private int lastClickPosition = -1;
    /**
     * Modifier keys of the last press, read by the click and long-click handlers that the list
     * calls after it.
     */
    private int metaState;
    /**
     * The place of the last press, in the list's or grid's coordinates; drags and menus open
     * there.
     */
    private int touchX, touchY;
    /**
     * The rubber band: left and top are where the drag began, right and bottom the latest point.
     * It is null when no drag is running.
     */
    private Rect band;

    public NodeAdapter(Context context, ItemCallback callback, AbsListView listView, DirectoryView navigator) {
        this.context = context;
        this.callback = callback;
        this.listView = listView;
        this.navigator = navigator;
        if (listView != null) {
            // The adapter registers itself for data, clicks, long clicks, keys and touches, so a
            // page only has to construct it.
            listView.setAdapter(this);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
            listView.setOnKeyListener(this);
            listView.setOnTouchListener(this);
        }
    }

    /**
     * Whether the nodes keep the order they come in instead of the sort order.
     */
    protected boolean keepsOrder() {
        // Nodes are sorted by default; GridItemAdapter overrides this to keep the desktop's order.
        return false;
    }

    /**
     * The layout of one item; it holds an ImageView icon, a TextView name and a PEditTextName
     * name_edit, and may hold date, size and type TextViews.
     */
    protected abstract int getItemLayout();

    public void setFragmentHost(FragmentHost host) {
        this.host = host;
    }

    // ------------------------------------------------------------------ nodes

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < nodes.size() ? nodes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<FileSystemObject> getNodes() {
        return nodes;
    }

    /**
     * Replaces the nodes and sorts them. Paths in select are selected; without them, the list
     * goes back to the top unless keepPosition is set.
     */
    public void setNodes(List<FileSystemObject> newNodes, boolean keepPosition, List<String> select) {
        // The list is copied, so later changes to the caller's list do not show here.
        nodes = newNodes == null ? new ArrayList<FileSystemObject>() : new ArrayList<>(newNodes);
        loadSortOrder();
        sort();
        // Old positions mean nothing in the new list, so the selection is cleared before paths are
        // matched.
        selection().clear();
        currentPosition = -1;
        if (select != null && !select.isEmpty()) {
            for (int i = 0; i < nodes.size(); i++) {
                if (select.contains(nodes.get(i).getPath())) {
                    selection().add(i);
                    // The focus goes to the first match in sorted order: with matches at 3 and 7,
                    // both are selected and the list scrolls to 3.
                    currentPosition = currentPosition < 0 ? i : currentPosition;
                }
            }
        }
        // The list is refreshed before scrolling, so it knows the new count.
        notifyDataSetChanged();
        if (currentPosition >= 0) {
            scrollToPosition(currentPosition);
        } else if (!keepPosition) {
            scrollToPosition(0);
        }
    }

    public void addNodes(List<FileSystemObject> more) {
        if (more == null || more.isEmpty()) {
            return;
        }
        // A lone placeholder stands for an empty folder and gives way to real nodes; added nodes
        // are not sorted.
        if (nodes.size() == 1 && nodes.get(0) instanceof ProxyFolder) {
            nodes.clear();
        }
        nodes.addAll(more);
        notifyDataSetChanged();
    }

    /**
     * Adds a node at the top (or the end), in place of the empty-folder placeholder.
     */
    public void addNode(FileSystemObject node, boolean atTop) {
        if (nodes.size() == 1 && nodes.get(0) instanceof ProxyFolder) {
            nodes.clear();
        }
        // Inserting shifts positions, so the selection is cleared; this method does not refresh
        // the list.
        selection().clear();
        if (atTop) {
            nodes.add(0, node);
        } else {
            nodes.add(node);
        }
    }

    public boolean isDraggable(int position) {
        FileSystemObject node = (FileSystemObject) getItem(position);
        // The placeholder is never draggable, whatever its flag says.
        return node != null && node.draggable && !(node instanceof ProxyFolder);
    }

    public void scrollToPosition(int position) {
        // Out-of-range positions and a missing list view are ignored.
        if (listView != null && position >= 0 && position < nodes.size()) {
            listView.setSelection(position);
        }
    }

    // ------------------------------------------------------------------ selection

    private TreeSet<Integer> selection() {
        // With a host, the selection lives in the host's set and is shared with anything else that
        // reads it there.
        return host != null ? host.selectedPositions : ownSelection;
    }

    public Set<Integer> getSelectedPositions() {
        return selection();
    }

    public List<FileSystemObject> getSelectedNodes() {
        List<FileSystemObject> selected = new ArrayList<>();
        for (Integer position : selection()) {
            // Positions past the end and the placeholder are skipped, so the count can be lower
            // than the set's size.
            if (position < nodes.size() && !(nodes.get(position) instanceof ProxyFolder)) {
                selected.add(nodes.get(position));
            }
        }
        return selected;
    }

    public int getSelectedCount() {
        return getSelectedNodes().size();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public boolean isInSelectionMode() {
        // False without a navigator.
        return navigator != null && navigator.isSelecting();
    }

    public void clearSelection() {
        selection().clear();
    }

    /**
     * Clears the selection and the focus.
     */
    public void resetSelection() {
        selection().clear();
        currentPosition = -1;
    }

    /**
     * Selects only this position; a negative one clears the selection.
     */
    public void selectPosition(int position) {
        selection().clear();
        // A negative or too-large position leaves nothing selected and keeps the old focus.
        if (position >= 0 && position < nodes.size()) {
            selection().add(position);
            currentPosition = position;
        }
    }

    public void toggleSelection(int position) {
        if (position < 0 || position >= nodes.size()) {
            return;
        }
        // TreeSet.remove returns false when the position was absent, so the call either drops or
        // adds it; the focus moves there either way.
        if (!selection().remove(position)) {
            selection().add(position);
        }
        currentPosition = position;
    }

    public void toggleCurrent() {
        toggleSelection(currentPosition);
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Selects every real node but does not refresh the list.
        selection().clear();
        for (int i = 0; i < nodes.size(); i++) {
            if (!(nodes.get(i) instanceof ProxyFolder)) {
                selection().add(i);
            }
        }
    }

    public void selectPositions(List<Integer> positions) {
        selection().clear();
        // Positions are taken as given, without a range check; getSelectedNodes skips those past
        // the end.
        selection().addAll(positions);
        notifyDataSetChanged();
    }

    /**
     * Moves the focus without touching the selection.
     */
    public void activatePosition(int position) {
        currentPosition = position;
        notifyDataSetChanged();
    }

    // ------------------------------------------------------------------ rename

    public void startRename(int position) {
        // Forgetting the old edit field makes getView start editing on this row the next time it
        // is drawn.
        renamePosition = position;
        renameView = null;
    }

    public void finishRename() {
        renamePosition = -1;
        renameView = null;
    }

    public void resetEditState() {
        // The list is refreshed only when a rename was running.
        if (renamePosition >= 0) {
            finishRename();
            notifyDataSetChanged();
        }
    }

    public boolean isEditing() {
        return renamePosition >= 0;
    }

    // ------------------------------------------------------------------ sort

    public SortPrefs.SortColumn getSortColumn() {
        return sortColumn;
    }

    public SortPrefs.SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * A second click on the sorted column reverses the order; another column sorts ascending.
     * The choice is saved for the folder's category, or as the default.
     */
    public void sortBy(SortPrefs.SortColumn column) {
        // Example: sorted by name ascending, clicking name gives name descending; clicking size
        // then gives size ascending.
        if (column == sortColumn) {
            sortOrder = sortOrder == SortPrefs.SortOrder.ASCENDING
                    ? SortPrefs.SortOrder.DESCENDING : SortPrefs.SortOrder.ASCENDING;
        } else {
            sortColumn = column;
            sortOrder = SortPrefs.SortOrder.ASCENDING;
        }
        FileSystemObject folder = navigator == null ? null : navigator.getCurrentNode();
        // Albums and categories keep their own order per category id, stored as the enum's text;
        // other folders share the default.
        if (folder instanceof AlbumFile || folder instanceof CategoryFolder) {
            SortPrefs.saveCategorySortColumn(context, folder.getCategoryId(), sortColumn.toString());
            SortPrefs.saveCategorySortOrder(context, folder.getCategoryId(), sortOrder.toString());
        } else {
            SortPrefs.saveDefaultSortColumn(context, sortColumn);
            SortPrefs.saveDefaultSortOrder(context, sortOrder);
        }
        sort();
        notifyDataSetChanged();
    }

    /**
     * Reads the saved order again (after the sort dialog) and sorts.
     */
    public void resort() {
        loadSortOrder();
        sort();
        notifyDataSetChanged();
    }

    private void loadSortOrder() {
        FileSystemObject folder = navigator == null ? null : navigator.getCurrentNode();
        if (folder instanceof AlbumFile || folder instanceof CategoryFolder) {
            sortColumn = SortPrefs.getCategorySortColumn(context, folder.getCategoryId());
            sortOrder = SortPrefs.getCategorySortOrder(context, folder.getCategoryId());
        } else {
            sortColumn = SortPrefs.getDefaultSortColumn();
            sortOrder = SortPrefs.getDefaultSortOrder();
        }
        // Reported on every load, including from setNodes, so the header follows the folder.
        callback.onSortChanged(sortColumn, sortOrder);
    }

    /**
     * Folders first, then by the column, then by name. The home page and the network lists keep
     * the order they come in.
     */
    private void sort() {
        FileSystemObject folder = navigator == null ? null : navigator.getCurrentNode();
        // Returning early leaves the nodes in the order they arrived.
        if (keepsOrder() || folder instanceof HomeFolder || folder instanceof NetNeighborItem) {
            return;
        }
        final SortPrefs.SortColumn column = sortColumn;
        final SortPrefs.SortOrder order = sortOrder;
        Collections.sort(nodes, new Comparator<FileSystemObject>() {
            @Override
            public int compare(FileSystemObject a, FileSystemObject b) {
                if (a.isDirectory() != b.isDirectory()) {
                    // Folders come first in either direction, because this returns before the
                    // order is applied.
                    return a.isDirectory() ? -1 : 1;
                }
                int result = 0;
                if (column == SortPrefs.SortColumn.DATE) {
                    result = Long.compare(a.getModifiedTime(), b.getModifiedTime());
                } else if (column == SortPrefs.SortColumn.SIZE) {
                    result = Long.compare(a.getSize(), b.getSize());
                } else if (column == SortPrefs.SortColumn.TYPE) {
                    result = extension(a).compareToIgnoreCase(extension(b));
                }
                if (result == 0) {
                    // Ties, and the name column itself, fall back to a case-insensitive name
                    // compare. String.valueOf turns a null name into the text null instead of
                    // failing.
                    result = String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
                }
                // Descending reverses the column and name order together, so two files of equal
                // date then run from Z to A.
                return order == SortPrefs.SortOrder.DESCENDING ? -result : result;
            }
        });
    }

    private static String extension(FileSystemObject node) {
        String name = String.valueOf(node.getName());
        int dot = name.lastIndexOf('.');
        // Returns the text after the last dot: archive.tar.gz gives gz, a name without a dot gives
        // an empty string, and .profile gives profile.
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    // ------------------------------------------------------------------ views

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(getItemLayout(), parent, false);
        FileSystemObject node = nodes.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView name = (TextView) view.findViewById(R.id.name);
        PEditTextName edit = (PEditTextName) view.findViewById(R.id.name_edit);
        if (node instanceof ProxyFolder) {
            // The empty-folder placeholder: the page shows its empty message instead.
            icon.setImageDrawable(null);
            name.setText("");
        } else {
            String path = node.getPath();
            // Thumbnails load only for absolute paths of media types; other nodes get their static
            // icon.
            if (node.showThumbnails && path != null && path.startsWith("/")
                    && StoragePaths.mediaFileTypes.contains(node.getSortType())) {
                ImageLoader.getInstance(context).load(context, path, icon, node.getIconRes());
            } else {
                icon.setTag(R.id.image_loader_key, null);
                icon.setImageResource(node.getIconRes());
            }
            name.setText(node.getName());
        }
        // Subclasses fill their extra columns after the common parts and before the rename and
        // selection state are applied.
        bindView(view, node);
        if (position == renamePosition) {
            name.setVisibility(View.INVISIBLE);
            // Editing starts once per rename; later redraws of the same row find the same field
            // and leave it alone.
            if (renameView != edit) {
                renameView = edit;
                edit.startEditing(callback, node);
            }
        } else {
            name.setVisibility(View.VISIBLE);
            // The field still recorded as renameView is left as it is; any other field is hidden.
            if (edit != renameView) {
                edit.setVisibility(View.GONE);
            }
        }
        // Activated marks selection and selected marks focus, so the layout can draw them
        // differently; hidden nodes are drawn at 60% opacity.
        view.setActivated(selection().contains(position));
        view.setSelected(position == currentPosition);
        view.setAlpha(node.isHidden() ? 0.6f : 1f);
        return view;
    }

    /**
     * Fills the item's other columns; the icon, the name and the selection are done.
     */
    protected void bindView(View view, FileSystemObject node) {
    }

    // ------------------------------------------------------------------ input

    /**
     * A click selects, a control click toggles, a double click opens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = android.os.SystemClock.uptimeMillis();
        // Example with a 300 ms timeout: clicks at 1000 and 1200 on one row make a double click. A
        // third click at 1350 is single, because lastClickTime was reset to 0.
        boolean doubleClick = position == lastClickPosition
                && now - lastClickTime < ViewConfiguration.getDoubleTapTimeout();
        lastClickTime = doubleClick ? 0 : now;
        lastClickPosition = position;
        // With control held at the last press, the position goes to moveTo instead of being
        // selected.
        if ((metaState & KeyEvent.META_CTRL_ON) != 0) {
            callback.moveTo(position);
        } else if (doubleClick) {
            // A double click calls resetRenameDelay first, then removeAt with the position.
            callback.resetRenameDelay();
            callback.removeAt(position);
        } else {
            callback.selectItem(position);
        }
    }

    /**
     * A long press drags the item (copying with control held), or shows its menu when it cannot
     * be dragged.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (callback.isItemDraggable(position)) {
            // An unselected item becomes the only selection before the drag; a selected one keeps
            // the whole selection.
            if (!callback.isPositionSelected(position)) {
                selectPosition(position);
                notifyDataSetChanged();
            }
            // The drag starts at the last press place, with control meaning copy.
            callback.startNodeDrag(position, (metaState & KeyEvent.META_CTRL_ON) != 0,
                    touchX, touchY, view);
        } else {
            showMenuAt(position);
        }
        return true;
    }

    private void showMenuAt(int position) {
        // Position -1, from an empty spot or no focus, keeps the selection and opens the menu for
        // no item.
        if (position >= 0 && !callback.isPositionSelected(position)) {
            selectPosition(position);
            notifyDataSetChanged();
        }
        callback.onItemClicked(touchX, touchY, position, null);
    }

    /**
     * Keeps the modifier keys and place of the last touch; a secondary button opens the menu, a
     * mouse drag from an empty place draws a selection rectangle.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX(), y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // pointToPosition gives INVALID_POSITION (-1) for a press outside any item.
                int position = listView.pointToPosition(x, y);
                if (onItemTouched(event, x, y, position)) {
                    // the list saw the press first (it intercepts to track taps): the menu press
                    // must not end in a click as well
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                // Only a mouse press on empty space starts a rubber band; a finger press there is
                // left to the list.
                if (position == AdapterView.INVALID_POSITION
                        && event.isFromSource(InputDevice.SOURCE_MOUSE)) {
                    band = new Rect(x, y, x, y);
                    callback.onRubberBandStart();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (band == null) {
                    return false;
                }
                band.right = x;
                band.bottom = y;
                // The hit area is the band normalised so left is below right and top below bottom;
                // the band itself keeps the raw origin and point.
                Rect area = new Rect(Math.min(band.left, x), Math.min(band.top, y),
                        Math.max(band.left, x), Math.max(band.top, y));
                List<Integer> inside = new ArrayList<>();
                Rect child = new Rect();
                for (int i = 0; i < listView.getChildCount(); i++) {
                    listView.getChildAt(i).getHitRect(child);
                    if (Rect.intersects(area, child)) {
                        // A child index becomes a position by adding the first visible position:
                        // with the list scrolled to 20, children 0 to 2 are positions 20 to 22.
                        // Only visible rows can be caught.
                        inside.add(listView.getFirstVisiblePosition() + i);
                    }
                }
                // On each move the page receives the raw corners, which may run in any direction,
                // and the positions under the band.
                callback.onSelectionRect(band.left, band.top, x, y, inside);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (band == null) {
                    return false;
                }
                // Cancel ends the band like a release, so the page never keeps a stale rectangle.
                band = null;
                callback.clearSelectionRect();
                callback.onRubberBandEnd();
                return true;
            default:
                return false;
        }
    }

    /**
     * Keeps the modifier keys and the place (in the container) of a press on an item; a press
     * of the secondary button opens the menu and returns true.
     */
    protected boolean onItemTouched(MotionEvent event, int x, int y, int position) {
        // Stored on every press, so a later click or long click reads the modifiers and place of
        // the press that caused it.
        metaState = event.getMetaState();
        touchX = x;
        touchY = y;
        if ((event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0) {
            showMenuAt(position);
            return true;
        }
        return false;
    }

    /**
     * The browser's keys: Enter opens, Alt+Enter shows properties, Delete recycles (Shift+Delete
     * deletes), F2 renames, F5 refreshes, Space previews, Ctrl+A/C/X/V/Z select all, copy, cut,
     * paste and undo, the arrows move the selection, Menu shows the menu, and other letters jump
     * to the next matching name.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events are handled; releases go back to the list.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (event.isCtrlPressed()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_A:
                    callback.selectAll();
                    return true;
                case KeyEvent.KEYCODE_C:
                    callback.copySelected();
                    return true;
                case KeyEvent.KEYCODE_X:
                    callback.cutSelected();
                    return true;
                case KeyEvent.KEYCODE_V:
                    callback.pasteClipboard();
                    return true;
                case KeyEvent.KEYCODE_Z:
                    callback.undo();
                    return true;
                // Other control combinations are not consumed, so the list or the activity may
                // handle them.
                default:
                    return false;
            }
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (event.isAltPressed()) {
                    callback.showProperties();
                } else {
                    callback.onEnterPressed();
                }
                return true;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                callback.deleteSelected(event.isShiftPressed());
                return true;
            case KeyEvent.KEYCODE_F2:
                callback.renameSelected();
                return true;
            case KeyEvent.KEYCODE_F5:
                callback.refreshNodes();
                return true;
            case KeyEvent.KEYCODE_SPACE:
                callback.preview();
                return true;
            case KeyEvent.KEYCODE_MENU:
                // The menu opens for the focused item, or for none when there is no focus.
                showMenuAt(currentPosition);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return moveFocus(keyCode, event.isShiftPressed());
            default:
                // A printable character without Alt goes to the page through onKeyEvent. Space was
                // taken above, and other whitespace falls through unhandled.
                if (event.getUnicodeChar() != 0 && !event.isAltPressed()
                        && !Character.isWhitespace(event.getUnicodeChar())) {
                    callback.onKeyEvent(event);
                    return true;
                }
                return false;
        }
    }

    private boolean moveFocus(int keyCode, boolean extend) {
        // A list has one column; a GridView reports its own column count, taken as at least 1.
        int columns = listView instanceof GridView ? Math.max(1, ((GridView) listView).getNumColumns()) : 1;
        int step;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            step = -columns;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            step = columns;
        } else if (columns == 1) {
            // In a one-column list, left and right are not handled, so the list may use them.
            return false;
        } else {
            step = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1;
        }
        // Example with 4 columns and focus 5: down gives 9, up gives 1, right gives 6. Without
        // focus, any arrow goes to 0.
        int target = currentPosition < 0 ? 0 : currentPosition + step;
        if (target < 0 || target >= nodes.size()) {
            // A move past either end is consumed without change, so the key does not leave the
            // list.
            return true;
        }
        if (extend) {
            // Shift adds the target to the selection and moves the focus, keeping the rest of the
            // selection; a plain arrow lets the page select only the target.
            selection().add(target);
            activatePosition(target);
        } else {
            callback.selectItem(target);
        }
        scrollToPosition(target);
        return true;
    }
}
