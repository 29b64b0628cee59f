/*
 * Base RecyclerView adapter that adds focus handling to each bound item view and offers a bind
 * hook. Subclasses reach it through super.onBindViewHolder. That call installs a FocusListener,
 * which sends every focus change to FocusHelper.updateFocus with default cursor options and then
 * to an optional item focus listener. After installing it, the call invokes the optional
 * OnBindListener.
 */
package com.melsavio.phoenix_one.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsavio.focus.FocusCursorOptions;
import com.melsavio.focus.FocusHelper;

public abstract class FocusAwareAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private OnItemFocusListener<VH> focusListener;
    protected Context context;

    private OnBindListener bindListener;
    public void setOnBindListener(OnBindListener listener) {
        bindListener = listener;
    }

    public interface OnItemFocusListener<VH extends RecyclerView.ViewHolder> {
        void onFocusChanged(boolean hasFocus, VH holder, int position);
    }

    public interface OnBindListener {
        void onBind(RecyclerView.ViewHolder holder, int position);
    }
    public FocusAwareAdapter(Context context) {
        this.context = context;
    }


    @Override
    public void onBindViewHolder(VH holder, int position) {
        // A new listener is made on each bind, so focus callbacks report the holder and position
        // given at this bind. Subclasses that later set the view's focus listener to null remove
        // it.
        holder.itemView.setOnFocusChangeListener(new FocusListener(holder, position));
        if (bindListener != null) {
            // The hook runs after the focus listener is installed, so it sees the view already
            // wired.
            bindListener.onBind(holder, position);
        }
    }

    final class FocusListener implements View.OnFocusChangeListener {
        VH holder;
        int position;
        public FocusListener(VH holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Cursor handling runs before the optional item listener, so that listener sees the
            // updated focus drawing.
            FocusHelper.updateFocus(v, hasFocus, new FocusCursorOptions());
            if (focusListener != null) {
                focusListener.onFocusChanged(hasFocus, holder, position);
            }
        }
    }

}
