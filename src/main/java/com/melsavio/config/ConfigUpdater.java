/*
 * Fetches newer copies of named configuration files in the background and tells the registered
 * listeners about each one stored. A Request collects names and, when a server address is saved,
 * runs update for each name in turn on the shared task executor. update sends the version saved in
 * preferences and streams a 200 answer into a temporary file. It then renames that file to the
 * versioned name, saves the new version and posts the listener calls to the main thread. Listeners
 * are kept per name in a map guarded by the instance's lock.
 */
package com.melsavio.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps named configuration files current from the config server, whose address is the setting
 * "server:config": GET address/NAME?version=N answers 200 with a newer file (its version in the
 * header Config-Version) or 304. A new file is stored under files/config as NAME_#_VERSION.config
 * and its listeners are told its name, version and path on the main thread.
 */
public class ConfigUpdater {

    public static final String SERVER_KEY = "server:config";
    private static final String TAG = "ConfigUpdater";
    private static final ConfigUpdater instance = new ConfigUpdater();
    /**
     * Holds each config name's listeners in registration order; it is read and written only inside
     * the synchronized methods.
     */
    private final Map<String, List<OnConfigUpdatedListener>> listeners = new HashMap<>();
    /**
     * Listener calls are posted here because update runs on an executor thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface OnConfigUpdatedListener {
        void onConfigUpdated(String name, int version, String path);
    }

    public static ConfigUpdater getInstance() {
        return instance;
    }

    public static Request newRequest() {
        return new Request();
    }

    /**
     * Registering the same listener twice for a name keeps one entry, so it is called once per
     * update. Nothing removes listeners, so the singleton keeps them as long as it lives.
     */
    public synchronized void registerListener(String name, OnConfigUpdatedListener listener) {
        List<OnConfigUpdatedListener> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(name, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    private synchronized List<OnConfigUpdatedListener> listenersOf(String name) {
        List<OnConfigUpdatedListener> list = listeners.get(name);
        // Returns a copy, so listeners are called without the lock and may register others while
        // the loop runs.
        return list == null ? new ArrayList<OnConfigUpdatedListener>() : new ArrayList<>(list);
    }

    private void update(Context context, String server, final String name) {
        String versionKey = "config:version:" + name;
        // The saved version is 0 before the first successful download, so the first request sends
        // version=0.
        int version = PreferenceUtils.getInt(context, versionKey, 0);
        try {
            // The name is URL-encoded as a path segment. With server S, name "a b" and saved
            // version 2, the request is S/a+b?version=2.
            URL url = new URL(server + "/" + URLEncoder.encode(name, "UTF-8") + "?version=" + version);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // Any answer but 200, such as 304 when the saved version is current, ends here
                // without touching files; the finally block still disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                // Without a usable Config-Version header, the new version is one more than the
                // saved one: saved 3 gives 4 and the file NAME_#_4.config.
                final int newVersion = connection.getHeaderFieldInt("Config-Version", version + 1);
                File dir = new File(context.getFilesDir(), "config");
                dir.mkdirs();
                // NAME_#_VERSION.config: the readers (BannerLoader, SplashActivity) take the
                // version from the file name
                final File file = new File(dir, name + "_#_" + newVersion + ".config");
                // Downloading into NAME.download first means a broken transfer never leaves a
                // partial file under the versioned name.
                final File temp = new File(dir, name + ".download");
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    // A failed read or write drops the partial download and rethrows, so the outer
                    // catch logs it and the saved version stays as it was.
                    temp.delete();
                    throw e;
                }
                // A failed rename also leaves the saved version unchanged, so the next request
                // asks for the same update again.
                if (!temp.renameTo(file)) {
                    temp.delete();
                    return;
                }
                // The version is saved only after the file is in place; the next request sends it.
                PreferenceUtils.putInt(context, versionKey, newVersion);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Listeners are looked up when the post runs, so any registered between
                        // the download and that moment are also told.
                        for (OnConfigUpdatedListener listener : listenersOf(name)) {
                            listener.onConfigUpdated(name, newVersion, file.getAbsolutePath());
                        }
                    }
                });
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Network, I/O and parse failures for one name are logged and swallowed, so the
            // Request's loop goes on to the next name.
            LogUtils.error(TAG, "config " + name + " not updated", e);
        }
    }

    /**
     * Holds a one-shot list of config names. addConfig returns the same Request for chaining, and
     * each added name is fetched in turn, duplicates included.
     */
    public static class Request {
        private final List<String> names = new ArrayList<>();

        public Request addConfig(String name) {
            names.add(name);
            return this;
        }

        public void start() {
            final Context context = FileManagerApplication.getAppContext();
            // Without a saved server address, nothing is fetched and no listener is told.
            final String server = PreferenceUtils.getString(context, SERVER_KEY, "");
            if (TextUtils.isEmpty(server)) {
                return;
            }
            // The names are fetched one after another on a single executor task, in the order they
            // were added.
            FileManagerApplication.taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    for (String name : names) {
                        instance.update(context, server, name);
                    }
                }
            });
        }
    }
}
