/*
 * A GridLayoutManager that also stores a view-type code and builds the matching content view
 * holder, so the code that picks the layout also picks the item views. Only the six-argument
 * constructor stores the context, fragment and view type. createViewHolder inflates through that
 * stored context, so it needs an instance built with that constructor. The view type can be
 * changed later, and the change affects only holders created afterwards.
 */
package com.melsavio.phoenix_one.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.callback.LayoutProvider;
import com.melsavio.phoenix_one.adapter.holder.BaseContentHolder;
import com.melsavio.phoenix_one.adapter.holder.ContentAlbumVideoHolder;
import com.melsavio.phoenix_one.adapter.holder.ContentGridItemHolder;
import com.melsavio.phoenix_one.adapter.holder.ContentListHolder;
import com.melsavio.phoenix_one.adapter.holder.ContentSimpleListHolder;
import com.melsavio.phoenix_one.fragment.FragmentPhoenixOneContent;

public class PhoenixOneLayoutManager extends GridLayoutManager implements LayoutProvider {

    private Context context;
    private FragmentPhoenixOneContent content;
    private int viewType;

    public PhoenixOneLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PhoenixOneLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public PhoenixOneLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public PhoenixOneLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout, int viewType, FragmentPhoenixOneContent content) {
        // Chains to the four-argument constructor for the grid setup, then stores the fields that
        // createViewHolder needs.
        this(context, spanCount, orientation, reverseLayout);
        this.context = context;
        this.content = content;
        this.viewType = viewType;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    /**
     * Holders that already exist keep their layout; only later createViewHolder calls use the new
     * type.
     */
    public void setViewType(int currentViewType) {
        viewType = currentViewType;
    }

    /**
     * Maps the stored type to a holder: 1000 gives a grid item, 1001 a simple list item, 1002 a
     * list item that is also given the fragment, and 1003 an album item. Any other type returns
     * null. For example, type 1002 inflates content_list_item into a ContentListHolder and calls
     * setFragment(content). Each layout is inflated with attachToRoot false, because RecyclerView
     * adds holder views itself.
     */
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent){
        BaseContentHolder holder;
        switch (viewType){
            case 1000:
                holder = new ContentGridItemHolder(LayoutInflater.from(context).inflate(R.layout.phoenix_one_content_grid_item,parent,false));
                break;
            case 1001:
                holder = new ContentSimpleListHolder(LayoutInflater.from(context).inflate(R.layout.phoenix_one_content_simple_list_item,parent,false));
                break;
            case 1002:
                holder = new ContentListHolder(LayoutInflater.from(context).inflate(R.layout.content_list_item,parent,false));
                ((ContentListHolder) holder).setFragment(content);
                break;
            case 1003:
                holder = new ContentAlbumVideoHolder(LayoutInflater.from(context).inflate(R.layout.content_album_item,parent,false));
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }
}
