/*
 * Keeps a foreground service with one ongoing notification alive while file tasks run.
 * "action_show_notify" builds a fresh notification from the intent's message and ticker and calls
 * startForeground with the same id each time, so repeated calls replace the shown text.
 * "action_hide_notify" stops the service. Tapping the notification opens RunningTasksActivity. On
 * devices that ChannelHelper picks out, a CacheManager is started with the service and stopped
 * when the service is destroyed.
 */
package com.melsavio.filemanager.tasks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.activities.RunningTasksActivity;
import com.melsavio.filemanager.misc.CacheManager;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.phoenixos.R;

public class BackgroundTaskNotificationService extends Service {

    private static final String CHANNEL_ID = "file_tasks";

    private int requestCode = 0;

    CacheManager notifier;

    @Override
    public void onCreate() {
        super.onCreate();
        if (ChannelHelper.isLenovoLike()) {
            // The notifier lives exactly as long as the service; onDestroy stops it only if it was
            // created here.
            notifier = new CacheManager();
            notifier.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with no intent has nothing to show, so the method returns at once.
        if (intent == null)
            return START_STICKY_COMPATIBILITY;
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("action_show_notify")) {
                startForeground(1, buildNotification(intent));
            } else if (action.equals("action_hide_notify")) {
                stopSelf();
            }
        }
        // Unknown or empty actions fall through to Service's default return value.
        return super.onStartCommand(intent, flags, startId);
    }

    private Notification buildNotification(Intent intent) {
        String ticker = intent.getStringExtra("extra_key_notify_msg");
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(ticker)
                .setContentIntent(createContentIntent())
                .setSmallIcon(R.drawable.file_manager_icon)
                .setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(FileManagerApplication.getAppContext(), R.drawable.file_manager_icon)).getBitmap());
        // From Android 8 a notification needs a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel with an existing id does not add a second one, so this can run on
            // every build.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.task_channel), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL_ID);
        }

        String tt = intent.getStringExtra("extra_key_notify_ticker");
        if (!TextUtils.isEmpty(tt)) {
            builder.setTicker(tt);
        }
        Notification n = builder.getNotification();
        // The flags are assigned rather than added to, so these two are the only flags set: the
        // notification stays ongoing and is not removed by clear-all.
        n.flags = Notification.FLAG_NO_CLEAR
                | Notification.FLAG_ONGOING_EVENT;
        return n;
    }

    private PendingIntent createContentIntent() {
        Intent intent = new Intent(this, RunningTasksActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The counter gives each PendingIntent its own request code, and FLAG_UPDATE_CURRENT
        // refreshes the extras if a matching one exists.
        return PendingIntent.getActivity(this, requestCode ++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notifier != null)
            notifier.stop();
    }
}
