/*
 * Event-bus handler that refreshes the navigator's listing when a TextEvent names the path
 * currently shown. Events carrying other paths or null text are ignored.
 */
package com.melsavio.phoenix_one.fragment;

import android.util.Log;

import com.melsavio.phoenix_one.event.TextEvent;

final class NodeChangeAction implements rx.functions.Action1 {

    private final PhoenixOneFragment fragment;

    private NodeChangeAction(PhoenixOneFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Action1 create(PhoenixOneFragment fragment){
        return new NodeChangeAction(fragment);
    }

    @Override
    public void call(Object o) {
        // The subscription filters the bus with ofType(TextEvent.class), so every object that
        // reaches this method is a TextEvent.
        TextEvent textEvent = (TextEvent) o;
        // The comparison uses the path shown at the moment the event arrives, so an event for a
        // folder the user has already left causes no refresh.
        if (textEvent.text != null && textEvent.text.equals(fragment.navigator.getCurrentNode().getPath())) {
            Log.d("ryanhuen", "FragmentPhoenixOne : updateCurNode: ");
            fragment.navigator.refreshCurrent(true);
        }
    }
}
