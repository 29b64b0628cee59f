/*
 * Logs each storage media broadcast and passes it on to a MediaStateListener as a bare
 * onStateChanged call. The mounted, unmounted, removed and bad-removal actions all lead to the
 * same call. The listener is not told which state or which volume changed. The caller registers
 * the receiver on a Context of its choice through register.
 */
package com.melsavio.phoenix_one.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.filemanager.misc.LogUtils;

public class ReceiverMediaStates extends BroadcastReceiver {
  public static final String TAG = ReceiverMediaStates.class.getName();
  private MediaStateListener listener;
  private final IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);

  /**
   * The listener hears of each storage that is mounted, unmounted or removed once register has
   * run.
   */
  public ReceiverMediaStates(MediaStateListener listener) {
    this.listener = listener;
    filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
    filter.addAction(Intent.ACTION_MEDIA_REMOVED);
    filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
    // Media broadcasts carry a file: URI for the volume, and an IntentFilter with no data scheme
    // matches only intents without data, so this line is needed for any of the four actions to
    // arrive.
    filter.addDataScheme("file");
  }

  public Intent register(Context context) {
    return context.registerReceiver(this, filter);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    LogUtils.i(TAG, intent.toString());
    // With a null listener the broadcast is logged and then dropped.
    if (listener != null) {
      listener.onStateChanged();
    }
  }

  public interface MediaStateListener {
    void onStateChanged();
  }
}
