/*
 * Lists the desktop directory together with app shortcuts whose package names are stored in two
 * preference sets, then hands the combined list to a DesktopGridFragment for layout. The two
 * static loaders fill those sets from system config files with one package name per line:
 * loadDefaultApps keeps installed packages, loadDownloadApps keeps packages that are not
 * installed. Until the loaders have written the sets, listChildren adds shortcuts only from
 * whatever the preferences already hold. Listing also drops vanished apps from SHORT_LIST as a
 * side effect.
 */
package com.melsavio.filemanager.core;

import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.launcher.fragment.DesktopGridFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DefaultAppFolder extends ProxyLocalFile  {
	
	// default short cut list
    public static final List<String> SWITCH_CONTROLLER_APPS = new ArrayList<>(Arrays.asList("com.melsavio.switchcontroller","cn.wps.moffice_eng"));
    public static final List<String> DEFAULT_BROWSER_APPS = new ArrayList<>(Arrays.asList("com.melsavio.browser","com.huan.appstore","cn.wps.moffice_eng","com.android.email"));
    /**
     * Arranges the final list; listChildren calls it on every listing, so it must be set.
     */
    DesktopGridFragment launcherFilter;
	public DefaultAppFolder(DesktopGridFragment launcherFilter) {
		super(new File(StoragePaths.DesktopDir));
		this.launcherFilter = launcherFilter;
	}
    
	
	/**
	 * Lines are trimmed and blank ones skipped; the LinkedHashSet keeps file order and drops
	 * repeated names.
	 */
	static public void loadDefaultApps() {
    	File file = new File("/system/etc/default_app.config");
        Set<String> sets = new LinkedHashSet<String>();
        // A missing file returns before the try, so the finally block never runs and the stored
        // SHORT_LIST stays as it was.
        if (!file.exists()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String packageName = null;
            while ((packageName = reader.readLine()) != null) {
                packageName = packageName.trim();
                if (TextUtils.isEmpty(packageName) == false) {
                	if(DeviceUtils.isAppInstalled(packageName)) {
                		sets.add(packageName);
                	}
                }
            }
            reader.close();
        } catch (IOException e) {

        } finally {
            // Runs even after a read error, saving whatever was read so far; an empty set never
            // overwrites the stored one.
            if(sets.size()>0){
            	 PreferenceUtils.putStringSet(FileManagerApplication.getAppContext(),
                         "SHORT_LIST", sets);
            }
        }
    }

    static public void loadDownloadApps() {
    	File file = new File("/system/etc/default_download_app.config");
        Set<String> sets = new LinkedHashSet<String>();
        if (!file.exists()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String packageName = null;
            while ((packageName = reader.readLine()) != null) {
                packageName = packageName.trim();
                if (TextUtils.isEmpty(packageName) == false) {
                	// Inverted relative to loadDefaultApps: only packages not currently installed
                	// are kept.
                	if(DeviceUtils.isAppInstalled(packageName)==false) {
                		sets.add(packageName);
                	}
                }
            }
            reader.close();
        } catch (IOException e) {

        } finally {
            if(sets.size()>0){
            	PreferenceUtils.putStringSet(FileManagerApplication.getAppContext(),
                        "SHORT_NEEDDOWNLOAD_LIST", sets);
            }
        }
    }
    
    @Override
    public List<FileSystemObject> listChildren(boolean useRoot) throws Exception {
    	
    	List<FileSystemObject> sysApps = new ArrayList<>();
        for (FileSystemObject file : super.listChildren(useRoot)) {
            // A game's download marker is no desktop file: the game is listed once, below, from
            // SHORT_NEEDDOWNLOAD_LIST.
            if (!file.getName().startsWith("needdownload_symbolic##")) {
                sysApps.add(file);
            }
        }
        
        // Each stored package becomes a ShortcutFile; those flagged missing are left out of the
        // listing and then removed from the stored set.
        Set<String> removes = PreferenceUtils.getStringSet(FileManagerApplication.getAppContext(), "SHORT_LIST");
        Set<String> invalids = new HashSet<>();
		if (removes != null) {
			for (String packageName : removes) {
				ShortcutFile shortcutFile = new ShortcutFile(packageName);
				// check if missed
				if (shortcutFile.missing) {
					invalids.add(packageName);
					continue;
				}
				sysApps.add(shortcutFile);
			}

			if (invalids.size() > 0) {
				// The set returned by getStringSet is changed in place and then written back.
				removes.removeAll(invalids);
				PreferenceUtils.putStringSet(FileManagerApplication.getAppContext(), "SHORT_LIST",
						removes);
			}
		}
        
        Set<String> shortDowns = PreferenceUtils.getStringSet(FileManagerApplication.getAppContext(), 
        		"SHORT_NEEDDOWNLOAD_LIST");
        Set<String> invalidDowns = new HashSet<>();
		if (shortDowns != null) {
			for (String packageName : shortDowns) {
				// No missing check is made here: each stored package becomes a GameShortcutFile,
				// and the same names are written back.
				GameShortcutFile shortcutFile = new GameShortcutFile(packageName);
				invalidDowns.add(packageName);
				sysApps.add(shortcutFile);
			}

			if (invalidDowns.size() > 0) {
				PreferenceUtils.putStringSet(FileManagerApplication.getAppContext(),
						"SHORT_NEEDDOWNLOAD_LIST",
						invalidDowns);
			}
		}

        // Returns the fragment's arrangement of the list, not sysApps itself.
        return launcherFilter.layoutItems(sysApps);
    }
}
