package com.melsavio.filemanager.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.phone.core.NetNeighborItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmbManagerTest {

    /** Stands for MainActivity: the activity that browses gets the scan's events. */
    public static class ListeningActivity extends Activity implements SmbManager.ConnectionListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onServersChanged() {
            events.add("servers changed");
        }

        @Override
        public void onFilesAdded(List<FileSystemObject> files) {
            events.add("added " + files.size());
        }

        @Override
        public void onSearchStarted(List<FileSystemObject> files) {
            events.add("started with " + names(files));
        }

        @Override
        public void onSearchStopped() {
            events.add("stopped");
        }

        @Override
        public void onFileAdded(FileSystemObject file) {
            events.add("found " + file.getName2());
        }

        @Override
        public void onFilesRemoved(List<FileSystemObject> files) {
            events.add("removed");
        }

        @Override
        public void onFileRemoved(FileSystemObject file) {
            events.add("removed " + file.getName2());
        }
    }

    private static String names(List<FileSystemObject> files) {
        List<String> names = new ArrayList<>();
        for (FileSystemObject file : files) {
            names.add(file.getName2());
        }
        return names.toString();
    }

    @Test
    public void neighbourhoodShowsTheSavedServersAtOnceAndEndsItsScan() throws Exception {
        ListeningActivity activity = Robolectric.buildActivity(ListeningActivity.class).setup().get();
        SmbServers.getServers(activity).add("Office##127.0.0.1/docs");
        final List<String> shown = new ArrayList<>();
        SmbManager manager = SmbManager.getInstance();
        manager.setCallback(new SmbManager.SmbCallback() {
            @Override
            public void showNeighbors(NetNeighborItem netNeighborItem, List<FileSystemObject> nodes) {
                shown.add(names(nodes));
            }
        });

        NetNeighborItem neighbourhood = new NetNeighborItem();
        manager.browse(activity, neighbourhood);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Office]", shown.get(0));
        assertEquals("started with [Office]", activity.events.get(0));
        assertEquals(neighbourhood, manager.getRootNode());

        // no browse master answers on this machine: the scan ends with what is saved
        for (int i = 0; i < 600 && manager.isScanning(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(manager.isScanning());
        assertEquals("[started with [Office], stopped]", activity.events.toString());
        assertEquals("[Office]", shown.get(shown.size() - 1));
    }
}
