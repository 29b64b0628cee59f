/*
 * Exercises what SplashActivity handles at start: an agreement dialog for partner-channel builds,
 * the storage permission, and the splash ad. In the ad test a local config server's answers are
 * saved as files by ConfigUpdater, and its image is stored among the app's files. Later launches
 * read those files, show the image with a skip countdown, count skips in preferences and open the
 * ad's link on a click. launch() builds the splash from the package's launch intent, and
 * startedMain checks whether the next screen started is MainActivity.
 */
package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the agreement on partner channels, the storage permission, and the splash ad that
 * ConfigUpdater keeps from the config server (here a server on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity launch() {
        // The manifest's launch intent, so the splash receives the same intent a start from the
        // launcher would carry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private static boolean startedMain(Context activity) {
        Intent next = shadowOf((android.app.Activity) activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // only once; null means nothing was started.
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void splashAdFromTheConfigServerIsShownUntilClicked() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] image = png.toByteArray();
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = image;
                // Paths under /config/ get a JSON config with both images pointing at /ad.png and
                // the Config-Version header 5; the display-time config also sets display_time 2,
                // which shows up as Skip 2. Every other path serves the PNG.
                if (path.startsWith("/config/")) {
                    String ad = "\"img\":\"" + base + "/ad.png\",\"tvimg\":\"" + base + "/ad.png\"";
                    body = (path.endsWith("splash_display_time_en")
                            ? "{\"enable\":true,\"link\":\"" + base + "/offer\"," + ad + ",\"display_time\":\"2\"}"
                            : "{\"enable\":true,\"link\":\"" + base + "/offer\"," + ad + "}").getBytes("UTF-8");
                    exchange.getResponseHeaders().add("Config-Version", "5");
                }
                // A request whose query already carries version=5 gets 304 with no body;
                // String.valueOf turns a missing query into the text null, which never matches.
                if (String.valueOf(exchange.getRequestURI().getQuery()).contains("version=5")) {
                    exchange.sendResponseHeaders(304, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        try {
            PreferenceUtils.putString(app, "server:config", base + "/config");
            // the first start finds no splash yet, and fetches the configs meanwhile
            AppRunner.start("phone");
            File banner = new File(app.getFilesDir(), "banner_img");
            // The downloads run off the main thread, so this polls for banner_img up to 400 times
            // at 50 ms, at most about 20 seconds.
            for (int i = 0; i < 400 && !banner.exists(); i++) {
                Thread.sleep(50);
            }
            assertEquals(image.length, banner.length());
            // The saved file's name joins the config name and the version 5 that came from the
            // Config-Version header.
            assertTrue(new File(app.getFilesDir(), "config/splash_display_time_en_#_5.config").exists());

            // the next start shows the ad with its countdown; skipping counts
            SplashActivity splash = launch();
            ImageView ad = (ImageView) splash.findViewById(R.id.cz_splash_display_image);
            // Each round pairs a real 20 ms sleep for the background load with 20 ms of
            // main-looper time, for up to 1000 rounds.
            for (int i = 0; i < 1000 && ad.getDrawable() == null; i++) {
                Thread.sleep(20);
                // Picasso's dispatcher hands results over in timed batches
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            TextView skip = (TextView) splash.findViewById(R.id.skip_view);
            assertEquals(View.VISIBLE, skip.getVisibility());
            // 30 is the width of the served PNG, so the drawable shown is the downloaded ad.
            assertEquals(30, ad.getDrawable().getIntrinsicWidth());
            assertEquals("Skip 2", skip.getText().toString());
            skip.performClick();
            assertTrue(startedMain(splash));
            // The preference key ends in 5, the same as the config version, and one skip has been
            // counted under it.
            assertEquals(1, PreferenceUtils.getInt(app, "splash:ignore:times:by:user5", 0));

            // a click opens the ad's link; a clicked ad is not shown again
            splash = launch();
            for (int i = 0; i < 1000 && splash.findViewById(R.id.skip_view).getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            splash.findViewById(R.id.cz_splash_display_image).performClick();
            assertEquals(base + "/offer", shadowOf(splash).getNextStartedActivity().getDataString());
            assertTrue(startedMain(launch()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aSplashWithoutItsImageGoesToMain() throws Exception {
        AppRunner.setDevice("phone");
        // A config on disk that enables the splash but names no image; the preference points the
        // splash at it, so with nothing to show the launch must go on to main.
        File config = new File(app.getFilesDir(), "config/splash_display_time_en_#_3.config");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "{\"enable\":true}".getBytes("UTF-8"));
        PreferenceUtils.putString(app, "default_lang_splash_path", config.getPath());
        assertTrue(startedMain(launch()));
    }

    @Test
    public void deniedStorageOffersTheAppSettingsAndCloses() {
        AppRunner.setDevice("phone");
        // With both storage permissions denied the splash asks for them; the answer is then
        // delivered by hand with request code 10, the permissions it asked for, and two denials.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = launch();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        splash.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_need),
                ((TextView) dialog.findViewById(R.id.message_text)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        AppRunner.settle();
        // The positive button opens this app's details page in system settings, and the splash
        // finishes instead of going on.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }

    /** A build for the "lenovo" partner channel (the channel is a string resource of the build). */
    private void partnerChannel() throws Exception {
        // Swaps the application's base context through reflection for a wrapper whose resources
        // return lenovo for R.string.umeng_channel; the swap lasts for the rest of this test.
        Field base = ContextWrapper.class.getDeclaredField("mBase");
        base.setAccessible(true);
        final Context original = (Context) base.get(app);
        final Resources res = original.getResources();
        // Built on the original assets, display metrics and configuration, and it defers to them
        // for every other id, so all other resources resolve as before.
        final Resources lenovo = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.umeng_channel ? "lenovo" : super.getString(id);
            }
        };
        base.set(app, new ContextWrapper(original) {
            @Override
            public Resources getResources() {
                return lenovo;
            }
        });
    }

    @Test
    public void partnerChannelsAskForTheAgreementFirst() throws Exception {
        partnerChannel();
        AppRunner.setDevice("phone");
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.usetips),
                ((TextView) dialog.findViewById(R.id.dialog_confirm_msg)).getText().toString());
        // Declining the agreement closes the splash without starting main.
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(startedMain(splash));

        splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Accepting starts main after a delay that one second of looper time covers; the
        // acceptance is remembered, so after the dialogs are reset the next launch goes straight
        // to main with no dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(startedMain(splash));
        ShadowDialog.reset();
        assertTrue(startedMain(launch()));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
