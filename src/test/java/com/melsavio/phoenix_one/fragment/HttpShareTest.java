/*
 * Runs the share folder with a real WebService bound in. The panel's switch starts checked;
 * clicking the browser-access control unchecks it and stops the service; going home hides the
 * panel.
 */
package com.melsavio.phoenix_one.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Switch;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.httptransfer.WebService;
import com.melsavio.phoenix_one.PhoenixUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The share folder's panel; serving the folder is ShareFolderTransferTest's. Here: the panel's
 * switch, and leaving the folder.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpShareTest {

    @Test
    public void theSwitchStopsTheServerAndThePanelShowsOnlyOnTheShareFolder() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created here and its binder registered for bindService, so the program's
        // bind to WebService reaches this instance; it is destroyed at the end of the test.
        ServiceController<WebService> service = Robolectric.buildService(WebService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WebService.class), service.get().onBind(new Intent()));
        MainActivity main = PhoenixUi.start();
        PhoenixUi.tapHome(main, "Share folder");
        // The share folder counts as opened once the secondary panel is in split view and the
        // primary panel has loaded.
        PhoenixUi.waitUntil(() -> main.getSecondaryPanel().isSplitView() && main.getPrimaryPanel().isLoaded());
        Switch allow = (Switch) main.findViewById(R.id.http_transfer_switch);
        assertTrue(main.findViewById(R.id.phoenix_one_share_right_area).isShown() && allow.isChecked());

        PhoenixUi.click(main, R.id.phoenix_one_allow_browser_access);
        assertFalse(allow.isChecked());
        // The stop is read from the application's record of stopped services, which must name
        // WebService.
        assertEquals(WebService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        PhoenixUi.click(main, R.id.phoenix_one_back_to_home);
        assertFalse(main.findViewById(R.id.phoenix_one_share_right_area).isShown());
        service.destroy();
    }
}
