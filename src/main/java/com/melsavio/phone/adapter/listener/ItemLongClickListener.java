package com.melsavio.phone.adapter.listener;

import android.view.View;

/**
 * A row was long pressed; true when the press was used.
 */
public interface ItemLongClickListener {
    boolean onItemLongClick(View view, int position, int viewType);
}
