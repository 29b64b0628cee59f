package com.melsavio.filemanager.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.adapters.FileListAdapter;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.dialogs.PathInputDialog;
import com.melsavio.filemanager.drag.NodeDragListener;
import com.melsavio.filemanager.model.SideEntry;
import com.melsavio.filemanager.navigation.NavigationState;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.PCustomListView;

/**
 * The classical sidebar: home, quick folders and collections, storage and network entries from
 * NavigationState. Picking an entry opens it in the browser; files dragged onto an entry are
 * pasted into it. Its stretch button folds it to icons and back.
 */
public class NavigationBar extends Fragment implements FileListAdapter.EntryListener {
    private BaseFileFragment listFragment;
    private ToolbarController toolbarController;
    private PCustomListView listView;
    private FileListAdapter adapter;
    private final Point selected = new Point(0, 0);
    private boolean folded;

    /**
     * listFragment performs the pastes of files dropped on the sidebar.
     */
    public void init(BaseFileFragment listFragment, ToolbarController toolbarController) {
        this.listFragment = listFragment;
        this.toolbarController = toolbarController;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_bar, container, false);
        listView = (PCustomListView) view.findViewById(R.id.navigation_list);
        adapter = new FileListAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        listView.setMaster(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);
        if (listFragment != null) {
            listView.setOnDragListener(new NodeDragListener(listFragment, 1));
        }
        view.findViewById(R.id.stretch_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassicalFragment browser = browser();
                if (browser != null) {
                    browser.handleNavAction(folded ? "expand" : "fold");
                }
            }
        });
        refresh();
        return view;
    }

    private ClassicalFragment browser() {
        return getActivity() instanceof ActivityWithTmp ? ((ActivityWithTmp) getActivity()).currentFragment : null;
    }

    /**
     * Reads the groups again; the network group is left out where the activity asks so.
     */
    public void refresh() {
        if (getActivity() == null || adapter == null) {
            return;
        }
        NavigationState.getInstance().load(getActivity());
        boolean showNetwork = getActivity().getIntent().getBooleanExtra("show_network_dir", true);
        adapter.setGroups(NavigationState.getInstance().getGroups(),
                showNetwork ? -1 : NavigationState.getInstance().networkGroup);
        adapter.setSelected(selected);
    }

    public void reloadItems() {
        refresh();
    }

    /**
     * An entry of a group changed (type, group, child as broadcast): the groups are read again.
     */
    public void onItemMoved(int type, int group, int child) {
        refresh();
    }

    public void onOrientationChanged(boolean portrait) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Mode 2 folds the sidebar to its icons.
     */
    public void setLayoutMode(int mode) {
        folded = mode == 2;
        if (adapter != null) {
            adapter.setFolded(folded);
        }
    }

    public Point getSelectedPosition() {
        return new Point(selected);
    }

    public SideEntry getSelectedEntry() {
        return NavigationState.getInstance().getEntry(selected);
    }

    /**
     * Marks an entry as selected without opening it.
     */
    public void select(Point position) {
        if (position == null) {
            return;
        }
        selected.set(position.x, position.y);
        SideEntry entry = NavigationState.getInstance().getEntry(selected);
        if (entry != null) {
            NavigationState.getInstance().setCurrentRoot(entry.path);
        }
        if (adapter != null) {
            adapter.setSelected(selected);
            int row = adapter.indexOf(selected);
            if (row >= 0 && listView != null) {
                listView.setSelection(row);
            }
        }
    }

    /**
     * Selects the entry on the given sidebar row.
     */
    public void select(int row) {
        FileListAdapter.Item item = adapter == null ? null : adapter.getItem(row);
        if (item != null && item.entry != null) {
            select(new Point(item.group, item.child));
        }
    }

    public void restorePosition(Point position) {
        select(position);
    }

    /**
     * Selects and opens the home entry.
     */
    public void selectDefault() {
        select(NavigationState.getInstance().getDefaultPosition());
        SideEntry entry = getSelectedEntry();
        if (entry != null) {
            open(entry);
        }
    }

    @Override
    public void onEntryClick(FileListAdapter.Item item) {
        select(new Point(item.group, item.child));
        open(item.entry);
    }

    /**
     * "smb:##" asks for a server address; anything else opens its path.
     */
    private void open(SideEntry entry) {
        if ("smb:##".equals(entry.path)) {
            new PathInputDialog(getActivity(), this, toolbarController, "smb://").show();
        } else {
            openPath(FileSystemObject.createFromPath(entry.path));
        }
    }

    /**
     * Opens a folder in the browser, with a history step.
     */
    public void openPath(FileSystemObject node) {
        ClassicalFragment browser = browser();
        if (node != null && browser != null) {
            browser.openNode(node, true);
        }
    }

    public boolean isCollected(SideEntry entry) {
        return NavigationState.getInstance().isCollected(entry);
    }

    /**
     * Adds the folder to the collections group.
     */
    public void addCollection(FileSystemObject node) {
        if (node == null || getActivity() == null) {
            return;
        }
        SideEntry entry = new SideEntry(node.getPath(), node.getName(), true, null);
        if (!isCollected(entry)) {
            NavigationState.getInstance().addCollection(getActivity(), entry);
            refresh();
            Toast.makeText(getActivity(), R.string.add_collection_success, Toast.LENGTH_SHORT).show();
        }
    }
}
