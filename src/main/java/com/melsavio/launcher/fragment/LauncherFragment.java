/*
 * Hosts the launcher's desktop: initViews builds a FragmentHost, adds a DesktopGridFragment as the
 * only child page, and starts the receivers and the desktop folder watcher that release later
 * stops. Each resume reopens the desktop folder and may show the first-run guide once. Navigation
 * results arrive in onNavigate and are passed to the grid. The fragment reports itself read-only
 * and handles every back press itself.
 */
package com.melsavio.launcher.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.reflect.util.ReflectUtils;
import com.melsavio.filemanager.core.DefaultAppFolder;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.fragments.FragmentHost;
import com.melsavio.filemanager.intent.FileTaskHelper;
import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.misc.CalendarIcons;
import com.melsavio.filemanager.misc.DesktopWatcher;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.receivers.ReceiverAppShortcut;
import com.melsavio.filemanager.receivers.ReceiverDateRefresh;
import com.melsavio.filemanager.receivers.ReceiverPackageChange;
import com.melsavio.filemanager.receivers.ReceiverShutDown;
import com.melsavio.filemanager.shared.AppInfoCache;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.launcher.Launcher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LauncherFragment extends ClassicalFragment implements DesktopWatcher.Listener {
    private final String tag = "FragmentLauncher";
    ReceiverDateRefresh dateRefreshReceiver;
    ReceiverPackageChange packageChangeReceiver;
    ReceiverAppShortcut appShortcutReceiver;
    ReceiverShutDown shutDownReceiver;
    DesktopGridFragment gridPageFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.launch;
    }

    @Override
    protected void initViews(Bundle savedInstanceState, View rootView) {
        // Starts from an empty app info cache.
        AppInfoCache.clearCache();
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        fragmentHost = new FragmentHost(getActivity(), rootView);
        gridPageFragment = new DesktopGridFragment();
        gridPageFragment.setHost(fragmentHost);
        // The grid page becomes the current fragment before the watcher and receivers can call
        // into it.
        currentFragment = gridPageFragment;
        getChildFragmentManager().beginTransaction().add(R.id.root, gridPageFragment).commit();

        registerReceivers();

        appShortcutReceiver = new ReceiverAppShortcut(getActivity(), this);
        appShortcutReceiver.register();

        packageChangeReceiver = new ReceiverPackageChange(getActivity());
        packageChangeReceiver.register();

        // The cast means the hosting activity must be a Launcher.
        dateRefreshReceiver = new ReceiverDateRefresh((Launcher) getActivity());
        dateRefreshReceiver.register();

        // Changes under the desktop directory are reported to this fragment as its listener.
        fileWatcher = new DesktopWatcher(StoragePaths.DesktopDir, this);
        fileWatcher.startWatching();

        shutDownReceiver = new ReceiverShutDown(getActivity());
        shutDownReceiver.register();
    }

    public void refreshShortcutItems() {
        if (currentFragment instanceof DesktopGridFragment) {
            for (FileSystemObject file : fragmentHost.nodes) {
                // Only a calendar shortcut on the desktop triggers a redraw, and there is at most
                // one redraw per call.
                if (file.getPath().equals("shortcut://" + CalendarIcons.calendarPackage)) {
                    ((DesktopGridFragment) currentFragment).getAdapter().notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void onResumeRefresh() {
        // A new DefaultAppFolder is opened on every resume, so the desktop is listed afresh each
        // time.
        DefaultAppFolder appFolder = new DefaultAppFolder(gridPageFragment);
        openFile(appFolder, false);
        // The guide needs desktop mode, show_begin_guide set (default false) and
        // first_show_begin_guide still true (default true).
        if (DeviceUtils.isDesktopMode() && PreferenceUtils.getBoolean(getActivity(), "show_begin_guide", false) &&
                PreferenceUtils.getBoolean(getActivity(), "first_show_begin_guide", true)) {
            try {
                Object guide = null;
                // Loaded by name and called by reflection; getInstances is static, so it is
                // invoked with a null receiver.
                Class guideClz = Class.forName("com.melsavio.launcher.a.GuideOverlay");
                if (guideClz != null) {
                    Method method = guideClz.getMethod("getInstances", Context.class);
                    if (method != null) {
                        guide = method.invoke(null, getActivity());
                    }
                }
                ReflectUtils.invokeMethod(guide, "show", new Object[0]);
            } catch(Exception e) {
                e.printStackTrace();
            }
            // Cleared even when the reflective call failed, so the guide is tried at most once.
            PreferenceUtils.putBoolean(getActivity(), "first_show_begin_guide", false);
        }
    }

    @Override
    protected void refreshViewMode() {

    }

    @Override
    protected void onPauseHook() {
    }

    @Override
    protected void release() {
        unregisterReceivers();
        // These three are created in initViews, so release is only valid after it; the shutdown
        // receiver alone is null-checked.
        appShortcutReceiver.unregister();
        packageChangeReceiver.unregister();
        dateRefreshReceiver.unregister();
        if (shutDownReceiver != null) {
            shutDownReceiver.unregister();
        }
    }

    @Override
    public void prepareNode(FileSystemObject targetNode, String cleanedPath, List<FileSystemObject> currentNodes, FileSystemObject upFolder) {

    }

    @Override
    public void onNavigate(FileSystemObject node, String title, List<FileSystemObject> nodes, FileSystemObject parentNode) {
        if (nodes != null) {
            Analytics.logFileCount(nodes.size());
        }
        // Previous, current and parent nodes are recorded before the grid shows the list.
        previousNode = currentNode;
        currentNode = node;
        this.parentNode = parentNode;
        // backStackKnown true clears the grid's selection, and the list is marked as not coming
        // from cache.
        currentFragment.setNodes(nodes, true, false, pathStack);
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    public void selectFile(FileSystemObject file) {
        FileTaskHelper.startTask(getActivity(), file, null, this, null);
    }

    @Override
    public boolean goBack() {
        // goBack always returns true, so every back press counts as handled; in edit mode it first
        // exits all modes.
        if (isInEditMode()) {
            exitAllModes();
        }
        return true;
    }

    public void onStartPreview() {

    }

    public boolean navigateBack() {
        return false;
    }

    @Override
    public void scrollToTop() {

    }

    public void onLoad() {
    }

    public void onStorageChanged(int type, String volume) {
        // Debounces storage events: each one drops the pending message 2 and posts a new one 500
        // ms later, so a burst produces a single message.
        messageHandler.removeMessages(2);
        messageHandler.sendEmptyMessageDelayed(2, 500L);
    }

    /**
     * A desktop item renamed in place keeps its cell: the refresh that follows the rename selects
     * its new path, and its stored place is moved to that path before the desktop is listed again.
     */
    @Override
    public void setNodeWithPaths(FileSystemObject folder, ArrayList<String> pathsToSelect) {
        // Nodes are matched by URL against the selected paths.
        for (FileSystemObject node : fragmentHost.nodes) {
            if (pathsToSelect != null && pathsToSelect.contains(node.getUrl())) {
                gridPageFragment.refreshItem(node);
            }
        }
        super.setNodeWithPaths(folder, pathsToSelect);
    }

    public void addShortcutAt(String packageName, int x, int y) {
        // Ignored unless the grid page is the current fragment.
        if (currentFragment instanceof DesktopGridFragment) {
            ((DesktopGridFragment)currentFragment).addShortcutAt(packageName, x, y);
        }
    }
}
