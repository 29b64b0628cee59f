package com.melsavio.phone.adapter.listener;

import android.view.View;

/**
 * A row was tapped: its position at tap time and the view type it was created with.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position, int viewType);
}
