/*
 * Binds a group header of the network neighbourhood. It sets the title text, sets the arrow angle
 * from the expanded flag, reports a row click to the toggle listener, and wires the optional
 * action button to the action listener.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.callback.ClickActionListener;
import com.melsavio.phone.callback.OnLabelToggleListener;
import com.melsavio.phone.core.ProxyLabel;

/**
 * Head of a group of the network neighbourhood: its title, an arrow that folds the group, and
 * for the recent group a button that clears it.
 */
public class SmbLabelHolder extends FileViewHolder {

    private TextView title;
    private ImageView arrow;
    private View action;

    public SmbLabelHolder(View view) {
        super(view);
        // These lookups are used without null checks, so the header layout must contain all three
        // ids.
        title = (TextView) view.findViewById(R.id.phone_smb_group_title);
        arrow = (ImageView) view.findViewById(R.id.phone_smb_group_arrow);
        action = view.findViewById(R.id.phone_smb_group_action);
    }

    public void bind(Context context, final ProxyLabel label, boolean expanded,
                     final OnLabelToggleListener toggleListener, final ClickActionListener actionListener) {
        title.setText(label.title);
        // The arrow sits at 0 degrees when expanded and is turned a quarter counter-clockwise, to
        // -90, when folded.
        arrow.setRotation(expanded ? 0 : -90);
        // The holder keeps no expanded state itself; the arrow only changes when bind is called
        // again with a new flag.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleListener != null) {
                    toggleListener.onLabelToggled(label);
                }
            }
        });
        // Visibility is set in both branches because a recycled header may have shown the button
        // for another group.
        if (actionListener == null) {
            action.setVisibility(View.GONE);
        } else {
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onRefresh();
                }
            });
        }
    }
}
