package com.melsavio.launcher.model;

import android.content.res.Configuration;
import android.graphics.Point;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.views.PGridLayout;
import com.melsavio.launcher.db.DesktopItemStore;
import com.melsavio.launcher.fragment.DesktopGridFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Which desktop item stands in which cell. A cell is (row, column), row counted from the top and
 * column from the left, as the store keeps them in x and y. Each cell holds the index of its item
 * in the list arrange returned, or -1 when empty; the grid lays item i in the cell whose index is
 * i.
 */
public class DesktopGridModel {
    private final DesktopGridFragment fragment;
    private final PGridLayout grid;
    private int[][] cells = new int[0][0];
    private List<FileSystemObject> items = new ArrayList<>();

    public DesktopGridModel(DesktopGridFragment fragment, PGridLayout grid) {
        this.fragment = fragment;
        this.grid = grid;
        reset();
    }

    private boolean isPortrait() {
        return grid.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private static int[][] emptyCells(int rows, int columns) {
        int[][] empty = new int[Math.max(rows, 0)][Math.max(columns, 0)];
        for (int[] row : empty) {
            Arrays.fill(row, -1);
        }
        return empty;
    }

    /**
     * Empties every cell, sized for the fragment's current row and column counts.
     */
    public synchronized void reset() {
        cells = emptyCells(fragment.getRowCount(), fragment.getColumnCount());
        items = new ArrayList<>();
    }

    /**
     * Lays the current items out again from the stored positions.
     */
    public synchronized void refresh() {
        arrange(new ArrayList<>(items));
    }

    public boolean containsPoint(int x, int y) {
        if (x < 0 || y < 0) {
            return false;
        }
        int row = rowAt(y);
        int column = columnAt(x);
        return row < fragment.getRowCount() && column < fragment.getColumnCount();
    }

    public int rowAt(int y) {
        return y / fragment.getCellWidth();
    }

    public int columnAt(int x) {
        return x / fragment.getCellHeight();
    }

    public synchronized int indexAt(int row, int column) {
        if (row < 0 || column < 0 || row >= cells.length || column >= cells[row].length) {
            return -1;
        }
        return cells[row][column];
    }

    public synchronized void setIndexAt(int row, int column, int index) {
        if (row >= 0 && column >= 0 && row < cells.length && column < cells[row].length) {
            cells[row][column] = index;
        }
    }

    /**
     * Items with a stored position for this orientation keep it while it is inside the grid and
     * free; the others take the first free cell, filling each column from the top before the next
     * one. Items that find no cell are left out. New positions are stored, and the positions of
     * paths no longer listed are removed. A folder opened on the desktop is laid out the same way
     * but keeps no cells: only the desktop's own items are stored.
     */
    public synchronized List<FileSystemObject> arrange(List<FileSystemObject> files) {
        boolean portrait = isPortrait();
        int rows = fragment.getRowCount();
        int columns = fragment.getColumnCount();
        DesktopItemStore store = DesktopItemStore.getInstance(grid.getContext());
        boolean desktop = fragment.showsDesktop();
        Map<String, Point> stored = desktop ? store.loadItems(portrait) : new HashMap<String, Point>();

        int[][] placed = emptyCells(rows, columns);
        List<FileSystemObject> result = new ArrayList<>();
        List<FileSystemObject> unplaced = new ArrayList<>();
        Set<String> listed = new HashSet<>();
        for (FileSystemObject file : files) {
            listed.add(file.getPath());
            Point point = stored.get(file.getPath());
            if (point != null && point.x >= 0 && point.y >= 0 && point.x < rows && point.y < columns
                    && placed[point.x][point.y] < 0) {
                placed[point.x][point.y] = result.size();
                result.add(file);
            } else {
                unplaced.add(file);
            }
        }

        Map<String, Point> added = new HashMap<>();
        int next = 0;
        for (FileSystemObject file : unplaced) {
            while (next < rows * columns && placed[next % rows][next / rows] >= 0) {
                next++;
            }
            if (next >= rows * columns) {
                break;
            }
            placed[next % rows][next / rows] = result.size();
            result.add(file);
            added.put(file.getPath(), new Point(next % rows, next / rows));
        }

        List<String> unused = new ArrayList<>();
        for (String path : stored.keySet()) {
            if (!listed.contains(path)) {
                unused.add(path);
            }
        }
        if (desktop) {
            store.replaceLayout(unused, added, portrait);
        }

        cells = placed;
        items = result;
        return result;
    }

    /**
     * Keeps an item's position when its path changed in place, as after a rename: the path stored
     * for its cell is renamed to the item's new path.
     */
    public synchronized void updateItem(FileSystemObject item) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                index = i;
                break;
            }
        }
        if (index < 0 || !fragment.showsDesktop()) {
            return;
        }
        for (int row = 0; row < cells.length; row++) {
            for (int column = 0; column < cells[row].length; column++) {
                if (cells[row][column] == index) {
                    DesktopItemStore store = DesktopItemStore.getInstance(grid.getContext());
                    String oldPath = store.findPathAt(row, column, isPortrait());
                    if (oldPath != null && !oldPath.equals(item.getPath())) {
                        store.renamePath(oldPath, item.getPath());
                    }
                    return;
                }
            }
        }
    }
}
