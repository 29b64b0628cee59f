/*
 * Shows breadcrumb items, each as a title label, in a RecyclerView built on FocusAwareAdapter.
 * setCrumbs stores the given list as is and redraws every row. Binding tags each item view with
 * its crumb, runs the base bind and then sets the title.
 */
package com.melsavio.phoenix_one.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.Crumb;

import java.util.ArrayList;
import java.util.List;

public class CrumbAdapter extends FocusAwareAdapter {

    private List<Crumb.CrumbItem> crumbs = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CrumbHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CrumbAdapter(Context context) {
        super(context);
    }

    public void setCrumbs(List<Crumb.CrumbItem> crumbs) {
        this.crumbs = crumbs;
        // A full redraw is used because no diff is computed between the old and new crumb lists.
        notifyDataSetChanged();
    }

    public CrumbHolder createHolder(ViewGroup parent, int viewType) {
        return new CrumbHolder(LayoutInflater.from(context).inflate(R.layout.crumb_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so setCrumbs(null) empties the row instead of failing.
        return crumbs == null || crumbs.isEmpty() ? 0 : crumbs.size();
    }

    public void bindHolder(CrumbHolder holder, int position) {
        // The crumb is stored on the view so code that only holds the view can get its item back.
        holder.itemView.setTag(crumbs.get(position));
        super.onBindViewHolder(holder, position);
        // This must follow super.onBindViewHolder, which has just installed a FocusListener;
        // clearing it earlier would be undone, and crumbs would then drive focus-cursor updates.
        holder.itemView.setOnFocusChangeListener(null);
        holder.title.setText(crumbs.get(position).name);
    }

    class CrumbHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView title;
        private ImageView arrow;

        public CrumbHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.crumb_item);
            title = (TextView) itemView.findViewById(R.id.crumb_item_text);
            arrow = (ImageView) itemView.findViewById(R.id.right_arrow_icon);
        }
    }

}
