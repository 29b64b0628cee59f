/*
 * Starts or stops the HTTP transfer WebService when the share switch toggles. Checking the switch
 * starts it serving the navigator's current path, and unchecking stops it.
 */
package com.melsavio.phoenix_one.fragment;

import android.widget.CompoundButton;

import com.melsavio.httptransfer.WebService;

final class HttpSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final PhoenixOneFragment fragment;

    private HttpSwitchListener(PhoenixOneFragment fragment) {
        this.fragment = fragment;
    }

    public static CompoundButton.OnCheckedChangeListener create(PhoenixOneFragment fragment) {
        return new HttpSwitchListener(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // transferBinder is set in onServiceConnected and cleared in onServiceDisconnected.
        // Toggles made before a connection, or after a disconnect, therefore do nothing.
        if (fragment.transferBinder != null) {
            if (b) {
                WebService.start(fragment.getContext(), fragment.navigator.getCurrentNode().getPath());
            } else {
                WebService.stop(fragment.getContext());

            }
        }

    }
}
