package com.melsavio.phone.callback;

import com.melsavio.phone.core.ProxyLabel;

/**
 * A group label of the network neighbourhood was tapped to fold or unfold its group. The lists
 * implement it under one of three names; the holders call onLabelToggled, which reaches
 * whichever one a list implements.
 */
public interface OnLabelToggleListener {
    default void onLabelToggled(ProxyLabel label) {
        onGroupToggled(label);
    }

    default void onGroupToggled(ProxyLabel label) {
        onLabelToggle(label);
    }

    default void onLabelToggle(ProxyLabel label) {
    }
}
