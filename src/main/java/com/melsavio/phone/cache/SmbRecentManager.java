/*
 * Keeps a short list of recently visited SMB folders, stored as a preference string set under
 * "KEY:SMB:RECENT:DIR" with each entry written as path + "&&&" + name. The first getInstance call
 * builds the singleton, which queues the load of that set on a one-thread executor. addRecent
 * queues on the same executor, so it runs after that load. Both rebuild entries through
 * parseRecent, which attaches saved server credentials to guest entries. clear and removeRecent
 * run on the caller's thread, and add, clear and remove rewrite the whole set through saveRecent.
 */
package com.melsavio.phone.cache;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.shared.SmbFileEntry;
import com.melsavio.filemanager.shared.SmbServers;
import com.melsavio.phone.util.ThumbnailHelper;

import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;

public class SmbRecentManager {

    private static SmbRecentManager instance = null;

    private List<FileSystemObject> recentDirs = new CopyOnWriteArrayList<FileSystemObject>();
    /**
     * One worker thread runs queued tasks one at a time in submission order, which is what puts
     * the constructor's load ahead of any later addRecent.
     */
    ExecutorService executor = Executors.newFixedThreadPool(1);
    private Context context;

    private SmbRecentManager(Context ctx) {
        this.context = ctx;
        loadRecent();
    }

    public static SmbRecentManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ThumbnailHelper.class) {
                if (instance == null) {
                    instance = new SmbRecentManager(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Runs in the background; recentDirs is filled only once this task has run.
     */
    private void loadRecent() {
        // Only this Thread object's run() is used, on the executor's thread. super.run() does
        // nothing because the Thread was built without a target.
        executor.execute(new Thread() {
            @Override
            public void run() {
                super.run();
                recentDirs.clear();
                Set<String> sets = PreferenceUtils.getStringSet(context, "KEY:SMB:RECENT:DIR");
                for (String value : sets) {
                    DateFileItem smbfileEntry = parseRecent(value);
                    if(null != smbfileEntry) {
                        recentDirs.add(smbfileEntry);
                    }
                }
            }
        });

    }

    private DateFileItem parseRecent(String v) {
        String[] values;
        DateFileItem smbfileEntry = null;
        if (!TextUtils.isEmpty(v)) {
            // Example: "p&&&n" gives ["p","n"]. "p&&&" gives ["p"] because split drops trailing
            // empty strings, and "p&&&n&&&x" gives three parts. Both of the last two return null.
            values = v.split("&&&");
            if (values.length == 2 && !TextUtils.isEmpty(values[0]) && !TextUtils.isEmpty(values[1])) {

                try {
                    String url = values[0];
                    String name = values[1];
                    SmbFileEntry file = new SmbFileEntry(url, name);
                    // guest entries use the stored credentials of the server when there are some
                    if (file.getPrincipal().getName().equalsIgnoreCase("guest")) {
                        NtlmPasswordAuthentication auth = SmbServers.buildAuth(file.getShare(), file.getServer(), file.getPath());
                        if (null != auth) {
                            return new DateFileItem(new SmbFileEntry(url, name, auth), true);
                        }
                    }
                    smbfileEntry = new DateFileItem(file, true);

                } catch (MalformedURLException e) {
                    // A malformed URL or SMB failure is only logged, and null is returned so the
                    // caller skips the entry.
                    e.printStackTrace();
                } catch (SmbException e) {
                    e.printStackTrace();
                }

            }
        }

        return smbfileEntry;
    }

    public void saveRecent() {
        Set<String> value = new HashSet<String>();
        for (FileSystemObject file : recentDirs) {
            value.add(file.getPath().trim() + "&&&" + file.getName().trim());
        }
        PreferenceUtils.putStringSet(context, "KEY:SMB:RECENT:DIR", value);
    }


    public void addRecent(final DateFileItem item) {

        executor.execute(new Thread() {
            @Override
            public void run() {
                super.run();
                // The duplicate check compares exact paths, while removeRecent compares normalized
                // ones.
                if (containsRecent(item)) {
                    return;
                }
                // The item is round-tripped through the stored format, so it gets the same
                // guest-credential handling as loaded entries.
                DateFileItem child = parseRecent(item.getPath() + "&&&" + item.getName());
                if(null != child) {
                    recentDirs.add(child);
                }
                // Caps the list at five. When a sixth entry is added, index 0 is removed, which is
                // the earliest entry in list order.
                if (recentDirs.size() > 5) {
                    recentDirs.remove(0);
                }
                saveRecent();
            }
        });
    }

    public  void clear() {
        recentDirs.clear();
        saveRecent();
    }


    public void removeRecent(DateFileItem item) {
        int i;
        // Finds the first entry whose normalized path equals the item's. If none matches, i ends
        // equal to size, and nothing is removed or saved.
        for(i = 0; i < recentDirs.size(); i ++) {
            if(PathUtils.normalizePath(recentDirs.get(i).getPath()).equals(PathUtils.normalizePath(item.getPath()))) {
                break;
            }
        }

        if (i < recentDirs.size()) {
            recentDirs.remove(i);
            saveRecent();
        }
    }

    public boolean containsRecent(DateFileItem item) {
        for (FileSystemObject child : recentDirs) {
            if (child != null && child.getPath() != null && child.getPath().equals(item.getPath())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the live list, not a copy. It may still be empty if the background load has not run
     * yet.
     */
    public List<FileSystemObject> getRecent() {
        return recentDirs;
    }

}
