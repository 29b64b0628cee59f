package com.melsavio.phone.callback;

import com.melsavio.phone.core.ProxyLabel;

/**
 * A group label of the network neighbourhood was tapped to fold or unfold its group.
 */
public interface OnLabelToggleListener {
    void onLabelToggled(ProxyLabel label);
}
