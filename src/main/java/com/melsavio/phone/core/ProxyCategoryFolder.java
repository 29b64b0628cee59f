/*
 * Builds the pictures category tile on the phone and TV home pages and fills it with the folder's
 * icon, name and count. PhoneHomePage puts it in place of the home folder's category 1.
 * ItemViewFactory creates ProxyViewHolder rows for view type 1, and bindViewHolder fills them.
 */
package com.melsavio.phone.core;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;

/**
 * The pictures category of the phone and TV home pages: it lists the picture albums and shows
 * them in the album layout.
 */
public class ProxyCategoryFolder extends CategoryFolder {

    public ProxyCategoryFolder() {
        super(1, 0);
        name = ResourceUtils.getString(R.string.phone_category_pic_vid);
    }

    /**
     * Home page tile of a category: icon, label and count.
     */
    public static class ProxyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per row in the constructor, so binding does no view searches.
         */
        public ImageView mHomeCategoryIcon;
        public TextView mHomeCategoryLabel;
        public TextView mHomeCategoryNumber;

        public ProxyViewHolder(View itemView) {
            super(itemView);
            mHomeCategoryIcon = (ImageView) itemView.findViewById(R.id.home_category_icon);
            mHomeCategoryLabel = (TextView) itemView.findViewById(R.id.home_category_label);
            mHomeCategoryNumber = (TextView) itemView.findViewById(R.id.home_category_number);
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // The holder must be a ProxyViewHolder, as ItemViewFactory makes for view type 1. Any
        // other holder throws ClassCastException here.
        ProxyViewHolder tile = (ProxyViewHolder) holder;
        tile.mHomeCategoryIcon.setImageResource(iconRes);
        tile.mHomeCategoryLabel.setText(name);
        // Until showCount is set, the tile shows the loading text instead of a count, so a count
        // of 0 is never shown too early.
        if (showCount) {
            tile.mHomeCategoryNumber.setText(String.valueOf(count));
        } else {
            tile.mHomeCategoryNumber.setText(R.string.category_loading);
        }
        // The folder is itself the click listener, so a tap on the tile goes to the folder's own
        // onClick.
        tile.itemView.setOnClickListener(this);
    }
}
