/*
 * Tests network-share nodes against a real Samba server that is started once per class and stopped
 * afterwards. startSamba seeds the share with two files and a folder; the tests later count these
 * (three top-level entries) and read back their contents. openSavedShare replaces the saved-server
 * set with one entry and resolves it through SmbServers.listServerFiles. The tests cover copying
 * in both directions, adding a server in the phone UI's dialog (first a wrong password, then the
 * right one), and opening the saved server from the classical UI's sidebar. From there one file is
 * opened as a cached copy and another is shown in the preview pane.
 */
package com.melsavio.filemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.SambaServer;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.SmbManager;
import com.melsavio.filemanager.shared.SmbServers;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.phone.PhoneUi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import jcifs.smb.NtlmPasswordAuthentication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs Debian's Samba (smbd) on 127.0.0.1 with a share in a temporary folder, open to guests and
 * to the Samba account root/secret; the app finds it through its saved-server list.
 */
@RunWith(RobolectricTestRunner.class)
public class DateFileItemSambaTest {

    /**
     * A class rule, so the folder lives for the whole class and holds the share across all tests;
     * it is removed after the last one.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static SambaServer samba;
    private static File share;
    /**
     * The port reported by the server; every address built below carries it explicitly.
     */
    private static int port;

    @BeforeClass
    public static void startSamba() throws Exception {
        // a Samba account for the system user root, with password "secret"
        samba = new SambaServer(tmp.getRoot(), "secret");
        share = samba.share;
        port = samba.port;
        // The share starts with readme.txt, sheet.xlsx and docs/, the three entries the dialog
        // test expects to list.
        Files.write(new File(share, "readme.txt").toPath(), "hello from samba".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(share, "sheet.xlsx").toPath(), "cells".getBytes(StandardCharsets.UTF_8));
        new File(share, "docs").mkdir();
    }

    @AfterClass
    public static void stopSamba() throws Exception {
        samba.stop();
    }

    /** The share as the app opens it: from its saved servers (the network page's list). */
    private static FileSystemObject openSavedShare() {
        Context context = RuntimeEnvironment.getApplication();
        Set<String> saved = SmbServers.getServers(context);
        // The returned set is edited in place to save the entry. listServerFiles is then expected
        // to return just that one server.
        saved.clear();
        // Entries take the form "name##host:port/path"; the part before ## becomes the node name,
        // "Test share", as checked next.
        saved.add("Test share##127.0.0.1:" + port + "/share");
        List<FileSystemObject> servers = SmbServers.listServerFiles(context);
        assertEquals(1, servers.size());
        assertEquals("Test share", servers.get(0).getName());
        // The trailing "/" addresses the share as a folder, the same convention as "docs/" below.
        return FileSystemObject.createFromPath(servers.get(0).getPath() + "/");
    }

    @Test
    public void filesAreCopiedToAndFromTheShare() throws Exception {
        FileSystemObject folder = openSavedShare();
        File local = tmp.newFile("notes.txt");
        Files.write(local.toPath(), "copied over the network".getBytes(StandardCharsets.UTF_8));

        FileSystemObject docs = FileSystemObject.childOf(folder, "docs/");
        FileSystemObject.createFromPath(local.getPath())
                .moveTo(FileSystemObject.childOf(docs, "notes.txt"), null, null, null, false, null);
        assertEquals("copied over the network",
                new String(Files.readAllBytes(new File(share, "docs/notes.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(local.exists());

        File back = new File(tmp.getRoot(), "readme-copy.txt");
        FileSystemObject readme = FileSystemObject.childOf(folder, "readme.txt");
        readme.moveTo(FileSystemObject.createFromPath(back.getPath()), null, null, null, false, null);
        assertEquals("hello from samba", new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));
        // The share-side node still reports a file after being copied out.
        assertFalse(readme.isDirectory());
    }

    @Test
    public void serverAddedInTheDialogIsTriedAndItsCredentialsKept() throws Exception {
        SmbServers.getServers(RuntimeEnvironment.getApplication()).clear();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadowed connectivity service reports an active, connected Wi-Fi network before the
        // activity starts.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = AppRunner.start("phone");
        PhoneUi.open(main, "Network neighbourhood");
        main.findViewById(R.id.phone_second_page_more).performClick();
        AppRunner.settle();
        ListView menu = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // The menu is searched by label, so the item is clicked wherever it sits in the popup.
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Add a server".equals(String.valueOf(menu.getItemAtPosition(i)))) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        // Idling the main looper lets the click open the dialog before getLatestDialog fetches it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.smb_server)).setText("localhost:" + port + "/share");
        ((EditText) dialog.findViewById(R.id.smb_user)).setText("root");
        ((EditText) dialog.findViewById(R.id.smb_password)).setText("wrong");
        connect(dialog);
        TextView error = (TextView) dialog.findViewById(R.id.smb_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(dialog.isShowing());
        // A failed login keeps the dialog open with the error shown and stores no credentials. The
        // credentials key is host plus path without the port, "localhost/share/".
        assertEquals(null, SmbServers.getCredentials("localhost/share/"));

        ((EditText) dialog.findViewById(R.id.smb_password)).setText("secret");
        connect(dialog);
        // The dialog closes only after the server accepted the right password.
        assertFalse(dialog.isShowing());
        // the server is saved and listed (by a name the other tests' sidebars don't hold)
        assertEquals("[share##localhost:" + port + "/share]", SmbServers.getServers(main).toString());
        // The new entry is named after the path's last segment, "share". The test waits until the
        // page shows that text.
        PhoneUi.waitUntil(() -> AppRunner.find(main.findViewById(R.id.content_recycler), "share") != null);
        assertEquals("[root, secret]", Arrays.toString(SmbServers.getCredentials("localhost/share/")));
        // the share opens with them from now on
        FileSystemObject folder = FileSystemObject.createFromPath("smb://localhost:" + port + "/share/");
        assertEquals("root", ((NtlmPasswordAuthentication) ((DateFileItem) folder).getSmbFile().getPrincipal()).getUsername());
        // Three top-level entries are expected. notes.txt, copied by the other test, lands inside
        // docs, so the count holds whatever order the tests run in.
        assertEquals(3, folder.listChildren(false).size());
    }

    @Test
    public void networkPageListsTheSavedServerAndOpensItsFilesThroughTheCache() throws Exception {
        Set<String> saved = SmbServers.getServers(RuntimeEnvironment.getApplication());
        saved.clear();
        saved.add("Office##127.0.0.1:" + port + "/share");
        MainActivity main = AppRunner.start("classical");
        ViewGroup sidebar = (ViewGroup) main.findViewById(R.id.navigation_list);
        // Each sidebar group is searched for the text "Network", and the matching one is tapped.
        for (int i = 0; i < sidebar.getChildCount(); i++) {
            if (sidebar.getChildAt(i) instanceof ViewGroup && AppRunner.find(sidebar.getChildAt(i), "Network") != null) {
                AppRunner.tap(main, sidebar.getChildAt(i));
            }
        }
        // the saved server shows at once; no browse master answers here, and the scan ends
        for (int i = 0; i < 600 && SmbManager.getInstance().isScanning(); i++) {
            Thread.sleep(50);
            AppRunner.settle();
        }
        assertFalse(SmbManager.getInstance().isScanning());
        AppRunner.tap(main, AppRunner.find(main.findViewById(R.id.smb_list), "Office"));
        AppRunner.tap(main, AppRunner.find(main.findViewById(R.id.content_root), "sheet.xlsx"));
        // Enter down then up opens the file selected by the tap.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppRunner.settle();
        // an app could change the file: the user is told that it opens as a copy
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Intent view = null;
        // Opening goes through the cache in the background, so the test settles up to 100 times
        // until an activity start is recorded.
        for (int i = 0; i < 100 && view == null; i++) {
            AppRunner.settle();
            view = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        List<Path> copies = new ArrayList<>();
        // The cached copy is found by walking the app storage folder for a path ending in
        // sheet.xlsx. The first match must hold the share's bytes, "cells".
        try (Stream<Path> files = Files.walk(new File(StoragePaths.AppStorageDir).toPath())) {
            files.filter(f -> f.endsWith("sheet.xlsx")).forEach(copies::add);
        }
        assertEquals("cells", new String(Files.readAllBytes(copies.get(0)), StandardCharsets.UTF_8));

        // a previewable file shows in the preview pane once its copy is cached
        AppRunner.tap(main, AppRunner.find(main.findViewById(R.id.content_root), "readme.txt"));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Only a key-down is sent here; the loop settles up to 100 times until the preview pane
        // shows the readme text.
        for (int i = 0; i < 100 && AppRunner.find(main.findViewById(R.id.preview_pane), "hello from samba") == null; i++) {
            AppRunner.settle();
        }
        assertTrue(AppRunner.find(main.findViewById(R.id.preview_pane), "hello from samba") != null);
    }

    /** Clicks Connect and waits for the answer of the server. */
    private static void connect(AlertDialog dialog) throws InterruptedException {
        // The loop ends when the button is enabled again, the dialog closes, or after 1500 rounds
        // of 20 ms, about 30 s.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.performClick();
        for (int i = 0; i < 1500 && !button.isEnabled() && dialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
