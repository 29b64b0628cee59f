/*
 * Lays the desktop's nodes out in a GridLayout instead of a list. NodeAdapter keeps the nodes and
 * their state without a list view, and every notifyDataSetChanged rebuilds the grid. setNodes lets
 * the desktop fragment arrange the nodes before they are stored, and keepsOrder stops NodeAdapter
 * from sorting them again. Each cell's view forwards clicks, long clicks and presses, with its
 * node position, to NodeAdapter's handlers.
 */
package com.melsavio.filemanager.adapters;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.Space;

import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.fragments.FragmentHost;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.launcher.fragment.DesktopGridFragment;

import java.util.List;

/**
 * The desktop's icons: each node is drawn in the grid cell the desktop's model gives it, and
 * keeps the order the model arranged. Clicks, drags and menus work as in the node lists.
 */
public class GridItemAdapter extends NodeAdapter {
    private final DesktopGridFragment fragment;
    private final ViewGroup grid;
    private final Point itemSize = new Point();

    public GridItemAdapter(Activity activity, DesktopGridFragment fragment, DirectoryView navigator,
                           ViewGroup grid, FragmentHost host) {
        // No list view is passed, so NodeAdapter attaches no list listeners and its scrolling does
        // nothing; the views built here get their own listeners.
        super(activity, fragment, null, navigator);
        this.fragment = fragment;
        this.grid = grid;
        setFragmentHost(host);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_node_grid;
    }

    @Override
    protected boolean keepsOrder() {
        // Returns true so the arrangement made by the fragment's layoutItems survives
        // NodeAdapter's sort.
        return true;
    }

    /**
     * The size one icon measured, or 0 x 0 before any was drawn.
     */
    public Point getItemSize() {
        // Returns the field itself, so a caller that keeps it sees later measurements.
        return itemSize;
    }

    @Override
    public void setNodes(List<FileSystemObject> newNodes, boolean keepPosition, List<String> select) {
        // Without a grid model the nodes pass through unarranged; null is passed on and becomes an
        // empty list.
        super.setNodes(newNodes == null || fragment.gridModel == null ? newNodes : fragment.layoutItems(newNodes),
                keepPosition, select);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The grid is rebuilt after every data change, so selection and focus changes also redraw
        // it.
        layoutItems();
    }

    /**
     * Puts each node's view in its cell (rows are getCellWidth high, columns getCellHeight wide).
     */
    private void layoutItems() {
        // All cell views are removed and made again, since getView is given no old view to reuse
        // here.
        grid.removeAllViews();
        if (fragment.gridModel == null) {
            return;
        }
        for (int row = 0; row < fragment.getRowCount(); row++) {
            for (int column = 0; column < fragment.getColumnCount(); column++) {
                // Cells are visited row by row; the model maps each cell to a node position or to
                // one outside the node list.
                final int position = fragment.gridModel.indexAt(row, column);
                if (position < 0 || position >= getCount()) {
                    // An empty cell keeps its size, or GridLayout would fold its row and column.
                    GridLayout.LayoutParams empty = new GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(column));
                    empty.width = fragment.getCellHeight();
                    empty.height = fragment.getCellWidth();
                    grid.addView(new Space(grid.getContext()), empty);
                    continue;
                }
                final View view = getView(position, null, grid);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(column));
                params.width = fragment.getCellHeight();
                params.height = fragment.getCellWidth();
                grid.addView(view, params);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(null, v, position, position);
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onItemLongClick(null, v, position, position);
                    }
                });
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the press is checked. It is turned into grid coordinates by adding
                        // the cell's offset, and it is consumed only when the secondary button
                        // opened the menu.
                        return event.getActionMasked() == MotionEvent.ACTION_DOWN
                                && onItemTouched(event, v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY(), position);
                    }
                });
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // Each measured icon overwrites the size, so it ends as the last icon's natural
                // size.
                itemSize.set(view.getMeasuredWidth(), view.getMeasuredHeight());
            }
        }
    }
}
