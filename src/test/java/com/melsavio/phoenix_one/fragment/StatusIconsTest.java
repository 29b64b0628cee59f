/*
 * Checks the icons in the title bar's status area, driving Robolectric's shadows of the system
 * services. The clock text is compared with the system time, the Wi-Fi and Ethernet icons are
 * checked after a CONNECTIVITY_ACTION broadcast, the peripherals icon after an input device is
 * added and removed, and the notification dot after the listener service reports a notification.
 * started drains the activity's queue of started intents, so each call sees just the intents
 * started since the previous one.
 */
package com.melsavio.phoenix_one.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phoenix_one.PhoenixUi;
import com.melsavio.phoenix_one.helper.InputDeviceHelper;
import com.melsavio.phoenix_one.notification.NotificationPopManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The status area of the title bar: clock, network, peripherals and the notification dot.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusIconsTest {

    @Test
    public void theClockShowsTheTimeAndOpensTheDateSettings() {
        // The time is formatted before and after start, so the check holds if the minute turns
        // while the activity is built: before "9:59" and shown "10:00" passes, because the second
        // format also gives "10:00".
        String before = new SimpleDateFormat("h:mm").format(new Date());
        MainActivity main = PhoenixUi.start();
        String shown = ((TextView) main.findViewById(R.id.dock_status_clock_hour_text)).getText().toString();
        assertTrue(shown.equals(before) || shown.equals(new SimpleDateFormat("h:mm").format(new Date())));

        PhoenixUi.click(main, R.id.dock_status_area_clock);
        // started returns every action started so far, so the date-settings action is found even
        // if start itself opened other screens.
        assertTrue(started(main).contains(Settings.ACTION_DATE_SETTINGS));
    }

    @Test
    public void networkIconsFollowTheConnection() {
        MainActivity main = PhoenixUi.start();
        View wifi = main.findViewById(R.id.wifi_status);
        View ethernet = main.findViewById(R.id.ethernet_status);
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The shadow reports Wi-Fi as connected; the broadcast makes the activity read the
        // connection again.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.settle();
        assertTrue(wifi.isShown() && wifi.isActivated());
        assertFalse(ethernet.isShown());

        // Ethernet now also reports connected; it takes the place of Wi-Fi even though the Wi-Fi
        // info set above is still connected, and the mirror-cast icon shows with it.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.settle();
        assertTrue(ethernet.isShown() && ethernet.isActivated());
        assertTrue(main.findViewById(R.id.mirror_cast_status).isShown());
        assertFalse(wifi.isShown());
    }

    @Test
    public void anExternalMouseShowsThePeripheralsIcon() {
        MainActivity main = PhoenixUi.start();
        assertFalse(main.findViewById(R.id.peripherals_status).isShown());

        // An external device with the mouse source and id 7; the same id ties the shadow's device
        // list to the helper's callbacks.
        InputDevice mouse = new InputDevice.Builder().setId(7).setName("USB Mouse").setExternal(true)
                .setSources(InputDevice.SOURCE_MOUSE).build();
        shadowOf(main.getSystemService(InputManager.class)).addInputDevice(mouse);
        // The helper is told of the device by calling its listener method directly, after the
        // shadow already lists it, so a lookup by id finds it.
        InputDeviceHelper.getInstance().onInputDeviceAdded(7);
        assertTrue(main.findViewById(R.id.peripherals_status).isShown());

        shadowOf(main.getSystemService(InputManager.class)).removeInputDevice(7);
        InputDeviceHelper.getInstance().onInputDeviceRemoved(7);
        assertFalse(main.findViewById(R.id.peripherals_status).isShown());
    }

    /**
     * Without notification access the settings to grant it open; the listener service's count
     * lights the notification dot.
     */
    @Test
    public void theNotificationDotFollowsTheListenerService() throws Exception {
        MainActivity main = PhoenixUi.start();
        assertTrue(started(main).contains(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));

        // The service is built and created by hand; one active notification is put on its shadow,
        // and the null argument to onNotificationPosted shows the dot follows the active list, not
        // the posted one.
        NotificationPopManager service = Robolectric.buildService(NotificationPopManager.class).create().get();
        shadowOf(service).addActiveNotification("tag", 1, new Notification());
        service.onNotificationPosted(null);
        AppRunner.settle();
        assertTrue(main.findViewById(R.id.notifacation_status).isActivated());
    }

    /** The actions of the activities the program started, in order. */
    private static List<String> started(MainActivity main) {
        List<String> actions = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop stops at the first
        // null; a second call straight after yields an empty list.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
            actions.add(next.getAction());
        }
        return actions;
    }
}
