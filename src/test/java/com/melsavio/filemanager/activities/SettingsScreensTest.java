/*
 * Tests the about, update-check and feedback screens, reached from the settings popup in the phone
 * title bar. Before each test an HTTP server starts on a free local port, and it stops after the
 * test. The handler logs each request as its method, URI and URL-decoded body, then replies 200
 * with whatever answer holds at that moment. Server addresses go into preferences under
 * server:update and server:feedback before the main activity starts. settings() is the shared
 * helper that picks a menu item and returns the screen it started.
 */
package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens of the settings menu: about, the update check and the feedback form, against an
 * update and a feedback server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the server's handler in arrival order; tests read entry 0 as the first request the
     * app made.
     */
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private String base;
    /**
     * Volatile because the handler thread reads it while the test switches it from the offer to
     * the up-to-date answer.
     */
    private volatile String answer = "";

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; base is built from the port that was actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The \A delimiter makes next() return the whole body in one piece; with an empty
                // body nothing is added after the URI.
                try (InputStream in = exchange.getRequestBody(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                    requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                            + (body.hasNext() ? " " + URLDecoder.decode(body.next(), "UTF-8") : ""));
                }
                byte[] reply = answer.getBytes("UTF-8");
                // The length is sent before the body, so the reply is fully encoded first.
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Picks an item of the settings menu of the phone's title bar; the screen it starts. */
    static Intent settings(MainActivity main, String item) {
        main.findViewById(R.id.phone_home_page_settings).performClick();
        AppRunner.settle();
        ListView items = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by their string form, and the loop does not stop at the first
            // match, so every row with that label is clicked.
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        // Settles up to 100 times and returns the first started intent, or null once a toast
        // appears, for an item that only shows a toast.
        for (int i = 0; i < 100; i++) {
            AppRunner.settle();
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null || ShadowToast.getLatestToast() != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void aboutShowsTheInstalledVersion() {
        Intent about = settings(AppRunner.start("phone"), "About");
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_app_version)).getText().toString());
    }

    @Test
    public void newerVersionIsOfferedAtTheStartAndTheLatestIsSaidWhenAsked() {
        PreferenceUtils.putString(app, "server:update", base + "/update");
        answer = "{\"versionCode\":2,\"versionName\":\"2.0\",\"url\":\"" + base + "/fm.apk\"}";
        // A browser that resolves VIEW on the apk URL, so the offer's positive button has an
        // activity it can start.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/fm.apk")), browser);

        MainActivity main = AppRunner.start("phone");
        // the check runs once, a second after the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRunner.settle();
        assertEquals(1, requests.size());
        // The query sends the package name and the installed versionCode 1, which the served
        // versionCode 2 exceeds; that is why an offer appears.
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /update?package=" + app.getPackageName() + "&versionCode=1"));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2.0", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        assertEquals(base + "/fm.apk", shadowOf(main).getNextStartedActivity().getDataString());

        // versionCode 1 equals the installed version, so a manual check reports the app as up to
        // date.
        answer = "{\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"\"}";
        settings(main, "Check for updates");
        assertEquals(app.getString(R.string.update_latest), ShadowToast.getTextOfLatestToast());
        // With the server stopped the next check cannot connect; resetting the toasts first
        // ensures the failure text comes from this check.
        server.stop(0);
        ShadowToast.reset();
        settings(main, "Check for updates");
        assertEquals(app.getString(R.string.update_check_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsPostedToTheFeedbackServer() {
        PreferenceUtils.putString(app, "server:feedback", base + "/feedback");
        Intent form = settings(AppRunner.start("phone"), "Feedback");
        NewFeedbackActivity activity = Robolectric.buildActivity(NewFeedbackActivity.class, form).setup().get();
        // With both fields empty, sending is refused with a toast and no request is made.
        activity.findViewById(R.id.feedback_send).performClick();
        assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.feedback_content)).setText("Sorting by size is great");
        ((EditText) activity.findViewById(R.id.feedback_contact)).setText("me@example.org");
        activity.findViewById(R.id.feedback_send).performClick();
        // The send runs in the background; the screen finishing marks that it has completed.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            AppRunner.settle();
        }
        assertEquals(app.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
        // The handler decodes the form body, so content and contact appear in plain text in that
        // order, followed by model, whose value is not checked.
        assertTrue(requests.get(0), requests.get(0).startsWith(
                "POST /feedback content=Sorting by size is great&contact=me@example.org&model="));
    }
}
