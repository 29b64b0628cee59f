/*
 * Keeps an optional banner image in app-private storage, driven by a JSON config file whose name
 * also carries a version number. loadConfig parses the config and then takes one of three paths:
 * it reuses the cached image, starts a background download, or deletes the cached files when the
 * banner is disabled. Downloads go through one static BannerDownloadTask at a time, which fetches
 * into a temporary file and renames it over the cached image only after a successful copy. The TV
 * flag set at construction decides which of the two image URLs is fetched.
 */
package com.melsavio.filemanager.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.melsavio.common.io.FileIo;
import com.melsavio.filemanager.FileManagerApplication;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerLoader {

    private boolean enabled;
    private int version;
    private String imageUrl;
    private String tvImageUrl;
    private String link;
    private Bitmap bitmap;
    /**
     * Set once in the constructor; any exception from the TV check leaves it false.
     */
    private boolean tvDevice;

    private final File filesDir;
    private final String packageName;
    /**
     * Static, so at most one download runs across all loader instances; onPostExecute clears it.
     */
    private static BannerDownloadTask activeTask;

    public BannerLoader(Context context) {
        filesDir = context.getFilesDir();
        packageName = context.getPackageName();
        try {
            if (DeviceUtils.isTvDevice(FileManagerApplication.getAppContext())) {
                tvDevice = true;
            } else {
                tvDevice = false;
            }
        } catch (Exception e) {
            tvDevice = false;
        }
    }

    /**
     * Uses a fresh loader with forceDownload, so an enabled banner starts a download (unless one
     * is already running) instead of reading the cache.
     */
    public static void loadBanner(Context context, String absolutePath) {
        File configFile = new File(absolutePath);
        new BannerLoader(context).loadConfig(configFile, true);
    }

    /**
     * Returns true only when the banner is enabled, no download is forced and the cached image
     * decodes; the decoded bitmap is then kept in this loader. Every other path returns false,
     * including a missing config and any exception.
     */
    public synchronized boolean loadConfig(File configFile, boolean forceDownload) {
        Log.d("BannerInfo", "loadConfig forceDownload = " + forceDownload + " file = " + configFile);

        if (configFile != null && configFile.exists() && configFile.isFile()) {
            try {
                // On a fresh loader, a config that fails to parse leaves enabled false, so the
                // disabled branch below deletes any cached image.
                parseConfig(FileIo.readText(configFile));
                this.version = readVersion(configFile);
                if (enabled) {
                    if (forceDownload) {
                        startDownload();
                    } else {
                        // A missing or undecodable banner_img falls through to a download.
                        final File bannerImageFile = new File(filesDir, "banner_img");
                        if (bannerImageFile.exists() && bannerImageFile.isFile()) {
                            Log.d("TEST", " = = bannerImageFile: " + bannerImageFile.getAbsolutePath());
                            Bitmap bitmap = BitmapFactory.decodeFile(bannerImageFile.getAbsolutePath());
                            if (bitmap != null) {
                                this.bitmap = bitmap;
                                return true;
                            } else {
                                startDownload();
                            }
                        } else {
                            startDownload();
                        }
                    }
                } else {
                    // Disabling removes both the cached image and any leftover temporary download.
                    final File imgFile = new File(filesDir, "banner_img");
                    final File tmpFile = new File(filesDir, "banner_img.tmp");
                    imgFile.delete();
                    tmpFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("BannerInfo", "", e);
            }
        }
        return false;
    }

    /**
     * All four keys are read into locals before any field is assigned. A missing or mistyped key
     * therefore throws before anything changes and leaves the previous values intact.
     */
    private void parseConfig(String configContent) {
        try {
            final JSONObject jo = new JSONObject(configContent);
            final boolean enabled = jo.getBoolean("enable");
            final String link = jo.getString("link");
            final String imageUrl = jo.getString("img");
            final String tvImageUrl = jo.getString("tvimg");
            this.enabled = enabled;
            this.link = link;
            this.imageUrl = imageUrl;
            this.tvImageUrl = tvImageUrl;
            Log.d("BannerInfo", "enable = " + enabled + " link = " + link + " img = " + imageUrl);
        } catch (JSONException e) {
            Log.e("BannerInfo", "", e);
        }
    }


    /**
     * If a download is already in flight, this does nothing, even when the URL differs.
     */
    private void startDownload() {
        File bannerImageFile = new File(filesDir, "banner_img");
        File bannerImageTmpFile = new File(filesDir, "banner_img.tmp");
        if (activeTask == null) {
            if (tvDevice) {
                activeTask = new BannerDownloadTask(tvImageUrl, bannerImageTmpFile, bannerImageFile);
            } else {
                activeTask = new BannerDownloadTask(imageUrl, bannerImageTmpFile, bannerImageFile);
            }
            activeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Copies the body to targetFile only on HTTP 200; other status codes and any exception give
     * false. The connect timeout is 10 seconds, and the finally block disconnects on every path.
     */
    private boolean downloadImage(String imageUrl, File targetFile) {
        HttpURLConnection conn = null;
        try {
            final URL url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setDoInput(true);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return FileIo.copyToFile(conn.getInputStream(), targetFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("BannerInfo", "Error connecting server..", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    /**
     * Strips .config, splits on _#_ and parses the last piece. Example: banner_#_12.config gives
     * tokens banner and 12, so 12. A name without .config, or with a non-numeric last piece, gives
     * 0.
     */
    private int readVersion(File file) {
        final String name = file.getName();
        if (name.endsWith(".config")) {
            final String versionText = name.substring(0, name.length() - ".config".length());
            String[] tokens = versionText.split("_#_");
            String lastToken = "";
            if (tokens != null && tokens.length > 0) {
                lastToken = tokens[tokens.length - 1];
            }
            try {
                return Integer.parseInt(lastToken);
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    private class BannerDownloadTask extends AsyncTask<Void, Void, Void> {

        private String url;
        private File tempFile;
        private File targetFile;

        private BannerDownloadTask(String url, File tempFile, File targetFile) {
            this.url = url;
            this.tempFile = tempFile;
            this.targetFile = targetFile;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            boolean result = downloadImage(url, tempFile);
            Log.d("BannerInfo", "downloadImage result = " + result);
            if (result) {
                // Renaming only after a successful copy keeps a partial download out of the file
                // that loadConfig decodes.
                tempFile.renameTo(targetFile);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the work finishes and lets the next startDownload
            // create a new task.
            activeTask = null;
        }
    }
}
