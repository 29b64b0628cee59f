package com.melsavio.httptransfer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ShareFolderTransferTest {

    @Test
    public void phoenixOneGivesTheBrowserTheShareFolderOnShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<WebService> service = Robolectric.buildService(WebService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WebService.class), service.get().onBind(new Intent()));
        new File(StoragePaths.WifiShareDir).mkdirs();
        Files.write(new File(StoragePaths.WifiShareDir, "song.mp3").toPath(), new byte[]{1});

        MainActivity main = AppRunner.start("phoenixone");
        AppRunner.tap(main, AppRunner.find(main.findViewById(R.id.file_home_dir_category_container), "Share folder"));
        // the service connects: its address shows and browser access is switched on
        assertTrue(((Switch) main.findViewById(R.id.http_transfer_switch)).isChecked());
        assertTrue(shadowOf(app).getNextStartedService().getComponent().getClassName().endsWith("WebService"));
        service.startCommand(0, 1);
        try {
            String url = ((TextView) main.findViewById(R.id.current_url_path_display)).getText().toString();
            try (Scanner page = new Scanner(new URL("http://127.0.0.1:" + url.replaceAll(".*:(\\d+)/", "$1") + "/")
                    .openStream(), "UTF-8").useDelimiter("\\A")) {
                String listing = page.next();
                assertTrue(listing, listing.contains(">song.mp3</a>"));
            }
        } finally {
            service.destroy();
        }
    }
}
