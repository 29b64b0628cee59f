/*
 * check runs silently, while UpdateUtils calls run with manual set to true. run reads the server
 * address and does the request on the shared taskExecutor. It then posts the outcome to the main
 * thread, where show chooses between a dialog, a toast or nothing. The manual flag only decides
 * whether failures and the already-newest case produce a toast. A newer version gets the dialog
 * either way, unless the activity is finishing.
 */
package com.melsavio.filemanager.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.phoenixos.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the update server (its address is the setting "server:update") for the newest version:
 * GET address?package=…&versionCode=… answers JSON {versionCode, versionName, url}. A newer
 * version is offered in a dialog that opens its url.
 */
public class UpdateChecker {

    public static final String SERVER_KEY = "server:update";
    private static final String TAG = "UpdateChecker";

    public static void check(Activity activity) {
        run(activity, false);
    }

    static void run(final Context context, final boolean manual) {
        final String server = PreferenceUtils.getString(context, SERVER_KEY, "");
        // No configured server means nothing is requested, and only a manual check tells the user.
        if (TextUtils.isEmpty(server)) {
            if (manual) {
                Toast.makeText(context, R.string.update_check_failed, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Bound to the main looper whatever thread run is called on, so show can build toasts and
        // dialogs.
        final Handler main = new Handler(Looper.getMainLooper());
        FileManagerApplication.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject latest = null;
                // If any step below throws, current keeps 0 or its looked-up value and latest
                // stays null, which show treats as a failed check.
                int current = 0;
                try {
                    current = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    // Only the package name is URL-encoded. For an address A and installed code 12
                    // this gives A?package=<encoded name>&versionCode=12.
                    URL url = new URL(server + "?package="
                            + URLEncoder.encode(context.getPackageName(), "UTF-8")
                            + "&versionCode=" + current);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Connecting and each wait for data are each limited to 10 seconds, so a dead
                    // server does not hold the worker thread indefinitely.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // HttpURLConnection throws here for error statuses of 400 and above, so those
                    // land in the catch below as a failed check.
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        // The body is decoded only after all bytes are collected, so a multibyte
                        // UTF-8 character split across two buffer reads still decodes correctly.
                        latest = new JSONObject(out.toString("UTF-8"));
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Network, HTTP and JSON parse errors all end here; the result is still
                    // posted, with latest null.
                    LogUtils.error(TAG, "update check failed", e);
                }
                // Copied into final locals because the anonymous Runnable below can only capture
                // final variables.
                final JSONObject result = latest;
                final int installed = current;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        show(context, result, installed, manual);
                    }
                });
            }
        });
    }

    private static void show(Context context, JSONObject latest, int current, boolean manual) {
        // A reply without a numeric versionCode counts as 0 through optInt, so it never beats an
        // installed version above 0.
        if (latest == null) {
            if (manual) {
                Toast.makeText(context, R.string.update_check_failed, Toast.LENGTH_SHORT).show();
            }
        } else if (latest.optInt("versionCode") > current) {
            // A dialog cannot be shown on a finishing activity, so the offer is dropped silently.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            final String link = latest.optString("url");
            new AlertDialog.Builder(context)
                    .setTitle(R.string.update_available)
                    .setMessage(latest.optString("versionName"))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            // If no installed app can open the link, the tap does nothing.
                            if (DeviceUtils.canHandleIntent(context, intent)) {
                                context.startActivity(intent);
                            }
                        }
                    })
                    .show();
        } else if (manual) {
            // Reached when the server's versionCode is not above the installed one.
            Toast.makeText(context, R.string.update_latest, Toast.LENGTH_SHORT).show();
        }
    }
}
