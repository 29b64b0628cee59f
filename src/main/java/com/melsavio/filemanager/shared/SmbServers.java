package com.melsavio.filemanager.shared;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ServerShortcut;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.navigation.NavigationState;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.model.SideEntry;
import com.melsavio.filemanager.receivers.BroadcastHelper;
import com.melsavio.television.device.TvModels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jcifs.smb.NtlmPasswordAuthentication;

import org.json.JSONArray;
import org.json.JSONException;

public class SmbServers {

    /**
     * Entries are a bare path or "label##path"; the set is null until init or loadPrefs creates
     * it.
     */
    private static Set<String> servers;
    /**
     * Maps a scheme-less path key to a {user, password} pair; null until init creates it.
     */
    private static Map<String, String[]> credentials;
    /**
     * Sidebar entries last built by listSmbEntries.
     */
    private static List<SideEntry> entries = new ArrayList<>();

    /**
     * The keys are blanked rather than deleted; init treats two empty values as no legacy data, so
     * the import does not repeat.
     */
    private static void clearLegacyPrefs(Context c) {
        PreferenceUtils.putString(c, "KEY:SMB:SERVERS", "");
        PreferenceUtils.putString(c, "KEY:SMB:SERVERS:PASS", "");
    }

    private static void loadPrefs(Context c) {
        /*
         * read credentials
         */
        if (credentials == null) {
            credentials = new HashMap<>();
            String varconcat = PreferenceUtils.getString(c, "KEY:SMB:SERVERS:PASS", null);

            if (!TextUtils.isEmpty(varconcat)) {
                String vars[] = varconcat.split("#");

                for (String id : vars) {
                    if (!TextUtils.isEmpty(id)) {

                        String var[] = id.split("@");
                        // user:pass@server/share
                        if (!(var.length == 2)) {
                            // invalid
                            continue;
                        }
                        if (TextUtils.isEmpty(var[0])) {
                            // invalid id
                            continue;
                        }

                        String key = var[1];
                        String[] credential = var[0].split(":");

                        if (credential.length != 2) {
                            // invalid credential
                            continue;
                        }

                        credentials.put(key, credential);
                    }
                }
            }
        }

        if (servers == null) {
            servers = new HashSet<>();

            String varconcat = PreferenceUtils.getString(c, "KEY:SMB:SERVERS", null);
            if (!TextUtils.isEmpty(varconcat)) {
                String vars[] = varconcat.split("#");

                for (String id : vars) {
                    if (!TextUtils.isEmpty(id)) {
                        servers.add(id);
                    }
                }
            }
        }
    }

    /**
     * Requires both collections to exist already. Each credential element must be a JSON array
     * [key, user, password]; other lengths and invalid JSON are skipped. Because this runs after
     * loadPrefs, a new value replaces a legacy one with the same key.
     */
    private static void loadNewPrefs(Context c) {
        servers.addAll(PreferenceUtils.getStringSet(c, "KEY:SMB:SERVERS:NEW"));

        for (String s : PreferenceUtils.getStringSet(c, "KEY:SMB:SERVERS:PASS:NEW")) {
            try {
                JSONArray arr = new JSONArray(s);
                if (arr.length() == 3) {
                    credentials.put(arr.getString(0), new String[]{arr.getString(1), arr.getString(2)});
                }
            } catch (JSONException e) {
                //ignore
            }
        }
    }

    /**
     * When either legacy key holds data, the legacy values are loaded first and the new sets are
     * merged over them. The legacy keys are blanked only if both writes in savePrefs succeed, so a
     * failed write leaves the import for the next run.
     */
    public static void init(Context c) {
        boolean oldAvail = true;
        String smbServersUrl = PreferenceUtils.getString(c, "KEY:SMB:SERVERS", null);
        String smbServersPasswords = PreferenceUtils.getString(c, "KEY:SMB:SERVERS:PASS", null);

        if (TextUtils.isEmpty(smbServersUrl) && TextUtils.isEmpty(smbServersPasswords)) {
            if (servers == null) {
                servers = new HashSet<>();
            }
            if (credentials == null) {
                credentials = new HashMap<>();
            }
            oldAvail = false;
        }

        if (oldAvail) {
            loadPrefs(c);
        }

        loadNewPrefs(c);
        if (oldAvail && savePrefs(c)) {
            clearLegacyPrefs(c);
        }
    }

    /**
     * Returns (network group position, index within that group) for the shortcut. A group that
     * already contains an equal entry keeps that entry's index. Otherwise the entry is inserted at
     * index 0 and stored as "label##path" without user or scheme. The set is then saved and a
     * navigation refresh is broadcast, giving (position, 0).
     */
    public static Point resolveLocation(final Context c, DateFileItem serverShortcut) {

        String ip = PathUtils.normalizePath(serverShortcut.getPath());
        SideEntry entry = new SideEntry(toSmbUrl(stripScheme(ip)), PathUtils.getFileName(ip), true,  null);

        Point p;

        if (NavigationState.getInstance().getGroups().get(NavigationState.getInstance().networkGroup).contains(entry)) {
            int idx2 = NavigationState.getInstance().getNetworkGroupPosition();
            int idx3 = NavigationState.getInstance().getGroups().get(NavigationState.getInstance().networkGroup).indexOf(entry);

            p = new Point(idx2, idx3);
        } else {
            // add this file to our lists
            NavigationState.getInstance().getGroups().get(NavigationState.getInstance().networkGroup).add(0, entry);
            getServers(c).add(entry.label + "##" + stripScheme(entry.path));
            savePrefs(c);
            int idx2 = NavigationState.getInstance().getNetworkGroupPosition();
            BroadcastHelper.navigationRefresh(1, idx2, 0);
            p = new Point(idx2, 0);
        }

        return p;
    }

    public static boolean savePrefs(Context c) {

        boolean r1, r2;
        /*
         * save SMB
         */
        r1 = PreferenceUtils.putStringSet(c, "KEY:SMB:SERVERS:NEW", servers);

        /*
         * save credentials
         * 使用 JSONArray 作为 string 来存储
         */
        Set<String> smbPass = new HashSet<>();
        for (String key : credentials.keySet()) {
            final String[] credential = credentials.get(key);

            // invalid string
            if (TextUtils.isEmpty(key)) continue;

            if (credential.length == 2) {
                JSONArray arr = new JSONArray();
                arr.put(key);
                arr.put(credential[0]);
                arr.put(credential[1]);
                smbPass.add(arr.toString());
            }
        }
        r2 = PreferenceUtils.putStringSet(c, "KEY:SMB:SERVERS:PASS:NEW", smbPass);

        return r1 && r2;
    }

    /**
     * Returns the live set, so a caller that adds to it must call savePrefs to persist the change,
     * as resolveLocation does.
     */
    public static Set<String> getServers(Context c) {
        if (servers == null || credentials == null)
            init(c);
        return servers;
    }

    public static List<FileSystemObject> listServerFiles(Context context) {
        List<FileSystemObject> items = new ArrayList<>();
        Set<String> servers = getServers(context);
        for (String path : servers) {
            if (TextUtils.isEmpty(path)) continue;

            String[] vars = path.split("##");
            String name;
            if (vars.length == 1)
                name = PathUtils.getFileName(path);
            else {
                name = vars[0];
                path = vars[1];
            }
            items.add(new ServerShortcut(toSmbUrl(path), name));
        }

        return items;
    }

    /**
     * Clears and refills the shared static list and returns that same instance. Pinned entries
     * follow the servers.
     */
    public static List<SideEntry> listSmbEntries(Context context) {
        entries.clear();
        Set<String> servers = getServers(context);
        for (String path : servers) {
            if (TextUtils.isEmpty(path)) continue;

            String[] vars = path.split("##");
            String name;
            if (vars.length == 1)
                name = PathUtils.getFileName(path);
            else {
                name = vars[0];
                path = vars[1];
            }
            SideEntry sideEntry = new SideEntry(toSmbUrl(path), name, true,  null);
            entries.add(sideEntry);
        }
        SideEntry browseNetEntry = new SideEntry("smb://",  R.string.browse_net, false, true);
        browseNetEntry.pinned = true;
        entries.add(browseNetEntry);
        SideEntry hostEntry = new SideEntry("smb:##",  R.string.connect_to, false, true);
        hostEntry.pinned = true;
        entries.add(hostEntry);

        // The file-share entry is added only when the model is not in TvModels, the SDK is at most
        // M and the build is not the Google Play channel. For example, an API 23 phone outside
        // Play shows it, and any API 24 device does not.
        boolean setFileShare = true;
        if (TvModels.MODEL_NAMES.contains(Build.MODEL.trim().toUpperCase())) {
            setFileShare = false;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            setFileShare = false;
        } else if (ChannelHelper.isGooglePlay()) {
            setFileShare = false;
        }

        if (setFileShare) {
            SideEntry shareEntry = new SideEntry("fileshare://",  context.getString(R.string.file_share), false, null, true);
            shareEntry.pinned = true;
            entries.add(shareEntry);
        }

        return entries;
    }

    public static void saveAlias(Context context, final String server, String alias) {
        PreferenceUtils.putString(context, "KEY_CLOUD_ALIAS:" + server, alias);
    }

    public static void removeServer(Context c, String path) {
        if (!path.startsWith("smb://") || credentials == null) return;

        String ip = stripScheme(path);
        credentials.remove(ip);

        savePrefs(c);
    }

    /**
     * Returns credentials for the path-> in case of successful operation, we'll
     * have a string[] where we'll have user at index 0 and password at index
     * 1
     *
     * @return String[] A {user, password} pair
     */
    public static String[] getCredentials(String path) {

        if (credentials == null || TextUtils.isEmpty(path))
            return null;
        return credentials.get(path);
    }

    public static String getHost(String path) {
        path = stripScheme(path);
        int index = path.indexOf("/");
        if (index > 0) return path.substring(0, index);
        return path;
    }

    public static String getSharePath(String path) {
        path = stripScheme(path);
        int index = path.indexOf("/");
        if (index > 0) {
            int index2 = path.indexOf("/", index + 1);
            if (index2 > 0)
                path = path.substring(index + 1, index2);
            else
                path = path.substring(index + 1);
        }
        return path;
    }

    /**
     * Creates a authentication object
     *
     * @param u share name, can be null to use only the host credentials
     * @return {@link NtlmPasswordAuthentication} object
     */
    public static NtlmPasswordAuthentication buildAuth(String u, String h, String s) {

        NtlmPasswordAuthentication auth = null;
        String[] credentials = null;

        if (!TextUtils.isEmpty(h) && !TextUtils.isEmpty(s)) {
            if (u == null) {
                credentials = SmbServers.getCredentials(h + "/");
            } else {
                // try to pick share credentials
                credentials = SmbServers.getCredentials(h + "/" + u + "/");
                if (credentials == null) {
                    credentials = SmbServers.getCredentials(h + "/");
                }
            }

            if (credentials != null && credentials.length == 2) {
                // domain, user name, password
                auth = new NtlmPasswordAuthentication(null, credentials[0],
                        credentials[1]);
            }
        }
        return auth;
    }

    public static String toSmbUrl(String path) {
        if (!path.startsWith("smb://"))
            path = "smb://" + path;
        return path;
    }

    public static String stripScheme(String path) {
        String[] var = path.split("@");

        if (var.length == 2 && !TextUtils.isEmpty(var[0])) {
            path = var[1];
        }

        if (path.startsWith("smb://")) {
            path = path.substring("smb://".length());
        }

        return path;
    }

    /**
     * Ignored before init, or with an empty key or a null pair. Otherwise it replaces any pair
     * under hostPath and saves at once. The key is stored as given, so it must match a form
     * buildAuth looks up, such as "host/" or "host/share/".
     */
    public static void putCredentials(Context c, String hostPath, String [] credentials2) {
        if (credentials == null)
            return;
        if (TextUtils.isEmpty(hostPath) || credentials2 == null)
            return;

        credentials.put(hostPath, credentials2);
        savePrefs(c);
    }
}
