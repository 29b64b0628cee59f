/*
 * Drives the browser transfer screen end to end. A real WebService is created and its binder
 * handed to bind requests, and the screen is opened from the settings. A connectivity broadcast
 * then makes the screen start the service, and the address it shows is fetched over HTTP. Finally
 * the exit button must start MainActivity on the transfer folder, and destroying the screen must
 * drop its network receiver and unbind its one connection.
 */
package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.httptransfer.WebService;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BrowserTransportActivityTest {

    @Test
    public void transferScreenFromTheSettingsShowsTheServerAddressAndLeavesToTheFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<WebService> service = Robolectric.buildService(WebService.class).create();
        ShadowApplication shadowApp = shadowOf(app);
        // Robolectric hands this binder to any bindService for the WebService component, so the
        // screen talks to the service created just above.
        shadowApp.setComponentNameAndServiceForBindService(
                new ComponentName(app, WebService.class), service.get().onBind(new Intent()));

        Intent screen = SettingsScreensTest.settings(AppRunner.start("phone"), "Browser transfer");
        ActivityController<BrowserTransportActivity> controller =
                Robolectric.buildActivity(BrowserTransportActivity.class, screen).setup();
        BrowserTransportActivity activity = controller.get();
        // the network is up: the service starts and the transfer panels show
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper runs the broadcast and whatever the screen posts in response.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowApp.getNextStartedService();
        assertEquals(WebService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the command is delivered by hand here, with
        // flags 0 and start id 1.
        service.startCommand(0, 1);

        String url = ((TextView) activity.findViewById(R.id.transport_url_display)).getText().toString();
        assertTrue(url, url.matches("http://[^/]*:\\d+/"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_browser_transport_top_trans).getVisibility());
        HttpURLConnection page = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + url.replaceAll(".*:(\\d+)/", "$1") + "/").openConnection();
        assertEquals(200, page.getResponseCode());

        // leaving to the folder opens it in the file manager
        activity.findViewById(R.id.btn_exit_and_enter_dir).performClick();
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(StoragePaths.BrowserTransferDir, folder.getDataString());
        assertEquals("resource/folder", folder.getType());
        controller.destroy();
        // After destroy, no NetworkChangeReceiver may remain among the registered receivers.
        for (ShadowApplication.Wrapper wrapper : shadowApp.getRegisteredReceivers()) {
            assertFalse(wrapper.getBroadcastReceiver() instanceof BrowserTransportActivity.NetworkChangeReceiver);
        }
        assertEquals(1, shadowApp.getUnboundServiceConnections().size());
        // The service is destroyed last, after the screen has unbound from it.
        service.destroy();
    }
}
