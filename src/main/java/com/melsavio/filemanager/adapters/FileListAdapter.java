/*
 * Flattens the sidebar's groups of entries into one list of rows: for each shown group, a title
 * row and then one row per entry. Rows are addressed by (group, child) in a Point, where group is
 * the index in the list given to setGroups, so hidden and empty groups leave the others' numbers
 * unchanged. The selected Point marks one entry as activated, and folding hides the names. Clicks,
 * long clicks and touches on entry rows all go to the EntryListener.
 */
package com.melsavio.filemanager.adapters;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.model.IdViewPair;
import com.melsavio.filemanager.model.SideEntry;
import com.melsavio.filemanager.phoenixos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the classical sidebar: a title row per group, then the group's entries. Folded,
 * the sidebar shows the entries' icons only.
 */
public class FileListAdapter extends BaseAdapter implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener {

    /**
     * A group title (child -1) or an entry at (group, child).
     */
    public static class Item {
        /**
         * This is the index in the groups passed to setGroups, not a count of the shown groups.
         */
        public final int group;
        public final int child;
        public final SideEntry entry;
        /**
         * For a title row this is the group's heading; for an entry row it is the entry's label.
         */
        public final String title;

        Item(int group, int child, SideEntry entry, String title) {
            this.group = group;
            this.child = child;
            this.entry = entry;
            this.title = title;
        }
    }

    /**
     * Told when an entry is picked.
     */
    public interface EntryListener {
        void onEntryClick(Item item);
    }

    private static final int[] GROUP_TITLES = {R.string.nav_group_home, R.string.nav_group_quick,
            R.string.nav_group_storage, R.string.nav_group_network};

    private final Context context;
    private final EntryListener listener;
    private final List<Item> items = new ArrayList<>();
    /**
     * x is the group and y the child of the highlighted entry; (-1, -1) highlights none.
     */
    private final Point selected = new Point(-1, -1);
    private boolean folded;

    public FileListAdapter(Context context, EntryListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Empty groups get no title row. hiddenGroup (or -1) is left out.
     */
    public void setGroups(List<List<SideEntry>> groups, int hiddenGroup) {
        items.clear();
        for (int g = 0; g < groups.size(); g++) {
            // Skipped groups keep their index: with group 1 empty, group 2's rows still carry
            // group 2.
            if (g == hiddenGroup || groups.get(g).isEmpty()) {
                continue;
            }
            // The heading is picked by group index modulo the four titles, so a fifth group (index
            // 4) would reuse the first title.
            items.add(new Item(g, -1, null, context.getString(GROUP_TITLES[g % GROUP_TITLES.length])));
            for (int c = 0; c < groups.get(g).size(); c++) {
                items.add(new Item(g, c, groups.get(g).get(c), groups.get(g).get(c).label));
            }
        }
        notifyDataSetChanged();
    }

    public void setSelected(Point position) {
        // The coordinates are copied, so the caller's Point can change later without moving the
        // highlight.
        selected.set(position.x, position.y);
        notifyDataSetChanged();
    }

    public void setFolded(boolean folded) {
        this.folded = folded;
        notifyDataSetChanged();
    }

    /**
     * The list row of an entry, or -1.
     */
    public int indexOf(Point position) {
        for (int i = 0; i < items.size(); i++) {
            // A position with child -1 matches a group's title row.
            if (items.get(i).group == position.x && items.get(i).child == position.y) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows are disabled, so the list neither clicks nor highlights them.
        return items.get(position).entry != null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types keep recycled title views and entry views apart, so the casts in getView
        // hold.
        return items.get(position).entry == null ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = items.get(position);
        if (item.entry == null) {
            TextView title = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_navigation_group, parent, false));
            title.setText(item.title);
            // INVISIBLE keeps the title row's height while folded, so the entries do not shift up.
            title.setVisibility(folded ? View.INVISIBLE : View.VISIBLE);
            return title;
        }
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_navigation_entry, parent, false);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(item.entry.selectorRes);
        TextView label = (TextView) view.findViewById(R.id.name);
        label.setText(item.title);
        // GONE collapses the label, leaving only the icon.
        label.setVisibility(folded ? View.GONE : View.VISIBLE);
        view.setActivated(item.group == selected.x && item.child == selected.y);
        return view;
    }

    /**
     * A tap or click released on a row picks its entry; true stops the list's own click.
     */
    public boolean onItemTouch(IdViewPair info, float x, float y) {
        // The press coordinates x and y are not used; only the row the press landed on matters.
        Item item = info == null ? null : getItem(info.id);
        if (item == null || item.entry == null) {
            return false;
        }
        listener.onEntryClick(item);
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Item item = getItem(position);
        if (item != null && item.entry != null) {
            listener.onEntryClick(item);
        }
        // Returns true even on a title row, so the list never runs its own long-click handling.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click does exactly what a long click does.
        onItemLongClick(parent, view, position, id);
    }
}
