/*
 * Activity that builds the browsing panels, picks a fragment layout from device traits, and passes
 * events to whichever PhoneFragment is visible. onCreate calls onPermissionsGranted, which
 * inflates the layout, runs initComponents (intent parsing, the four panels, fragment type,
 * receiver) and schedules the update check. Navigation, sort, SMB server and search callbacks
 * change the FileOperationHelper list, then call refreshFragment so the visible fragment redraws.
 * TaskListener callbacks drive a CacheProgressDialog through copiedSize, totalSize and
 * progressCancelled, which UI-thread runnables and blocks synchronized on this activity share.
 * Activity results go to a visible ClassicalFragment, or are handled here otherwise.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.callbacks.CompletionCallback;
import com.melsavio.filemanager.callbacks.NavigationCallback;
import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.callbacks.PathCallback;
import com.melsavio.filemanager.callbacks.SortCallback;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SafFile;
import com.melsavio.filemanager.dialogs.AgreementDialog;
import com.melsavio.filemanager.dialogs.PathInputDialog;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.fragments.FileFragmentOptions;
import com.melsavio.filemanager.fragments.ToolbarHost;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.misc.CacheManager;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.NetworkUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.misc.UpdateChecker;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.receivers.ReceiverCustom;
import com.melsavio.filemanager.shared.SmbManager;
import com.melsavio.filemanager.shared.SmbServers;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.phoenix_one.fragment.PhoenixOneFragment;
import com.melsavio.phoenix_one.item.FileHomeRoot;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.browser.ContextMenuHelper;
import com.melsavio.phone.browser.EventHub;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.browser.OptionMenuPresenter;
import com.melsavio.phone.common.ActivityTracker;
import com.melsavio.phone.dialog.CacheProgressDialog;
import com.melsavio.phone.dialog.DialogInstallShortcut;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.fragment.FragmentPhone;
import com.melsavio.phone.fragment.FragmentSwitcher;
import com.melsavio.phone.fragment.PhoneFragment;
import com.melsavio.phone.utils.PhoneSetup;
import com.melsavio.phone.utils.ShortcutUtils;

import rx.Observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Main screen of the file manager. Sets up the browsing panels and the
 * fragment that fits the device, and passes file, SMB and task events on to them.
 */
public class MainActivity extends ActivityWithTmp implements
        PathCallback, PanelProvider, NavigationCallback,
        SortCallback, SmbManager.ConnectionListener,
        TaskListener, Observer {

    /**
     * Holds the chosen fragment type or types: chooseFragmentType selects them, and initComponents
     * then switches to the stored type or the default one.
     */
    public FragmentSwitcher fragmentSwitcher = new FragmentSwitcher();
    /**
     * These four are created in initComponents and handed out by the panel getters (primary =
     * fileListAdapter, secondary = navigator, drawer = topBar, tab = pathPresenter), so they stay
     * null until onPermissionsGranted has run.
     */
    protected BrowserController navigator;
    protected FileOperationHelper fileListAdapter;
    protected ContextMenuHelper topBar;
    protected OptionMenuPresenter pathPresenter;
    /**
     * Never assigned in this class; onConfigurationChanged calls a(false) on it and then clears
     * the field.
     */
    public com.f.a.f_2 loadingTask;
    /**
     * Dismissed and cleared on a configuration change if it is showing.
     */
    public Dialog dialog;
    /**
     * True only when createTabView returned a view and that view was added to container_root.
     */
    public boolean hasFragmentView;

    /**
     * Created and started only when ChannelHelper's channel check passes; onDestroy stops it only
     * if it exists.
     */
    CacheManager statistics;
    ReceiverCustom customReceiver;
    /**
     * The fragment that was visible when the search started, kept so onSearchStopped can hide that
     * fragment's progress.
     */
    PhoneFragment searchFragment;
    /**
     * The visible fragment, cached as a SortCallback by onOpenWith or onDismiss; onSortList and
     * onSortFile forward only when it is set.
     */
    SortCallback fileListener;

    /**
     * Read from the launch intent's extra in parseIntent; handleBack uses it to finish straight
     * from the launcher's entry directory.
     */
    private String fromLauncherFlag;
    /**
     * Set from the TV-device check; it selects fragment type 4 and stops the shortcut dialog.
     */
    private boolean isCompactScreen = false;
    /**
     * Set by chooseFragmentType only for the large-screen and default layouts.
     */
    private boolean needShortcut = false;
    /**
     * Exposed through getTasks; on destroy, cancelTasks removes finished or dismissed entries and
     * cancels the rest.
     */
    private ArrayList<TaskProgressDialog> tasks = new ArrayList<TaskProgressDialog>();

    /**
     * Target of a VIEW launch intent: the path for file URIs, the whole URI string for other
     * schemes.
     */
    private String filePath;
    /**
     * Time of the back press that last showed the exit toast. A second press within 2000 ms of it
     * finishes the activity.
     */
    private long lastBackPressTime;

    // ProgressDialog
    private CacheProgressDialog progressDialog;
    /**
     * While this is zero, addBytes only adds to copiedSize and leaves the dialog unchanged.
     */
    private long totalSize;
    private long copiedSize;
    private boolean progressCancelled;
    /**
     * Set when the dialog is shown; addBytes measures elapsed time from here for its speed and
     * time-left estimates.
     */
    private long progressStartTime = 0;
    private String progressTip = "";

    @Override
    public void onNext(Object o) {
        // Every item is cast to EventHub.Payload, so any other type would throw ClassCastException
        // here.
        handleEvent((EventHub.Payload) o);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ChannelHelper.isLenovoLike()) {
            statistics = new CacheManager();
            statistics.start();
        }

        // Called directly, so all of the screen's setup runs during onCreate.
        onPermissionsGranted();
    }

    private void initPhoneModules() {
        PhoneSetup.prepare();
        PhoneSetup.start();
    }

    /**
     * Does nothing while the agreement dialog is still due or updates are disabled. Otherwise it
     * runs UpdateChecker one second later through a Handler made on the calling thread.
     */
    private void checkUpdate() {
        if (AgreementDialog.shouldShow(this))
            return;
        if (DeviceUtils.isUpdateDisabled()) {
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateChecker.check(MainActivity.this);
            }
        }, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public FileOperationHelper getPrimaryPanel() {
        return fileListAdapter;
    }

    @Override
    public BrowserController getSecondaryPanel() {
        return navigator;
    }

    @Override
    public ContextMenuHelper getDrawerPanel() {
        return topBar;
    }

    @Override
    public OptionMenuPresenter getTabPanel() {
        return pathPresenter;
    }

    @Override
    protected void onPermissionsGranted() {
        if (Analytics.delayUpdateCheck) {
        }
        Analytics.init();
        // The layout must be set before initComponents, which looks up container_root.
        setContentView(R.layout.root);
        // Has to be set before initComponents, because chooseFragmentType and the shortcut check
        // read it.
        isCompactScreen = DeviceUtils.isTvDevice(this);
        StoragePaths.initStorageDirs(this);

        initComponents();

        ActivityTracker.onMainCreated();
        initPhoneModules();

        // Reports the fragment type ten seconds later, once switching and any stored preference
        // have taken effect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Analytics.reportFragmentType(MainActivity.this, fragmentSwitcher.getCurrentType());
            }
        }, 10000);

        // Once the start time is reached, check for updates at most once per interval.
        if (Analytics.delayUpdateCheck) {
            // The start time is compared in seconds, but the interval is compared against a
            // millisecond difference. For example, with an interval of 86400000, a check 3 hours
            // ago is skipped and one 25 hours ago runs again.
            if (System.currentTimeMillis() / 1000 >= Analytics.updateCheckStartSeconds) {
                long currentTimeMills = System.currentTimeMillis();
                long lastUpdateTime = PreferenceUtils.getLong(this, "key_last_update_time", 0L);
                // On first run the stored value defaults to 0, so the difference is the whole
                // epoch time and the check runs.
                if (currentTimeMills - lastUpdateTime > Analytics.updateCheckInterval) {
                    checkUpdate();
                    // The timestamp is written even when checkUpdate returns early because of the
                    // agreement dialog or disabled updates.
                    PreferenceUtils.putLong(this, "key_last_update_time", System.currentTimeMillis());
                }
            }
        } else {
            checkUpdate();
        }
    }

    /**
     * The preference defaults to true, and both dialog outcomes set it to false, so the dialog
     * shows until the user answers it once. Only the confirm path also installs the shortcut.
     */
    private void showShortcutDialog() {
        if (!needShortcut) {
            return;
        }

        boolean isNeed = PreferenceUtils.getBoolean(this, "is:need:install:shortcut", true);
        if (isNeed) {
            DialogInstallShortcut dialogInstallShortcut = new DialogInstallShortcut(this,
                    new CompletionCallback() {
                        @Override
                        public void onComplete() {
                            ShortcutUtils.install(MainActivity.this, getApplicationInfo().icon,
                                    R.string.app_name);
                            PreferenceUtils.putBoolean(MainActivity.this, "is:need:install:shortcut", false);
                        }
                    }, new CompletionCallback() {
                @Override
                public void onComplete() {
                    PreferenceUtils.putBoolean(MainActivity.this, "is:need:install:shortcut", false);
                }
            });
            dialogInstallShortcut.display();
        }
    }

    private void parseIntent() {
        if (getIntent() != null) {
            fromLauncherFlag = getIntent().getStringExtra("from_phoenix_one_launcher_flag");
        }

        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri data = getIntent().getData();
            if (data != null) {
                String scheme = data.getScheme();
                if (scheme != null && "file".equals(scheme)) {
                    filePath = data.getPath();
                } else {
                    filePath = getIntent().getDataString();
                }
            }
        }
    }

    public String getFilePath() {
        return filePath;
    }

    private void initComponents() {

        // The listener is registered first, and onDestroy removes it again.
        EventHub.getInstance().addListener(this);

        DeviceUtils.resetScreenInfo();
        // Runs before the panels and fragments are built, so filePath and fromLauncherFlag are
        // ready when they read them.
        parseIntent();
        fileListAdapter = new FileOperationHelper();
        navigator = new BrowserController(this, this, this);
        topBar = new ContextMenuHelper(this, findViewById(R.id.container_root));
        pathPresenter = new OptionMenuPresenter(this, this);
        // Events from the drawer panel go to the tab presenter.
        topBar.setListener(pathPresenter);
        // init fragment that suit for device's shape.
        chooseFragmentType();
        if (!isCompactScreen) {
            showShortcutDialog();
        }
        // A fragment type saved in preferences overrides the one chooseFragmentType picked.
        // getType is only the fallback.
        int type = PreferenceUtils.getInt(this, "FRAGMENT_TYPE_KEY", fragmentSwitcher.getType());
        fragmentSwitcher.switchTo(this, type);
        View fragmentView = fragmentSwitcher.createTabView(this);
        if (fragmentView != null) {
            ((LinearLayout) findViewById(R.id.container_root)).addView(fragmentView,
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            hasFragmentView = true;
        } else {
            hasFragmentView = false;
        }
        registerReceiver();

    }

    /**
     * Makes a new receiver on each call. unregisterReceiver releases only the one created last.
     */
    public void registerReceiver() {
        customReceiver = new ReceiverCustom(this);
        customReceiver.register();
    }

    public void unregisterReceiver() {
        if (customReceiver != null) {
            customReceiver.unregister();
        }
    }

    public void openItem(ActionModeHandler actionModeHandler) {
        pathPresenter.setMainView(actionModeHandler);
    }

    /**
     * The first matching check wins: isPhoenixOne gives 5, desktop mode gives 1, a TV gives 4 plus
     * 1, a large screen gives 1, and anything else gives 3 plus 1. Only the last two cases ask for
     * the shortcut dialog.
     */
    protected void chooseFragmentType() {
        if (DeviceUtils.isPhoenixOne()) {
            fragmentSwitcher.selectType(5);
            return;
        }
        if (DeviceUtils.isDesktopMode()) {
            fragmentSwitcher.selectType(1);
            return;
        }
        if (isCompactScreen) {
            fragmentSwitcher.selectType(4);
            fragmentSwitcher.addType(1);
            return;
        }

        if (DeviceUtils.isLargeScreen(this)) {
            needShortcut = true;
            fragmentSwitcher.selectType(1);
            return;
        }
        needShortcut = true;
        fragmentSwitcher.selectType(3);
        fragmentSwitcher.addType(1);
    }

    /**
     * Returns the first non-null, non-hidden PhoneFragment in the fragment manager's order, or
     * null when there is none.
     */
    public PhoneFragment getCurrentFragment() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null && !fragment.isHidden() && fragment instanceof PhoneFragment) {
                    return (PhoneFragment) fragment;
                }
            }
        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent below. A ClassicalFragment handles it
        // itself; otherwise a VIEW intent navigates to the file path, or to the full URI string
        // for other schemes.
        setIntent(intent);
        LogUtils.d("MainActivity", "onNewIntent");
        PhoneFragment currentFrag = getCurrentFragment();
        if (currentFrag instanceof ClassicalFragment) {
            ((ClassicalFragment) currentFrag).handleNewIntent(intent);
        } else if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri data = getIntent().getData();
            if (data != null) {
                String path = "file".equals(data.getScheme()) ? data.getPath() : getIntent().getDataString();
                FileSystemObject fileSystemObject = FileSystemObject.createFromPath(path);
                navigator.navigateTo(fileSystemObject, true);
            }
        }
    }

    // Key events whose source is 999 are not handled here.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK always goes to handleBack. DEL goes there only from sources other than 999. Any
        // other key is offered to the visible fragment first, then to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                || (keyCode == KeyEvent.KEYCODE_DEL && event.getSource() != 999)) {
            return handleBack(keyCode);
        } else if (event.getSource() == 999) {
            return false;
        } else if (dispatchKey(keyCode, event, true)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getSource() == 999) {
            return false;
        } else if (dispatchKey(keyCode, event, false)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNavigate(FileSystemObject folder, String title, List<FileSystemObject> results,
                           FileSystemObject parentFile) {
        // 刷新列表
        fileListAdapter.showFiles(results, folder, navigator.getListOptions());
        refreshFragment(folder);
    }

    @Override
    public void onTitleChanged(String title) {
        // The dialog reports its result to pathPresenter.
        new PathInputDialog(this, pathPresenter, null, title).display();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Only the start of loading is handled; the finished list arrives later through
        // onNavigate.
        if (isLoading) {
            //开始加载
            fileListAdapter.showLoading();
            refreshFragment(navigator.getCurrentDirectory());
        }
    }

    /**
     * Does nothing when no PhoneFragment is visible.
     */
    private void refreshFragment(FileSystemObject fileSystemObject) {
        PhoneFragment phoneFragment = getCurrentFragment();
        if (phoneFragment != null) {
            phoneFragment.onDirectoryLoaded(fileSystemObject);
        }
    }


    public void navigateTo(FileSystemObject fileSystemObject) {
        PhoneFragment phoneFragment = getCurrentFragment();
        // The current file is set before showFile, so the fragment's state already points at the
        // new file when it draws.
        phoneFragment.setCurrentFile(fileSystemObject);
        phoneFragment.showFile(fileSystemObject);
    }

    /**
     * Returns false when no visible PhoneFragment exists.
     */
    private boolean dispatchKey(int keyCode, KeyEvent event, boolean down) {
        PhoneFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return false;
        }
        if (down) {
            return currentFragment.onKeyDown(keyCode, event);
        } else {
            return currentFragment.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The loading task and any dialog on show are dropped, and both fields are cleared.
        DeviceUtils.resetScreenInfo();

        if (loadingTask != null) {
            loadingTask.a(false);
            loadingTask = null;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkUtils.isConnected(this)) {

        }

    }

    /**
     * Always returns true, so the key is consumed. With no visible fragment, the activity
     * finishes. On the launcher entry it finishes at the home root or the Wi-Fi share directory.
     * Otherwise the fragment's own back step is tried, and on success only analytics are logged.
     */
    public boolean handleBack(int keyCode) {
        PhoneFragment currentFragment = getCurrentFragment();
        long currentTime;
        if (currentFragment == null) {
            finish();
        } else if (DeviceUtils.isPhoenixOne() && currentFragment instanceof PhoenixOneFragment
                && !TextUtils.isEmpty(fromLauncherFlag) && ((fromLauncherFlag.equals("flag_filemanager_home")
                && getSecondaryPanel().getCurrentDirectory() instanceof FileHomeRoot) || (fromLauncherFlag.equals("flag_filemanager_share")
                && getSecondaryPanel().getCurrentDirectory().getPath().equals(StoragePaths.WifiShareDir)))) {
            finish();
        } else if (currentFragment.goBack()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (fragmentSwitcher.getCurrentType() == 1) {
                    Analytics.logEvent("ClassicalPhysicsBack");
                } else if (fragmentSwitcher.getCurrentType() == 3) {
                    Analytics.logEvent("PhonePhysicsBack");
                }
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (fragmentSwitcher.getCurrentType() == 1) {
                    Analytics.logEvent("ClassicalEscBack");
                }
            }
        } else {
            // Double press to exit: a press at t=0 shows the toast, and a press at t=1500
            // finishes. A press at t=2500 instead shows the toast again and restarts the window.
            currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2000) {
                lastBackPressTime = currentTime;
                Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        }
        return true;
    }

    public ArrayList<TaskProgressDialog> getTasks() {
        return tasks;
    }

    /**
     * Removing through the iterator avoids ConcurrentModificationException. Running tasks stay in
     * the list and are cancelled, with one toast each.
     */
    private void cancelTasks() {
        Iterator<TaskProgressDialog> itr = tasks.iterator();
        while (itr.hasNext()) {
            TaskProgressDialog task = itr.next();
            if (!task.isDismissedByUser() && !task.isCompleted()) {
                Toast.makeText(this, R.string.put_task_into_background_notification, Toast.LENGTH_SHORT).show();
                task.cancelTask();
            } else {
                itr.remove();
            }
        }
    }

    /**
     * Tasks are cancelled first, then listeners, fragments, the bus and the receiver are released,
     * and super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onMainDestroyed();
        cancelTasks();
        EventHub.getInstance().removeListener(this);
        fragmentSwitcher.release();
        EventBus.getInstance().release();
        unregisterReceiver();

        if (statistics != null) {
            statistics.stop();
        }

        super.onDestroy();
    }

    /**
     * Reloads through the navigator unless a ClassicalFragment is visible.
     */
    @Override
    public void onCompleted() {
        PhoneFragment fragment = getCurrentFragment();
        if (!(fragment instanceof ClassicalFragment)) {
            navigator.reload(false);
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    public void handleEvent(EventHub.Payload o) {
    }

    /**
     * Clears the list and the selection, then caches the visible fragment as fileListener, or
     * clears it when that fragment is not a SortCallback, before forwarding.
     */
    @Override
    public void onOpenWith(List<FileSystemObject> results, String title) {

        fileListAdapter.clear();
        fileListAdapter.clearSelection();
        refreshFragment(navigator.getCurrentDirectory());

        PhoneFragment fragment = getCurrentFragment();
        if (fragment instanceof SortCallback) {
            fileListener = (SortCallback) fragment;
            fileListener.onOpenWith(results, title);
        } else {
            fileListener = null;
        }
    }

    @Override
    public void onSortList(List<FileSystemObject> results, String title, int sortMode) {
        // The adapter always gets the sorted list, but the fragment is told only when onOpenWith
        // or onDismiss has cached it.
        fileListAdapter.setFiles(results);
        refreshFragment(navigator.getCurrentDirectory());

        if (fileListener != null) {
            fileListener.onSortList(results, title, sortMode);
        }
    }

    @Override
    public void onSortFile(FileSystemObject fileSystemObject, String viewMode, int sortMode) {

        if (fileListener != null) {
            fileListener.onSortFile(fileSystemObject, viewMode, sortMode);
        }
    }

    /**
     * With nothing cached yet, the visible fragment is cached when it is a SortCallback, so later
     * sort callbacks reach it too.
     */
    @Override
    public void onDismiss() {
        if (fileListener != null) {
            fileListener.onDismiss();
        } else {
            PhoneFragment phoneFragment = getCurrentFragment();
            if (phoneFragment instanceof SortCallback) {
                fileListener = (SortCallback) phoneFragment;
                fileListener.onDismiss();
            }
        }

    }

    public void refreshNavigator() {
        navigator.refresh();
    }

    @Override
    public void onServersChanged() {
        fileListAdapter.clear();
        fileListAdapter.clearSelection();

        // Replaces the list with the known SMB server entries.
        fileListAdapter.setFiles(SmbServers.listServerFiles(this));
        refreshFragment(navigator.getCurrentDirectory());
    }

    @Override
    public void onFilesAdded(List<FileSystemObject> files) {
        fileListAdapter.addFiles(files);
        refreshFragment(navigator.getCurrentDirectory());
    }

    @Override
    public void onSearchStarted(List<FileSystemObject> files) {

        fileListAdapter.setFiles(files);
        refreshFragment(navigator.getCurrentDirectory());

        // Remembered so the same fragment hides its progress when the search stops.
        searchFragment = getCurrentFragment();
        searchFragment.showProgress(R.string.in_finding_smb);

    }

    @Override
    public void onSearchStopped() {
        if (searchFragment != null) {
            searchFragment.hideProgress();
        }
    }

    @Override
    public void onFileAdded(FileSystemObject start) {
        fileListAdapter.addFile(start);
        refreshFragment(navigator.getCurrentDirectory());
    }

    @Override
    public void onFilesRemoved(List<FileSystemObject> files) {
        // Removes each file first, then redraws the fragment once for the whole batch.
        for (FileSystemObject file : files) {
            fileListAdapter.removeFile(file);
        }
        refreshFragment(navigator.getCurrentDirectory());
    }

    @Override
    public void onFileRemoved(FileSystemObject start) {
        fileListAdapter.removeFile(start);
        refreshFragment(navigator.getCurrentDirectory());
    }

    @Override
    public void onPathChanged(String title) {
        // Only openable paths are handled. Errors from creating or opening the file are swallowed,
        // and other paths are ignored here.
        if (PathUtils.isOpenableFile(title)) {
            // try to open a file.
            try {
                FileSystemObject fileSystemObject = FileSystemObject.createFromPath(title);
                IntentLauncher.openFile(MainActivity.this, fileSystemObject, null, null);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onTaskStart() {

        // The work is posted with runOnUiThread, so a caller on a worker thread still touches the
        // dialog on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. Each task gets a fresh dialog and start time for the
                // addBytes estimates; copiedSize and totalSize are zeroed here as well as by
                // onCancel and onError2.
                progressCancelled = false;
                copiedSize = 0;
                totalSize = 0;
                progressDialog = new CacheProgressDialog();
                progressDialog.show(getFragmentManager(), "");
                // show() only posts its transaction: an addBytes posted meanwhile would find
                // no views, so the dialog is created (onCreateDialog) here and now.
                getFragmentManager().executePendingTransactions();
                progressStartTime = System.currentTimeMillis();
            }
        });
    }

    @Override
    public void onCancel() {
        // Locking on the activity pairs with addTotal: once the flag is set here, a queued
        // addTotal can no longer restore totalSize.
        synchronized (this) {
            progressCancelled = true;
            copiedSize = 0;
            totalSize = 0;
            progressDialog.dismiss();
        }
    }

    @Override
    public void onError2(Exception e) {
        synchronized (this) {
            // Same reset as onCancel, but it shows an alert and does not dismiss the progress
            // dialog.
            progressCancelled = true;
            LogUtils.showAlert(this, e);
            copiedSize = 0;
            totalSize = 0;
        }

    }

    @Override
    public void addBytes(final long bytes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, so the running total is not locked. Cancellation stops
                // updates only because totalSize is zero.
                copiedSize += bytes;

                if (0 != totalSize) {
                    String sCopiedSize = PathUtils.formatSize(copiedSize);
                    String sTotalSize = PathUtils.formatSize(totalSize);

                    String leftTime = "";
                    String speed = "";

                    // Example: with a total of 100 MB, 25 MB copied and 5000 ms elapsed, time left
                    // is (100/25 - 1) * 5000 = 15000 ms, speed is 25 MB / 5 = 5 MB/s, and progress
                    // is 25.
                    long time = System.currentTimeMillis() - progressStartTime;
                    // For the first second, the time-left and speed texts stay empty.
                    if (time > 1000) {
                        long predictLeftTimes = (long) ((totalSize / (double) copiedSize - 1) * time);

                        leftTime = DeviceUtils.formatDuration(MainActivity.this, predictLeftTimes);
                        // time / 1000 is long division, so 1999 ms counts as 1 s here.
                        long predictSpeed = (long) (copiedSize / (double) (time / 1000));
                        String sPredictSpeed = PathUtils.formatSize(predictSpeed);
                        speed = sPredictSpeed + "/s";
                    }

                    int progress = (int) (copiedSize / (double) totalSize * 100);
                    progressTip = getString(R.string.progress_left_time_tips, leftTime);
                    progressDialog.updateProgress(progress, progressTip, speed);
                }
            }
        });
    }

    @Override
    public void setTaskProgress(int progress) {

    }

    @Override
    public void setPercent(int percent) {

    }

    @Override
    public boolean isKeepRunning() {
        return false;
    }

    @Override
    public void setKeepRunning(boolean isKeepRunning) {

    }

    @Override
    public void addTotal(final long total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (MainActivity.this) {
                    // Checked under the same lock as onCancel and onError2, so a total arriving
                    // after cancellation is ignored.
                    if (!progressCancelled) {
                        totalSize = total;
                    }
                }
            }
        });
    }

    @Override
    public void setFinished(boolean complete) {

    }

    @Override
    public boolean isCancelled2() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reaches this branch only for the tree picker (request 2) that returns no intent and no
        // RESULT_OK.
        if (requestCode == 2 && data == null && resultCode != Activity.RESULT_OK) {
            // The folder picker was cancelled: the waiting operation is dropped, as on a refusal.
            UndoManager.resume();
            UndoManager.takePending();
            Toast.makeText(this, R.string.error_auth_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Other results without an intent are ignored entirely, so the handlers below always get
        // non-null data.
        if (data != null) {
            // Request 0 updates the compress name, 1 the decompress name, and 2 handles the
            // document-tree grant. A visible ClassicalFragment takes over each of them.
            switch (requestCode) {
                case 0:
                    handleOpenResult(resultCode,data);
                    break;
                case 1:
                    handlePickResult(resultCode,data);
                    break;
                case 2:
                    handleTreeResult(resultCode,data);
                    break;
            }
        }
    }

    private void handleOpenResult(int resultCode, Intent data){
        PhoneFragment currentFrag = getCurrentFragment();
        if(currentFrag instanceof ClassicalFragment){
            ((ClassicalFragment)currentFrag).handleOpenResult(resultCode, data);
        }else {
            // Only RESULT_OK is acted on; its directory comes from the ret_dir_path extra.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    pathPresenter.updateCompressName(data.getStringExtra("ret_dir_path"));
                    break;
            }
        }
    }

    private void handlePickResult(int resultCode, Intent data){
        PhoneFragment currentFrag = getCurrentFragment();
        if(currentFrag instanceof ClassicalFragment){
            ((ClassicalFragment)currentFrag).handlePickResult(resultCode, data);
        }else {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    pathPresenter.updateDecompressName(data.getStringExtra("ret_dir_path"));
                    break;
            }
        }
    }

    private void handleTreeResult(int resultCode, Intent data){
        PhoneFragment currentFrag = getCurrentFragment();
        Uri treeUri = data.getData();
        // Accepts only a tree path that ends in ':' and does not contain "primary", that is the
        // root of a non-primary volume. For example, /tree/1234-5678: passes, while
        // /tree/1234-5678:Music and /tree/primary: are refused.
        if(":".equals(treeUri.getPath().substring(treeUri.getPath().length() - 1)) && !treeUri.getPath().contains("primary")) {
            if(currentFrag instanceof ClassicalFragment){
                ((ClassicalFragment)currentFrag).handleTreeResult(resultCode, data);
            } else {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The current directory is captured before reload, and the tree document
                        // id is mapped to its volume's root in preferences before the URI is
                        // registered.
                        FileSystemObject f = navigator.getCurrentDirectory();
                        navigator.reload(false);
                        refreshFragment(f);

                        final Uri uri = data.getData();

                        String volName = SafFile.getTreeDocumentId(uri);
                        PreferenceUtils.putString(
                                FileManagerApplication.getAppContext(),
                                volName,
                                PathUtils.getVolumeRoot(f.getPath()));
                        SafFile.addTreeUri(uri);
                        if (f instanceof ProxyLocalFile) {
                            ((ProxyLocalFile) f).refreshSafAccess();
                        }
                        // A waiting option is retried instead, and the pending undoable is left in
                        // place.
                        if (pathPresenter.pendingOption != null) {
                            pathPresenter.onOptionSelected(pathPresenter.pendingOption);
                            break;
                        }
                        // Otherwise the pending undoable is taken and its undo is run with this
                        // activity.
                        UndoManager.resume();
                        UndoManager.Undoable undoable = UndoManager.takePending();
                        if (undoable != null) {
                            undoable.undo(this);
                        }
                        break;
                    default:
                        // Any result other than RESULT_OK drops the pending undoable, as a cancel
                        // does.
                        UndoManager.resume();
                        UndoManager.takePending();
                        Toast.makeText(this, R.string.error_auth_failed, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        } else {
            Toast.makeText(this, R.string.error_permission_grant_should_be_sd_root, Toast.LENGTH_SHORT).show();
            try {
                // Reopens the picker with request 2, so a wrong choice leads straight back here
                // until a valid root is picked or the picker is cancelled.
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 2);
            } catch (Exception e){
            }
        }
    }

    /**
     * A ClassicalFragment keeps its own selection; every other mode uses the adapter's.
     */
    @Override
    public Collection<String> getSelectedPaths() {
        PhoneFragment fragment = getCurrentFragment();
        if (fragment instanceof ClassicalFragment) {
            return ((ClassicalFragment) fragment).getSelectedPaths();
        } else {
            return fileListAdapter.getSelectedPaths();
        }
    }

    public boolean isPhoneFragment() {
        PhoneFragment fragment = getCurrentFragment();
        // True only for FragmentPhone, not for other PhoneFragment types.
        if (fragment != null && fragment instanceof FragmentPhone) {
            return true;
        }
        return false;
    }

    /**
     * Returns null unless a ClassicalFragment is visible.
     */
    public FileFragmentOptions getFileFragmentOptions() {
        PhoneFragment fragment = getCurrentFragment();
        if (fragment instanceof ClassicalFragment) {
            return ((ClassicalFragment) fragment).getOptions();
        }
        return null;
    }

    /**
     * The status bar of the classical browser, if that is the mode on show.
     */
    public ToolbarHost getToolbarHost() {
        PhoneFragment fragment = getCurrentFragment();
        return fragment instanceof ClassicalFragment ? ((ClassicalFragment) fragment).getToolbarController() : null;
    }
}
