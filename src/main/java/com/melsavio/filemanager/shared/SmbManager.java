package com.melsavio.filemanager.shared;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.phone.core.NetNeighborItem;

import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;

/**
 * The network neighbourhood ("smb://"): the saved servers (SmbServers) and the servers a scan of
 * the local network finds; jcifs asks the network's browse masters for the workgroups and their
 * servers. Results reach the classical fragment (SmbCallback) and the activity
 * (ConnectionListener) on the main thread.
 */
public class SmbManager {

    public interface SmbCallback {
        void showNeighbors(NetNeighborItem netNeighborItem, List<FileSystemObject> nodes);
    }

    public interface ConnectionListener {
        void onServersChanged();

        void onFilesAdded(List<FileSystemObject> files);

        void onSearchStarted(List<FileSystemObject> files);

        void onSearchStopped();

        void onFileAdded(FileSystemObject file);

        void onFilesRemoved(List<FileSystemObject> files);

        void onFileRemoved(FileSystemObject file);
    }

    private static SmbManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FileSystemObject> found = new ArrayList<>();
    private SmbCallback callback;
    private ConnectionListener listener;
    private NetNeighborItem rootNode;
    private FileSystemObject currentNode;
    private boolean scanning;

    public static synchronized SmbManager getInstance() {
        if (instance == null) {
            instance = new SmbManager();
        }
        return instance;
    }

    public void setCallback(SmbCallback callback) {
        this.callback = callback;
    }

    public void setCallback(ConnectionListener listener) {
        this.listener = listener;
    }

    public FileSystemObject getRootNode() {
        return rootNode;
    }

    public FileSystemObject getCurrentNode() {
        return currentNode;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * The alias saved for a server or share (SmbServers.saveAlias), or null.
     */
    public String getAliasName(String name) {
        return PreferenceUtils.getString(FileManagerApplication.getAppContext(), "KEY_CLOUD_ALIAS:" + name, null);
    }

    /**
     * Shows the saved servers and those found so far at once, and scans when no scan runs. An
     * activity that is a ConnectionListener gets the results too.
     */
    public void browse(Activity activity, NetNeighborItem item) {
        rootNode = item;
        currentNode = item;
        if (activity instanceof ConnectionListener) {
            listener = (ConnectionListener) activity;
        }
        if (scanning) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSearchStarted(getNodes());
                    }
                    showNeighbors();
                }
            });
        } else {
            scan();
        }
    }

    /**
     * Forgets the servers found and scans again.
     */
    public void rescan() {
        synchronized (found) {
            found.clear();
        }
        if (!scanning) {
            scan();
        }
    }

    /**
     * The saved servers, then the found ones that are not saved.
     */
    private List<FileSystemObject> getNodes() {
        List<FileSystemObject> nodes = SmbServers.listServerFiles(FileManagerApplication.getAppContext());
        synchronized (found) {
            for (FileSystemObject server : found) {
                if (!contains(nodes, server)) {
                    nodes.add(server);
                }
            }
        }
        return nodes;
    }

    private static boolean contains(List<FileSystemObject> nodes, FileSystemObject server) {
        for (FileSystemObject node : nodes) {
            if (node.getPath().equalsIgnoreCase(server.getPath())) {
                return true;
            }
        }
        return false;
    }

    private void showNeighbors() {
        if (callback != null && rootNode != null) {
            callback.showNeighbors(rootNode, getNodes());
        }
    }

    private void scan() {
        scanning = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSearchStarted(getNodes());
                }
                showNeighbors();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (SmbFile workgroup : new SmbFile("smb://").listFiles()) {
                        try {
                            for (SmbFile server : workgroup.listFiles()) {
                                addServer(new DateFileItem(server));
                            }
                        } catch (Exception e) {
                            // this workgroup's browse master did not answer: go on with the next
                            LogUtils.logException(e);
                        }
                    }
                } catch (Exception e) {
                    // no browse master answered, or the network went away: keep what was found
                    LogUtils.logException(e);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scanning = false;
                        if (listener != null) {
                            listener.onSearchStopped();
                        }
                        showNeighbors();
                    }
                });
            }
        }, "SmbManager-scan").start();
    }

    private void addServer(final DateFileItem server) {
        synchronized (found) {
            if (contains(found, server)) {
                return;
            }
            found.add(server);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFileAdded(server);
                }
                showNeighbors();
            }
        });
    }
}
