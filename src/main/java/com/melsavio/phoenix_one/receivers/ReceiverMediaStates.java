package com.melsavio.phoenix_one.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.misc.LogUtils;

/**
 * Logs each received intent and notifies the listener if one is set. With no listener the
 * broadcast is only logged.
 */
public class ReceiverMediaStates extends BroadcastReceiver {
  public static final String TAG = ReceiverMediaStates.class.getName();
  private MediaStateListener listener;

  @Override
  public void onReceive(Context context, Intent intent) {
    LogUtils.info(TAG, intent.toString());
    if (listener != null) {
      listener.onStateChanged();
    }
  }

  public interface MediaStateListener {
    void onStateChanged();
  }
}
