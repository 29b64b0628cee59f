/*
 * Fills the detail columns of each row after NodeAdapter has set its icon, name and selection. The
 * page's name width and column switches are kept in fields and applied to every row when the list
 * redraws.
 */
package com.melsavio.filemanager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyFolder;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;

/**
 * Nodes as detail rows: name, modification date, size and type columns. The page sets the name
 * column's width and which of the other columns show.
 */
public class ListNodeAdapter extends NodeAdapter {
    /**
     * 0 keeps the layout's own name width; a positive value, in pixels, is forced on every row.
     */
    private int nameWidth;
    private boolean showDate = true, showSize = true, showType = true;

    public ListNodeAdapter(Context context, ItemCallback callback, AbsListView listView, DirectoryView navigator) {
        super(context, callback, listView, navigator);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_node_list;
    }

    public void setNameWidth(int nameWidth) {
        this.nameWidth = nameWidth;
        notifyDataSetChanged();
    }

    public void setColumns(boolean showDate, boolean showSize, boolean showType) {
        this.showDate = showDate;
        this.showSize = showSize;
        this.showType = showType;
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(View view, FileSystemObject node) {
        // The empty-folder placeholder gets blank columns.
        boolean real = !(node instanceof ProxyFolder);
        if (nameWidth > 0) {
            View name = view.findViewById(R.id.name_column);
            ViewGroup.LayoutParams params = name.getLayoutParams();
            // Layout params are set again only when the width differs, since setting them asks for
            // a new layout.
            if (params.width != nameWidth) {
                params.width = nameWidth;
                name.setLayoutParams(params);
            }
        }
        setColumn(view, R.id.date, showDate, real ? PathUtils.formatDate(node.getModifiedTime()) : "");
        // Folders show no size.
        setColumn(view, R.id.size, showSize,
                real && !node.isDirectory() ? PathUtils.formatSize(node.getSize()) : "");
        String type = "";
        if (real) {
            String extension = PathUtils.getExtension(node.getName());
            // A folder shows the folder label. A file shows its extension upper-cased (pdf shows
            // as PDF), or nothing when it has none.
            type = node.isDirectory() ? context.getString(R.string.folder_type)
                    : (extension == null || extension.isEmpty() ? "" : extension.toUpperCase());
        }
        setColumn(view, R.id.type, showType, type);
    }

    private static void setColumn(View row, int id, boolean visible, String text) {
        TextView column = (TextView) row.findViewById(id);
        // GONE removes a hidden column from the row's layout instead of leaving a blank gap.
        column.setVisibility(visible ? View.VISIBLE : View.GONE);
        column.setText(text);
    }
}
