/*
 * Runs a two-pane file browser. It has a sidebar (navigationBar), a status and toolbar controller,
 * a crumb bar and a ViewPager of seven content pages: detail list, grid, simple list, home
 * navigation, category search, file share root and SMB root. Requests to open something come from
 * crumbs, history, the sidebar, intents and search. They end in openNode and then loadNode, which
 * sets currentNode, picks the page through switchFragment or applyViewMode, and then browses SMB,
 * runs a SearchTask or hands loading to sortSettings. Listings that come back through
 * onNodesLoaded are used only if they still belong to currentNode. initViews has to set up the
 * state, toolbar, pagers, crumb bar, receivers and SMB in that order, and onDestroy undoes the
 * receivers, timer, watcher, search and event subscription.
 */
package com.melsavio.filemanager.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.activities.DirSelectionActivity;
import com.melsavio.filemanager.adapters.ContentPagerAdapter;
import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.callbacks.DragCallback;
import com.melsavio.filemanager.callbacks.NavigationCallback;
import com.melsavio.filemanager.callbacks.PathCallback;
import com.melsavio.filemanager.callbacks.SelectionState;
import com.melsavio.filemanager.callbacks.SortCallback;
import com.melsavio.filemanager.core.AlbumFile;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileShareFolder;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.HomeFolder;
import com.melsavio.filemanager.core.IdentifiedFile;
import com.melsavio.filemanager.core.ProxyFolder;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SafFile;
import com.melsavio.filemanager.dialogs.PathInputDialog;
import com.melsavio.filemanager.model.NavEntry;
import com.melsavio.filemanager.model.SideEntry;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.image.ImageLoader;
import com.melsavio.filemanager.input.KeyCodes;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.menu.OptionMenu;
import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.FileScanner;
import com.melsavio.filemanager.misc.FileWatcher;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.MediaUris;
import com.melsavio.filemanager.misc.NavigationHistory;
import com.melsavio.filemanager.misc.NetworkUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.navigation.NavigationState;
import com.melsavio.filemanager.model.NavigationStore;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.receivers.BroadcastHelper;
import com.melsavio.filemanager.receivers.LocalReceiverRefresh;
import com.melsavio.filemanager.receivers.ReceiverConnectionChange;
import com.melsavio.filemanager.receivers.ReceiverMediaStates;
import com.melsavio.filemanager.receivers.ReceiverRefresh;
import com.melsavio.filemanager.settings.ViewModePrefs;
import com.melsavio.filemanager.shared.SmbManager;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.tasks.NavigateTask;
import com.melsavio.filemanager.tasks.PeriodicTask;
import com.melsavio.filemanager.tasks.SearchTask;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.views.Crumb;
import com.melsavio.filemanager.views.FilterClickLayout;
import com.melsavio.filemanager.views.ToolBarView;
import com.melsavio.filepreview.decode.PreviewException;
import com.melsavio.launcher.fragment.DesktopGridFragment;
import com.melsavio.launcher.fragment.LauncherFragment;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.bus.events.RefreshEvent;
import com.melsavio.phone.core.NetNeighborItem;
import com.melsavio.phone.core.PhoneHomePage;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.fragment.PhoneFragment;
import com.melsavio.television.home.TvHomePage;
import com.desktop.window.WindowHelper;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the callbacks that the toolbar, crumb bar, receivers, search task and SMB manager
 * call. Many methods near the end of the class only forward one interface's name to another method
 * of this class.
 */
public class ClassicalFragment extends PhoneFragment implements
        View.OnClickListener,
        PathCallback,
        DragCallback,
        SelectionState,
        DirectoryView,
        NavigationCallback,
        SortCallback,
        SearchTask.SearchListener,
        SmbManager.SmbCallback,
        ReceiverMediaStates.MediaStateListener,
        ToolBarView.ViewModeListener,
        FileFragmentOptions {

    /**
     * Status-bar fragment created in initPagers. It is the TaskCallback of most pages and keeps
     * the loading marks. It is null until initPagers runs, which is why many methods check it
     * before use.
     */
    protected ToolbarController toolbarController;
    /**
     * Sidebar fragment, added in the same transaction as toolbarController. History steps record
     * its selected position so that goBack and goForward can restore the sidebar too.
     */
    protected NavigationBar navigationBar;

    protected ToolBarView toolBar;
    protected Crumb crumb;
    protected View crumbLine;

    protected LinearLayout searchResultView;
    protected TextView searchCancelButton;

    protected ViewPager contentPager;
    protected ReceiverRefresh refreshReceiver;
    protected ReceiverConnectionChange connectionReceiver;
    protected LocalReceiverRefresh localRefreshReceiver;
    protected ReceiverMediaStates mediaReceiver;

    /**
     * The content pages. The order in which initPagers adds them fixes the pager index that each
     * show*View method passes to setCurrentItem.
     */
    protected FragmentLocalList listFragment;

    public ListFragment gridFragment;

    protected FragmentSimpleList simpleListFragment;

    protected FragmentNavigation navigationFragment;

    /**
     * A SearchFragment held as a ListFragment. It shows search results and is also the page used
     * for grid categories.
     */
    protected ListFragment searchFragment;

    protected FragmentFileShareRoot shareRootFragment;
    protected FragmentSmbRoot smbRootFragment;

    /**
     * searchTask is the search that is running. pendingSearchTask is a search that loadNode queued
     * while another was being cancelled, and onSearchFinished starts it.
     */
    protected SearchTask searchTask, pendingSearchTask;

    protected FragmentManager childFragmentManager;
    public FragmentHost fragmentHost;
    public ContentFragment currentFragment;

    /**
     * Set by initState: 0 for normal browsing, 1 for the single folder picker, 2 for a GET_CONTENT
     * file pick, 3 for multi-select picking. onPositiveClick and the mode queries switch on it.
     */
    public int launchMode;
    /**
     * Edit-mode flags. enterCopyMode, enterMoveMode and the normal-mode path of enterSelectMode
     * clear the other flags, and isInEditMode is true while any flag is set.
     */
    protected boolean selectingMode;
    protected boolean copyingMode;
    protected boolean movingMode;
    /**
     * Set by setPendingPosition and reset to -1 by exitAllModes.
     */
    protected int pendingPosition;
    /**
     * Copied by openNode from its argument. While it is true, loadNode (for search results) or
     * prepareNode pushes a history step. onNodesLoaded clears it once the listing for currentNode
     * arrives, and shouldResetSelection returns its negation.
     */
    protected boolean keepSelection;

    /**
     * Watches the current local folder. onDirectoryChanged replaces it and onDestroy stops it.
     */
    protected FileWatcher fileWatcher;

    /**
     * Folder opened at startup. It can be set before initState; otherwise it comes from saved
     * state or a VIEW intent. If it is still empty, the startup thread passes it to createFromPath
     * as it is, and any exception there falls back to history or the default sidebar entry.
     */
    String startPath;

    /**
     * Runs PeriodicTask. release cancels it in every instance, even one that never scheduled
     * anything on it.
     */
    protected final Timer timer = new Timer();
    /**
     * One worker thread, so searches run one at a time in submission order. onDestroy shuts it
     * down.
     */
    public ExecutorService taskExecutor = Executors.newFixedThreadPool(1);

    /**
     * Static, so all instances share one SMB manager; initSmb fetches it only once.
     */
    protected static SmbManager smbManager;

    /**
     * initSmb increments and release decrements this count. The instance that brings it to zero
     * clears the shared image cache.
     */
    protected static int instanceCount = 0;

    /**
     * Process-wide flag that the periodic timer runs. ownsTimer marks the single instance that
     * started it, and only that instance resets both flags in release.
     */
    private static boolean timerStarted = false;
    private boolean ownsTimer = false;

    /**
     * Sidebar width read at the start of a drag, floored at 0.
     */
    protected int navigationWidth = 0;

    public Set<String> selectedPaths = new HashSet<>();

    /**
     * Packages of recommended apps whose download has started.
     */
    public List<String> downloadingItems = new ArrayList<>();

    /**
     * Back and forward steps, each a sidebar position plus a node. Pushes happen only while
     * keepSelection is true.
     */
    public NavigationHistory history = new NavigationHistory();

    /**
     * Set in onCreate and onResumeRefresh. It chooses the saved sidebar-width keys and the
     * portrait or land show type.
     */
    public boolean isPortrait;

    /**
     * Bound to the main thread. It carries nodes built on the startup thread (what 1), delayed
     * reloads (what 2) and debounced file-watcher refreshes (what 1001).
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 1 opens a node, or falls back when it is null. What 2 reloads unless the page
            // is editing. What 1001 posts a RefreshEvent, which subscribeRefreshEvents turns into
            // a reload on the main thread.
            switch (msg.what) {
                case 1:
                    FileSystemObject f = (FileSystemObject) msg.obj;
                    if (f != null) {
                        // Marking the node makes prepareNode move the sidebar selection to the
                        // entry that holds its path.
                        f.setResetNavigation(true);
                        openNode(f, true);
                    } else {
                        if (navigationBar != null) {
                            // A null node means the start path could not be built. With no history
                            // the default sidebar entry is selected; otherwise goForward replays
                            // the next step, if there is one.
                            if (history.isEmpty())
                                navigationBar.selectDefault();
                            else
                                goForward();
                        }
                    }
                    break;
                case 2:
                    if (!currentFragment.isEditing())
                        navigateTo(currentNode);
                    break;
                case 1001:
                    EventBus.getInstance().post(new RefreshEvent());
                    break;
            }
        }
    };

    /**
     * loadNode moves currentNode into previousNode before setting the new target.
     * onDirectoryChanged and the equals checks compare the two.
     */
    public FileSystemObject previousNode = null;
    public FileSystemObject currentNode = null;
    /**
     * Target of goUp. It is null for SMB neighbours, search results and whenever prepareNode gets
     * no up folder, and then canGoUp and isRoot report it.
     */
    public FileSystemObject parentNode = null;

    /**
     * Paths handed to the page with each finished listing. loadNode refills it from resetStack;
     * setNodeWithPaths uses it to select those paths after a reload, and navigateTo empties it.
     */
    public ArrayList<String> pathStack = new ArrayList<>();

    /**
     * Loads sort settings for a folder and starts its listing, with this fragment and
     * toolbarController as receivers.
     */
    NavigationStore sortSettings = new NavigationStore();

    /**
     * launchMode 2 is the GET_CONTENT pick. Only normal mode starts the 30 minute PeriodicTask
     * (1800 * 1000 = 1,800,000 ms). A preference flag, with a process-wide flag, keeps a second
     * instance from starting another timer, and release in the starting instance clears both.
     */
    protected void initState(Bundle savedInstanceState) {
        if ("android.intent.action.GET_CONTENT".equals(getActivity().getIntent().getAction())) {
            launchMode = 2;
        } else if (getActivity() instanceof DirSelectionActivity) {
            // The folder picker returns one folder, or several files in multi-select mode.
            launchMode = getActivity().getIntent().getBooleanExtra("is_multi_select_mode", false) ? 3 : 1;
        } else {
            launchMode = 0;
            // The timer is scheduled unless both the stored flag and the static flag are set.
            // Example: a flag left true in preferences by an earlier process, with timerStarted
            // false in this process, still schedules the timer. A second instance in the same
            // process skips it.
            boolean isStart = PreferenceUtils.getBoolean(getActivity(), "KEY:IS:TIMER:START", false);
            if (!isStart || !timerStarted) {
                // First run after a delay of 0, then every period.
                timer.schedule(new PeriodicTask(),
                        0, 1800 * 1000);
                PreferenceUtils.putBoolean(getActivity(), "KEY:IS:TIMER:START", true);
                timerStarted = true;
                ownsTimer = true;
            }
        }
        // A startPath set before initState wins. Otherwise saved state comes first, then the data
        // of a VIEW intent.
        if (TextUtils.isEmpty(startPath)) {
            if (savedInstanceState != null && savedInstanceState.getString("STR:KEY:SAVED:PATH", null) != null) {
                startPath = savedInstanceState.getString("STR:KEY:SAVED:PATH", null);
            } else if ("android.intent.action.VIEW".equals(getActivity().getIntent().getAction())) {   // 表示是其他软件传送过来路径
                Uri uri = getActivity().getIntent().getData();
                if (uri != null) {
                    String scheme = uri.getScheme();
                    // A file URI is reduced to its path. Any other scheme keeps the whole URI
                    // string for createFromPath to parse.
                    if (scheme != null && "file".equals(scheme)) {
                        startPath = uri.getPath();
                    } else {
                        startPath = getActivity().getIntent().getDataString();
                    }
                }
            }
        }
        /**
         * 根据路径更新导航栏和 面包屑导航
         */
        new Thread() {
            @Override
            public void run() {
                // The node is built off the main thread and sent as what 1, so openNode runs on
                // the main thread in messageHandler.
                Message message = new Message();
                message.what = 1;
                try {
                    // pendingNode is read after the 100 ms pause, so a setPendingNode call in the
                    // meantime still takes priority over startPath.
                    sleep(100);
                    if (pendingNode != null)
                        message.obj = pendingNode;
                    else
                        message.obj = FileSystemObject.createFromPath(startPath);
                } catch (Exception ex) {
                    message.obj = null;
                } catch (Throwable ex) {
                    message.obj = null;
                }
                messageHandler.sendMessage(message);
            }

        }.start();

    }

    protected void initToolBar(View rootView) {
        toolBar = new ToolBarView(getActivity(), this);
        toolBar.setToolBarListener(this);
        toolBar.setNodeListener(this);
        // In a PhoenixOS window the toolbar moves into the window header, and the two lowest
        // window flag bits are cleared first. Otherwise the toolbar fills the layout's own
        // container, which is then made visible.
        if (DeviceUtils.isPhoenixOs() && WindowHelper.getInstance().isSupported(getActivity())) {
            int flags = WindowHelper.getInstance().getWindowFlags(getActivity()) & ~1 & ~2;
            WindowHelper.getInstance().setWindowFlags(getActivity(), flags);
            WindowHelper.getInstance().setToolbar(getActivity(), toolBar);
            // 设置手指和鼠标按下的背景色
            WindowHelper
                    .getInstance()
                    .setHeaderBackground(getActivity(),
                            getResources().getDrawable(R.drawable.header_bg_selector));
        } else {
            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.tool_bar_container);
            layout.addView(toolBar, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            layout.setVisibility(View.VISIBLE);

        }
    }

    protected void initPagers(View rootView) {
        // Child fragment manager, so the pages and the two bars follow this fragment's lifecycle.
        childFragmentManager = getChildFragmentManager();
        fragmentHost = new FragmentHost(getActivity(), rootView);

        gridFragment = new ListFragment();
        gridFragment.setHost(fragmentHost);

        navigationFragment = new FragmentNavigation();
        navigationFragment.setHost(fragmentHost);

        /**
         * Use list adapter by default.
         */
        listFragment = new FragmentLocalList();
        listFragment.setHost(fragmentHost);

        simpleListFragment = new FragmentSimpleList();
        simpleListFragment.setHost(fragmentHost);

        searchFragment = new SearchFragment();
        searchFragment.setShowParent(false);   // 不需要添加父节点
        searchFragment.setHost(fragmentHost);

        shareRootFragment = new FragmentFileShareRoot();
        shareRootFragment.setHost(fragmentHost);

        smbRootFragment = FragmentSmbRoot.newInstance();

        fragmentHost.setDefaultFragment(listFragment);

        // Pages 0 to 6 in this order: list, grid, simple list, navigation, search, share root, SMB
        // root. showListView through showSmbView hard-code these indices, so reordering the list
        // breaks page switching.
        List<Fragment> pages = new ArrayList<>();
        pages.add(listFragment);
        pages.add(gridFragment);
        pages.add(simpleListFragment);
        pages.add(navigationFragment);
        pages.add(searchFragment);
        pages.add(shareRootFragment);
        pages.add(smbRootFragment);

        ContentPagerAdapter adapter = new ContentPagerAdapter(childFragmentManager);
        adapter.setFragments(pages);
        contentPager = (ViewPager) rootView.findViewById(R.id.content);
        contentPager.setAdapter(adapter);
        // A limit of 7 keeps all seven pages alive, so switching pages never recreates one or
        // loses its state.
        contentPager.setOffscreenPageLimit(7);
        // toolbarController starts bound to listFragment. Every page except the share and SMB
        // roots reports its tasks to it as TaskCallback.
        toolbarController = new ToolbarController(listFragment);
        toolbarController.setListener(this);
        listFragment.setTaskCallback((TaskCallback) toolbarController);

        gridFragment.setTaskCallback((TaskCallback) toolbarController);
        simpleListFragment.setTaskCallback((TaskCallback) toolbarController);
        navigationFragment.setTaskCallback((TaskCallback) toolbarController);
        searchFragment.setTaskCallback((TaskCallback) toolbarController);

        navigationBar = new NavigationBar();

        navigationBar.init(listFragment, toolbarController);

        // Both bars go in one transaction. commit is asynchronous, so their views may not exist
        // yet when initPagers returns.
        childFragmentManager.beginTransaction().add(R.id.status_bar, toolbarController).add(
                R.id.navigation, navigationBar).commit();
    }

    private void initCrumbBar(View rootView) {

        // Any pick mode replaces the status bar with the cancel/confirm bar, whose two buttons
        // reach onClick.
        if (launchMode != 0) {

            rootView.findViewById(R.id.status_bar).setVisibility(View.GONE);
            rootView.findViewById(R.id.contral_bar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.main_cancel).setOnClickListener(this);
            rootView.findViewById(R.id.main_positive).setOnClickListener(this);
        }

        crumb = (Crumb) rootView.findViewById(R.id.crumb);
        crumbLine = rootView.findViewById(R.id.crumb_line);

        crumb.setListener(this);

        searchResultView = (LinearLayout) rootView.findViewById(R.id.search_result_view);
        searchCancelButton = (TextView) searchResultView.findViewById(R.id.search_cancel_button);
        // One button with two ids. onSearchStarted gives it search_going, where a click cancels
        // the task. onSearchFinished gives it search_over, where a click goes back in history and
        // tells the page that the search closed.
        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.search_going == v.getId()) {
                    if (null != searchTask) {
                        searchTask.cancel(true);
                    }
                } else if (R.id.search_over == v.getId()) {
                    goBack();
                    currentFragment.onSearchClosed();
                }
            }
        });

        // Sidebar width: a width saved for this orientation wins. Otherwise large screens get
        // StoragePaths.navigationWidth, and other screens keep the layout's width.
        int w = getSavedNavWidth(isPortrait);
        if (w > 0) {
            rootView.findViewById(R.id.navigation).setLayoutParams(
                    new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
        } else if (DeviceUtils.isLargeScreen(getActivity())) {
            rootView.findViewById(R.id.navigation).setLayoutParams(
                    new LinearLayout.LayoutParams(StoragePaths.navigationWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        View root = rootView.findViewById(R.id.root_container);
        if (root instanceof FilterClickLayout) {
            ((FilterClickLayout) root).setListener(this);
        }

        // 鼠标移入该view，将设置为可拖动
        View sep = rootView.findViewById(R.id.nav_content_sep);
        if (sep != null) {
            // Desktop mode only: entering the separator sets cursor 1 and leaving restores the
            // cursor. Returning false leaves normal hover handling intact.
            sep.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View view, MotionEvent motionEvent) {
                    if (DeviceUtils.isDesktopMode())
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_HOVER_ENTER:
                                WindowHelper.getInstance().setCursor((Context) getActivity(), 1);
                                break;
                            case MotionEvent.ACTION_HOVER_EXIT:
                                WindowHelper.getInstance().resetCursor((Context) getActivity());
                                break;
                            default:
                                break;
                        }
                    return false;
                }
            });
        }
        // Does nothing while the middle view still has width 0, which is the case before its first
        // layout.
        updateNavigationWidth();
    }


    /**
     * Registers the two refresh receivers. release reaches unregisterReceivers, which expects both
     * to exist, so registerReceivers has to run first.
     */
    public void registerReceivers() {
        refreshReceiver = new ReceiverRefresh(getActivity(), this, this, this);
        refreshReceiver.register();
        localRefreshReceiver = new LocalReceiverRefresh(this);
        BroadcastHelper.registerLocal(localRefreshReceiver, LocalReceiverRefresh.createFilter());
    }

    public void unregisterReceivers() {
        refreshReceiver.unregister();
        BroadcastHelper.unregisterLocal(localRefreshReceiver);
    }

    protected void initReceivers() {
        connectionReceiver = new ReceiverConnectionChange(this);
        connectionReceiver.register();
        // storage volumes coming and going (onStorageChanged) and media scans
        mediaReceiver = new ReceiverMediaStates(getActivity());
        mediaReceiver.listener = this;
        mediaReceiver.register();
        registerReceivers();
    }

    protected void initSmb() {
        // Counted here and released in release, so every initViews must be paired with an
        // onDestroy to keep the count right.
        instanceCount++;
        if (smbManager == null) {
            smbManager = SmbManager.getInstance();
        }
    }

    public void handleViewIntent(Intent intent) {
        // Reads the activity's current intent, not the argument. A file URI gives its path, and
        // other schemes give the full data string.
        if ("android.intent.action.VIEW".equals(getActivity().getIntent().getAction())) {
            Uri data = getActivity().getIntent().getData();
            final String path = "file".equals(data.getScheme()) ? data.getPath() : getActivity().getIntent().getDataString();
            // The Thread object is only posted as a Runnable, so after 100 ms createFromPath runs
            // on the main thread. The node still reaches openNode through messageHandler as what
            // 1.
            messageHandler.postDelayed(new Thread() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    try {
                        message.obj = FileSystemObject.createFromPath(path);
                    } catch (Exception ex) {
                        message.obj = null;
                    }
                    messageHandler.sendMessage(message);
                }

            }, 100);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState, View rootView) {

        // Order matters. initState sets launchMode, which initCrumbBar reads. initPagers creates
        // fragmentHost, toolbarController and navigationBar, which the later steps and the startup
        // message use. initReceivers passes this fragment to receivers that may call back at once.
        initState(savedInstanceState);
        initToolBar(rootView);
        initPagers(rootView);
        initCrumbBar(rootView);
        initReceivers();
        initSmb();
    }

    @Override
    public int getTitleRes() {
        return R.string.mode_classical;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d("FragmentClassical", "onCreate");
        super.onCreate(savedInstanceState);
        // First orientation reading; onResumeRefresh refreshes it on every resume.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Subscribed in onCreate and unsubscribed in onDestroy, so it spans the fragment's whole
        // life.
        subscribeRefreshEvents();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.main;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this instanceof LauncherFragment) {// 是Launcher的时候不需要做处理
            return;
        }
        View navView = getActivity().findViewById(R.id.navigation);
        // The width key comes from isPortrait as last stored in onCreate or onResumeRefresh.
        int w = getSavedNavWidth(isPortrait);
        // Same priority as in initCrumbBar, with one more fallback. With no saved width and no
        // large screen, the sidebar gets width 0 and weight 1 and shares the row by weight.
        navView.setLayoutParams(w > 0 ?
                new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT)
                : DeviceUtils.isLargeScreen(getActivity()) ?
                new LinearLayout.LayoutParams(StoragePaths.navigationWidth, LinearLayout.LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

        navigationBar.onOrientationChanged(isPortrait);
        // SMB listings keep their page. Other folders re-apply the view mode for the current show
        // type and scroll to the top.
        if (!(currentNode instanceof NetNeighborItem))
            applyViewMode(getShowType(), true);
        // On N and later the toolbar layout is reset only outside multi-window mode; before N it
        // is always reset. updateLayout runs in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!getActivity().isInMultiWindowMode()) {
                toolBar.resetLayout();
            }
        } else {
            toolBar.resetLayout();
        }
        toolBar.updateLayout();
    }

    public void onNodeAdded(FileSystemObject targetNode) {

    }

    public void onNodeRemoved(FileSystemObject targetNode) {

    }

    @Override
    public void setPendingNode(FileSystemObject node) {
        // Phone and TV home pages become a HomeFolder, and a phone category proxy becomes
        // CategoryFolder(1, 0). This way onHiddenChanged opens a type this fragment's pages can
        // show.
        if (node instanceof PhoneHomePage || node instanceof TvHomePage) {
            pendingNode = new HomeFolder();
        } else if (node instanceof ProxyCategoryFolder) {
            pendingNode = new CategoryFolder(1, 0);
        } else {
            pendingNode = node;
        }
    }

    public FileSystemObject getDisplayedNode() {
        return getCurrentNode();
    }

    @Override
    public FileSystemObject getHomeNode() {
        return new HomeFolder();
    }


    protected int getBackgroundColorRes() {
        return android.R.color.darker_gray;
    }

    public void onTabSelected(int position) {

    }

    public void onRefresh() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtils.d("FragmentClassical", "onHiddenChanged");
        // Becoming visible opens the waiting node with navigation reset and re-checks the sidebar
        // width. Hiding, or showing with nothing waiting, discards pendingNode.
        if (!hidden && pendingNode != null) {
            pendingNode.setResetNavigation(true);
            openNode(pendingNode, true);
            updateNavigationWidth();
        } else {
            pendingNode = null;
        }
    }

    protected void refreshViewMode() {
        if (!(currentNode instanceof NetNeighborItem)) {
            applyViewMode(getShowType(), true);
        }
    }

    @Override
    public void onStart() {
        LogUtils.d("FragmentClassical", "onStart");
        super.onStart();
        refreshViewMode();
    }

    protected void onResumeRefresh() {
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The home navigation page is reloaded after 500 ms through the handler. Any other folder
        // reloads at once, but only while its checked flag is false.
        if (currentFragment instanceof FragmentNavigation) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateTo(getCurrentNode());
                }
            }, 500);
        } else if (getCurrentNode() != null && !getCurrentNode().checked) {
            navigateTo(getCurrentNode());
        }
    }

    @Override
    public void onResume() {
        LogUtils.d("FragmentClassical", "onResume");
        super.onResume();
        onResumeRefresh();
    }

    /**
     * A view mode saved for the current path overrides the one of the show type.
     *
     * @param showType
     * @param keepSelection
     */
    protected void applyViewMode(String showType, boolean keepSelection) {
        // Only renamable nodes outside grid categories change page here; other nodes keep the
        // current page. A mode saved for the URL overrides the show type. Example: saved 3 gives
        // SIMPLE_LIST even when the show type would give GRID, and any value other than 1, 2 or 3
        // keeps the show type's mode.
        if (currentNode != null && currentNode.canRename && !isGridCategory()) {
            int savedMode = ViewModePrefs.getInstance(getActivity()).getViewMode(currentNode.getUrl());
            ToolBarView.ViewMode mode = toolBar.getViewMode(showType);
            switch (savedMode) {
                case 1:
                    mode = ToolBarView.ViewMode.GRID;
                    break;
                case 2:
                    mode = ToolBarView.ViewMode.LIST;
                    break;
                case 3:
                    mode = ToolBarView.ViewMode.SIMPLE_LIST;
                    break;
                default:
                    break;
            }
            // keepSelection reaches the show method as keepHome, where true scrolls to the top.
            // persist is false, so applying a mode never saves it. A page that is already showing
            // returns early and does not scroll.
            switch (mode) {
                case LIST:
                    showListView(keepSelection, false);
                    break;
                case GRID:
                    showGridView(keepSelection, false);
                    break;
                case SIMPLE_LIST:
                    showSimpleListView(keepSelection, false);
                    break;
                default:
                    break;
            }
        }
    }

    protected void onPauseHook() {
    }


    @Override
    public void onPause() {
        LogUtils.d("FragmentClassical", "onPause");
        onPauseHook();
        super.onPause();
    }

    /**
     * Undoes initReceivers and the timer, and, in the instance that started the timer, clears the
     * timer flag so a new instance can start it. The last instance to go also clears the image cache.
     */
    protected void release() {
        connectionReceiver.unregister(getActivity());
        mediaReceiver.unregister();
        unregisterReceivers();
        timer.cancel();
        if (ownsTimer) {
            PreferenceUtils.putBoolean(getActivity(), "KEY:IS:TIMER:START", false);
            timerStarted = false;
            ownsTimer = false;
        }
        if (--instanceCount == 0) {
            ImageLoader.getInstance(getActivity()).clear();
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.d("FragmentClassical", "onDestroy");
        // Cancels the search before shutdownNow, which also interrupts the worker thread. release
        // then unregisters the receivers and the timer.
        cancelSearch();
        taskExecutor.shutdownNow();
        release();
        // Only an SMB neighbour can have this fragment as the SMB callback here. Clearing it keeps
        // browse results away from a destroyed fragment.
        if (smbManager != null && currentNode instanceof NetNeighborItem)
            smbManager.setCallback((SmbManager.SmbCallback) null);
        Analytics.onLeave(currentNode, null);
        if (fileWatcher != null)
            fileWatcher.stopWatching();
        // Ends the refresh-event subscription made in onCreate.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        LogUtils.d("FragmentClassical", "onStop");
        super.onStop();
        // Sets a flag in StoragePaths; this class never clears it.
        StoragePaths.stopped = true;
    }

    @Override
    public FileSystemObject getCurrentNode() {
        return currentNode;
    }


    @Override
    public void openNode(FileSystemObject targetNode, boolean keepSelection) {
        if (targetNode != null) {
            try {
                // An unloaded node whose path is listed in StoragePaths.pathsToPrepare is deleted
                // before it is shown.
                if (!targetNode.isLoaded() && StoragePaths.pathsToPrepare.contains(targetNode.getPath()))
                    targetNode.delete();

                // Stored for loadNode and prepareNode. True records a new history step. goBack,
                // goForward and goFirst pass false, so replaying history does not push duplicates.
                this.keepSelection = keepSelection;
                // A HomeFolder reports to navigationFragment, the page that shows it.
                if (targetNode instanceof HomeFolder) {
                    ((HomeFolder) targetNode).setListener(navigationFragment);
                }
                navigateTo(targetNode);
            } catch (Exception ex) {
                // Failures to open are logged and shown as a cannot-list alert, and currentNode
                // may already have been replaced.
                LogUtils.logException(ex);
                AlertInfo info = AlertInfo.create(ex, getString(R.string.error_cannot_list), 3);
                LogUtils.showAlert(getActivity(), info);
            }
        }
    }

    @Override
    public void onCrumbClick(String targetPath, List<Crumb.CrumbItem> selectRes) {
        // Resolves the crumb's path in a NavigateTask instead of here, with this fragment as its
        // callback.
        new NavigateTask(targetPath, this, selectRes, false, null).execute();
    }

    @Override
    public void navigateTo(FileSystemObject targetNode) {
        // Passing a null stack empties pathStack, so a plain reload selects nothing afterwards.
        loadNode(targetNode, (ArrayList<String>) null);
    }

    public void loadNode(FileSystemObject targetNode, ArrayList<String> resetStack) {
        // A null target is ignored. Otherwise there are three branches: SMB neighbours browse
        // through smbManager, search results start or queue a SearchTask, and everything else is
        // prepared at once and listed through sortSettings.
        if (targetNode != null) {
            previousNode = currentNode;
            currentNode = targetNode;
            pathStack.clear();
            if (resetStack != null && resetStack.size() > 0)
                pathStack.addAll(resetStack);
            if (targetNode instanceof NetNeighborItem) {
                // Re-entering the same neighbour skips prepareNode, so a reload does not replace
                // the list with the placeholder.
                if (!targetNode.equals(previousNode))
                    prepareNode(targetNode, null, null, FileSystemObject.createFromPath(targetNode.getParentPath()));
                // Registers this fragment as the SMB callback before browsing, so the browse
                // results reach it.
                smbManager.setCallback(this);
                smbManager.browse(getActivity(), (NetNeighborItem) targetNode);
                // Entering SMB drops both the running search and any queued one.
                if (searchTask != null) {
                    searchTask.cancel(true);
                    searchTask = null;
                    pendingSearchTask = null;
                }
                toolBar.dismissMoreMenu();
                parentNode = null;
                toolBar.setUpfolderEnable(false);
            } else if (targetNode instanceof IdentifiedFile) {
                // Coming from home, the orientation show type is applied first and then
                // getShowType's, which differs on PhoenixOS and for albums.
                if (previousNode instanceof HomeFolder)
                    applyViewMode(isPortrait ? "VIEW:SHOW:TYPE:PORTRAIT" : "VIEW:SHOW:TYPE:LAND", true);
                // prepareNode is not called on this branch, so the history step for a search is
                // pushed here.
                if (keepSelection) {
                    history.push(navigationBar.getSelectedPosition(), currentNode);
                    toolBar.updateHistoryButtons();
                }
                applyViewMode(getShowType(), true);
                // A running search is cancelled and the new one is only queued, and
                // onSearchFinished starts it. Several queries while one is cancelling each replace
                // the queued task, so only the latest runs.
                if (searchTask != null) {
                    searchTask.cancel(true);
                    pendingSearchTask = new SearchTask(getActivity(), this, this, toolbarController,
                            ((IdentifiedFile) targetNode).getQuery(), (IdentifiedFile) targetNode);
                } else {
                    searchTask = new SearchTask(getActivity(), this, this, toolbarController,
                            ((IdentifiedFile) targetNode).getQuery(), (IdentifiedFile) targetNode);
                    searchTask.executeOnExecutor(taskExecutor);
                }
                parentNode = null;
                toolBar.setUpfolderEnable(false);

            } else {
                // Plain folders end any search, running or queued.
                if (searchTask != null) {
                    searchTask.cancel(true);
                    searchTask = null;
                    pendingSearchTask = null;
                }
                if (toolBar != null)
                    toolBar.dismissMoreMenu();

                // A different node is shown at once with a placeholder and the parent built from
                // getParentPath. The same node only rebuilds its crumbs.
                if (!targetNode.equals(previousNode))
                    prepareNode(targetNode, null, null, FileSystemObject.createFromPath(targetNode.getParentPath()));
                else
                    updateCrumb(targetNode);

                // Starts the listing, with this fragment and toolbarController as receivers.
                sortSettings.load(getActivity(), targetNode, null, this, toolbarController);
            }
        }
    }

    public void showNeighbors(NetNeighborItem netNeighborItem, List<FileSystemObject> showClass) {


        List<FileSystemObject> cur = new ArrayList<>();
        cur.addAll(showClass);

        onNodesLoaded(netNeighborItem, "smb://", cur, null);
    }

    /**
     * Category folders of the multi-list types use the search page with big columns rather than
     * the list pages, and applyViewMode leaves them alone.
     */
    private boolean isGridCategory() {
        return currentNode != null && currentNode instanceof CategoryFolder
                && CategoryFolder.MULTI_LIST_TYPES.contains(currentNode.getCategoryId());
    }

    private boolean isAlbum() {
        return currentNode instanceof AlbumFile;
    }


    /**
     * Picks the key for toolBar.getViewMode. Albums use the category type. PhoenixOS has one type
     * for both orientations, and other devices choose between portrait and land.
     */
    public String getShowType() {
        if (isAlbum())
            return "VIEW:SHOW:TYPE:CATEGORY";
        return DeviceUtils.isPhoenixOs() ? "VIEW:SHOW:TYPE:PHOENIXOS"
                : (isPortrait ? "VIEW:SHOW:TYPE:PORTRAIT" : "VIEW:SHOW:TYPE:LAND");
    }

    /**
     * Shows the node before its children are loaded.
     *
     * @param targetNode
     * @param cleanedPath
     * @param currentNodes
     * @param upFolder
     */
    public void prepareNode(FileSystemObject targetNode, String cleanedPath,
                            List<FileSystemObject> currentNodes, FileSystemObject upFolder) {
        // parentNode is set even when it is null, which disables the up button and makes goUp show
        // a toast.
        parentNode = upFolder;
        toolBar.setUpfolderEnable(parentNode != null);
        // An empty or null list becomes one ProxyFolder placeholder. updateEmptyView and
        // getNodeNames treat a lone ProxyFolder as an empty folder.
        if (currentNodes == null || currentNodes.size() == 0) {
            currentNodes = new ArrayList<>(1);
            currentNodes.add(new ProxyFolder());
        }
        // switchFragment picks the page from currentNode, so loadNode must set currentNode before
        // this call.
        switchFragment(false);
        currentFragment.setNodes(currentNodes, true, false, null);
        // Status line: home summary for home, a file-share explanation for share folders, nothing
        // for SMB neighbours, and a summary of the listed nodes otherwise.
        if (targetNode instanceof HomeFolder) {
            toolbarController.setStatusText(PathUtils.getHomeSummary(getActivity()));
            toolbarController.showHomeStatus();
        } else if (targetNode instanceof NetNeighborItem) {

        } else if (targetNode instanceof FileShareFolder) {
            toolbarController.setStatusText(getString(R.string.what_is_fileshare));
            toolbarController.showFileShareStatus();
        } else {
            toolbarController.setSummary(PathUtils.getSummary(currentNodes, targetNode));
        }
        // Search results hide the crumb bar and show the query with the current result count, and
        // the window title becomes the search label plus the query.
        if (targetNode instanceof IdentifiedFile) {
            String path = ((IdentifiedFile) targetNode).getQuery();
            String resultsNum = String.valueOf(currentNodes.size());
            setResultText(searchResultView, path, resultsNum);
            crumb.setVisibility(View.INVISIBLE);
            crumbLine.setVisibility(View.INVISIBLE);
            if (getActivity() != null)
                getActivity().setTitle(getResources().getString(R.string.search) + path);
        } else {

            // Select and move modes end on navigation; copy mode alone is kept.
            if (isSelectingOrMoving()) {
                exitAllModes();
            }
            // onDirectoryChanged switches the file watcher and SMB callback to the new folder.
            if (!currentNode.equals(previousNode))
                onDirectoryChanged(previousNode, currentNode);
            searchResultView.setVisibility(View.GONE);

            if (currentNode.shouldResetNavigation()) {  //重新设置导航
                // Looks up the sidebar entry that holds this path. x < 0 means none matched, so
                // the default position is used. Clearing the flag keeps the sidebar unchanged on
                // later reloads of the node.
                Point lastRec = new Point(-1, -1);
                PathUtils.findPosition(NavigationState.getInstance().getEntries(), targetNode.getPath(), lastRec);
                if (lastRec.x < 0)
                    lastRec = NavigationState.getInstance().getDefaultPosition();
                navigationBar.restorePosition(lastRec);
                currentNode.setResetNavigation(false);
            }
            updateCrumb(targetNode);
        }
        // Pushes a new step only when openNode was called with keepSelection true.
        if (keepSelection) {
            history.push(navigationBar.getSelectedPosition(), targetNode);
            toolBar.updateHistoryButtons();
        }
    }

    public void switchFragment(boolean clearSelect) {
        // Page choice: home uses the navigation page, grid categories the search page, share
        // folders the share page and SMB neighbours the SMB page. Anything else gets the page of
        // its view mode, with clearSelect passed as the scroll-to-top flag.
        if (currentNode instanceof HomeFolder) {
            showNavigationView();
        } else if (isGridCategory()) {
            showSearchView();
        } else if (currentNode instanceof FileShareFolder) {
            showFileShareView();
        } else if (currentNode instanceof NetNeighborItem) {
            showSmbView();
        } else {
            applyViewMode(getShowType(), clearSelect);
        }
    }

    public void updateCrumb(FileSystemObject targetNode) {
        // Crumbs are built relative to the selected sidebar entry, so one folder shows different
        // crumbs under different entries. Nothing changes when no entry is selected.
        if (navigationBar != null) {
            SideEntry curNav = navigationBar.getSelectedEntry();
            if (curNav != null) {
                List<Crumb.CrumbItem> se = PathUtils.buildCrumbs(curNav.path, curNav.label, targetNode, smbManager, navigationBar.getSelectedPosition());
                crumb.setPath(se);
                crumb.setVisibility(View.VISIBLE);
                crumbLine.setVisibility(View.VISIBLE);
                Activity activity = getActivity();
                boolean update = activity != null;
                if (update) {
                    // The window title is the last crumb's name, or an empty string when there are
                    // no crumbs.
                    String title = se.size() > 0 ? se.get(se.size() - 1).name
                            : "";
                    activity.setTitle(title);
                }
                // Crumbs are stored on the node only if it has none for this entry, so the first
                // set built is kept.
                List<Crumb.CrumbItem> sc = targetNode.getCrumbs(curNav.path);
                if (sc == null || sc.size() == 0) {
                    targetNode.setCrumbs(se);
                }
            }
        }
    }

    /**
     * @param targetNode
     * @param cleanedPath
     * @param currentNodes SMB 没有值
     * @param upFolder
     */
    @Override
    public void onNodesLoaded(FileSystemObject targetNode, String cleanedPath,
                              List<FileSystemObject> currentNodes, FileSystemObject upFolder) {
        // Any listing clears mediaChanged first, so the empty view it may show no longer reports a
        // storage change.
        fragmentHost.mediaChanged = false;
        updateEmptyView(currentNodes);
        // prevent any delayed response
        if (targetNode.equals(currentNode)) {
            if (currentNodes == null || currentNodes.size() == 0) {
                currentNodes = new ArrayList<>(1);
                currentNodes.add(new ProxyFolder());
            }
            // Unlike prepareNode, this passes pathStack so the page can select those paths in the
            // fresh listing.
            currentFragment.setNodes(currentNodes, false, true, pathStack);

            // Home and file share keep the status prepareNode set, host items show the local or
            // selected IP, and other folders get a summary.
            if (targetNode instanceof HomeFolder || targetNode instanceof FileShareFolder) {

            } else if (targetNode instanceof DateFileItem && ((DateFileItem) targetNode).isHost()) {
                showIpStatus();
            } else {
                toolbarController.setSummary(PathUtils.getSummary(
                        currentNodes, targetNode));
            }
            if (targetNode instanceof IdentifiedFile) {
                String path = ((IdentifiedFile) targetNode).getQuery();
                String resultsNum = String.valueOf(currentNodes.size());
                setResultText(searchResultView, path, resultsNum);
                crumb.setVisibility(View.INVISIBLE);
                crumbLine.setVisibility(View.INVISIBLE);
                getActivity().setTitle(getResources().getString(R.string.search) + path);
            }
            // Clears the one-shot flag, so later reloads of this folder do not push history.
            if (keepSelection)
                keepSelection = false;// reset.

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only navigation keys go to the page. Other keys return false so the activity handles
        // them.
        if (this.currentFragment != null && KeyCodes.isNavigationKey(keyCode))
            return this.currentFragment.onKeyDown(keyCode, event);
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.currentFragment != null && KeyCodes.isNavigationKey(keyCode))
            return this.currentFragment.onKeyUp(keyCode, event);
        return false;
    }

    /**
     * Back first leaves any edit mode and consumes the press. Otherwise it returns whether history
     * had a step; false lets the caller handle back.
     */
    public boolean onBackPressed() {
        if (isInEditMode())
            exitAllModes();
        else {
            return goBack();
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save current screen
        if (outState == null)
            return;
        // Saves only the URL, under the key initState reads back. Grid categories are not saved.
        if (currentNode != null && !isGridCategory())
            outState.putString("STR:KEY:SAVED:PATH", currentNode.getUrl());
    }

    private void persistViewMode(boolean refresh, int viewMode) {
        // Only persist=true stores the mode for the URL and broadcasts it. The stored codes 1
        // grid, 2 list and 3 simple list are the ones applyViewMode and getViewModeName read.
        if (currentNode != null && currentNode.getUrl() != null && refresh) {
            ViewModePrefs.getInstance(getActivity()).setViewMode(currentNode.getUrl(), viewMode);
            BroadcastHelper.adjustViewType(currentNode.getUrl());
        }
    }

    @Override
    public void showListView(boolean keepHome, boolean persist) {
        // Returns early when the page is already showing, so neither the scroll nor the persist
        // happens. Choosing the mode already shown saves nothing.
        if (currentFragment instanceof FragmentLocalList)
            return;
        contentPager.setCurrentItem(0, false);
        currentFragment = listFragment;
        currentFragment.setToolbarController(toolbarController);
        toolbarController.setOptionMenuListener((OptionMenu.OptionMenuListener) listFragment);
        toolBar.setViewMode(ToolBarView.ViewMode.LIST, getShowType());
        toolBar.setSortState(currentFragment.getSortType(), currentFragment.getSortOrder());
        // Only the detail list resets its column width on entry.
        listFragment.setColumnWidth(listFragment.getDefaultColumnWidth());
        if (keepHome)
            currentFragment.scrollToTop();
        persistViewMode(persist, 2);
    }

    @Override
    public void showGridView(boolean keepHome, boolean persist) {
        if (currentFragment == gridFragment)
            return;
        contentPager.setCurrentItem(1, false);
        currentFragment = gridFragment;
        currentFragment.setToolbarController(toolbarController);
        toolbarController.setOptionMenuListener((OptionMenu.OptionMenuListener) gridFragment);
        toolBar.setViewMode(ToolBarView.ViewMode.GRID, getShowType());
        toolBar.setSortState(currentFragment.getSortType(), currentFragment.getSortOrder());
        if (keepHome)
            currentFragment.scrollToTop();
        persistViewMode(persist, 1);
    }

    @Override
    public void showSimpleListView(boolean keepHome, boolean persist) {
        if (currentFragment instanceof FragmentSimpleList)
            return;
        contentPager.setCurrentItem(2, false);
        currentFragment = simpleListFragment;
        currentFragment.setToolbarController(toolbarController);
        toolbarController.setOptionMenuListener((OptionMenu.OptionMenuListener) simpleListFragment);
        toolBar.setViewMode(ToolBarView.ViewMode.SIMPLE_LIST, getShowType());
        toolBar.setSortState(currentFragment.getSortType(), currentFragment.getSortOrder());
        if (keepHome)
            currentFragment.scrollToTop();
        persistViewMode(persist, 3);
    }

    public void showNavigationView() {
        // The home page sets no toolbar controller and no view mode, and nothing is persisted.
        if (currentFragment instanceof FragmentNavigation)
            return;
        contentPager.setCurrentItem(3, false);
        currentFragment = navigationFragment;
        toolbarController.setOptionMenuListener((OptionMenu.OptionMenuListener) navigationFragment);
        toolBar.setSortState(currentFragment.getSortType(), currentFragment.getSortOrder());
    }

    public void showSearchView() {
        if (currentFragment == searchFragment)
            return;
        // Grid categories and results use big grid columns, set on every entry.
        searchFragment.setColumnWidth(getResources().getDimensionPixelSize(
                R.dimen.grid_column_width_big));

        contentPager.setCurrentItem(4, false);
        currentFragment = searchFragment;
        toolbarController.setOptionMenuListener((OptionMenu.OptionMenuListener) searchFragment);
        toolBar.setSortState(currentFragment.getSortType(), currentFragment.getSortOrder());
    }

    public void showFileShareView() {

        if (currentFragment != shareRootFragment) {
            contentPager.setCurrentItem(5, false);
            currentFragment = shareRootFragment;
            toolbarController.setOptionMenuListener((OptionMenu.OptionMenuListener) shareRootFragment);
            toolBar.setSortState(currentFragment.getSortType(), currentFragment.getSortOrder());
        }

    }

    public void showSmbView() {
        if (!(currentFragment instanceof FragmentSmbRoot)) {
            contentPager.setCurrentItem(6, false);
            currentFragment = smbRootFragment;
            toolbarController.setOptionMenuListener((OptionMenu.OptionMenuListener) smbRootFragment);
            toolBar.setSortState(currentFragment.getSortType(), currentFragment.getSortOrder());
        }

    }

    @Override
    public boolean goBack() {
        // history.back moves its cursor before returning the step. The step is replayed with
        // keepSelection false so it is not pushed again.
        NavigationHistory.Step lastStep = history.back();
        if (lastStep != null && navigationBar != null && toolBar != null) {

            navigationBar.select(lastStep.position);
            toolBar.updateHistoryButtons();
            openNode(lastStep.node, false);
            return true;
        }
        return false;
    }

    public void goForward() {
        // Same replay as goBack, one step forward.
        NavigationHistory.Step nextStep = history.forward();
        if (nextStep != null && navigationBar != null) {
            navigationBar.select(nextStep.position);
            toolBar.updateHistoryButtons();
            openNode(nextStep.node, false);
        }
    }

    @Override
    public void goFirst() {
        // Jumps to the first step of the history and replays it without pushing.
        NavigationHistory.Step firstStep = history.first();
        if (firstStep != null) {
            navigationBar.select(firstStep.position);
            toolBar.updateHistoryButtons();
            openNode(firstStep.node, false);
        }
    }

    @Override
    public void onSearchQuery(String path) {
        // A folder that cannot be searched shows a toast and nothing else happens.
        if (!currentNode.searchable) {
            Toast.makeText(getActivity(), R.string.error_can_not_search_in_cur_dir, Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty query is ignored.
        if (!TextUtils.isEmpty(path)) {
            FileSystemObject current = currentNode;
            // A different query while results are showing searches the results' base folder
            // instead of nesting. The same query keeps the results node as the base. Home searches
            // from StoragePaths.ExternalRoot.
            if (currentNode instanceof IdentifiedFile)
                current = !path.equals(((IdentifiedFile) currentNode).getQuery()) ?
                        ((IdentifiedFile) currentNode).getBaseFolder() : current;
            else if (currentNode instanceof HomeFolder)
                current = new ProxyLocalFile(new File(StoragePaths.ExternalRoot));
            openNode(new IdentifiedFile(current, path), true);
        }
    }

    private SpannableString buildResultText(String query, String num, boolean isOver) {
        // The query is cut to 20 characters by DeviceUtils.ellipsize before it is put into the
        // prefix string.
        String path = DeviceUtils.ellipsize(query, 20);
        String p = getResources().getString(
                isOver ? R.string.search_result_ok_prefix : R.string.search_result_prefix,
                path) + " ";
        // Only the count is red: the span runs from preLen to preLen plus the length of num.
        // Example: a 14-character prefix with num "12" colours characters 14 and 15.
        int preLen = p.length();
        p += num;
        p += " ";
        int tailLen = num.length();
        // num must parse as a decimal integer. "0" and "1" take the singular tail, and anything
        // above 1 takes the plural tail.
        p += Integer.valueOf(num) > 1 ? getResources().getString(R.string.search_result_tails)
                : getResources().getString(R.string.search_result_tail);
        SpannableString ss = new SpannableString(p);
        ss.setSpan(new ForegroundColorSpan(Color.RED), preLen, preLen + tailLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void setResultText(LinearLayout searchResultView, String query, String num) {
        TextView content = (TextView) searchResultView.findViewById(R.id.search_result_content);
        content.setText(buildResultText(query, num, false));
        if (this.searchResultView.getVisibility() == View.GONE)
            this.searchResultView.setVisibility(View.VISIBLE);

        //如果屏幕宽度小于最小宽度，自适应窗口
        LinearLayout.LayoutParams contentlp = (LinearLayout.LayoutParams) content.getLayoutParams();
        int totalW = getActivity().findViewById(R.id.content_root).getMeasuredWidth();

        // Below the minimum width the text takes the spare width (width 0, weight 1). Otherwise it
        // wraps its content, since -2 is WRAP_CONTENT.
        if (totalW < getResources().getDimensionPixelSize(R.dimen.search_result_min_width)) {
            contentlp.width = 0;
            contentlp.weight = 1;
        } else {
            contentlp.width = -2;
            contentlp.weight = 0;
        }
        content.setLayoutParams(contentlp);

        // Focus moves to the cancel/close button of the result bar.
        searchCancelButton.requestFocus();
    }

    @Override
    public void onSearchProgress(List<FileSystemObject> currentNodes, String query, int num) {
        // Results are appended, not replaced. The summary then counts every node the page holds.
        currentFragment.appendNodes(currentNodes);
        ((TextView) searchResultView.findViewById(R.id.search_result_content)).setText(
                buildResultText(query, String.valueOf(num), false));

        // Passes a null target, so the summary describes only the nodes.
        toolbarController.setSummary(PathUtils.getSummary(currentFragment.getNodes(),
                null));
    }

    @Override
    public void onSearchFinished(FileSystemObject searchItem, String query, int num) {
        // The button switches to its closing role, and the final count uses the finished prefix.
        searchCancelButton.setText(R.string.search_button_over);
        searchCancelButton.setId(R.id.search_over);
        ((TextView) searchResultView.findViewById(R.id.search_result_content)).setText(
                buildResultText(query, String.valueOf(num), true));
        crumb.setVisibility(View.INVISIBLE);
        crumbLine.setVisibility(View.INVISIBLE);
        // Starts a search that loadNode queued while this one was running. Otherwise searchTask is
        // cleared, so the next query starts directly.
        if (pendingSearchTask != null) {
            searchTask = pendingSearchTask;
            pendingSearchTask = null;
            searchTask.executeOnExecutor(taskExecutor);
        } else
            searchTask = null;

    }

    @Override
    public void onSearchCancelled() {

    }

    @Override
    public void onSearchStarted(List<FileSystemObject> list, String f) {
        // Replaces the page's nodes with the initial list and summarises it.
        currentFragment.setNodes(list, true, true, null);
        toolbarController.setSummary(PathUtils.getSummary(list,
                null));
        if (currentNode != null && (currentNode.getPath().equals("smb://") || currentNode.getPath().equals("smb:////")) && smbManager != null)
            smbManager.setCallback((SmbManager.SmbCallback) null);

        searchCancelButton.setText(R.string.search_button_cacel);
        searchCancelButton.setId(R.id.search_going);
        // The result bar starts at a count of "0".
        setResultText(searchResultView, f, "0");
    }

    @Override
    public int getLaunchMode() {
        return launchMode;
    }

    @Override
    public boolean isSmallPortrait() {
        return getResources().getBoolean(R.bool.is_small_screen) && isPortrait;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_cancel:
                getActivity().finish();
                break;
            case R.id.main_positive:
                onPositiveClick();
                break;
        }
    }

    /**
     * Returns the current folder's path under "ret_dir_path" and closes the activity.
     */
    public void returnSelectedPath() {
        Intent data = new Intent();
        // Returns the folder on show, not any selected item.
        String targetPath = currentNode.getPath();
        data.putExtra("ret_dir_path", targetPath);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    public void returnSelectedFile() {
        try {
            if (currentFragment == null) {
                throw new PreviewException(getActivity().getString(R.string.error_no_node_selected));
            }
            // Only a local file is returned, as a content URI with read permission granted. A
            // missing or non-local selection ends in an alert and the activity stays open.
            FileSystemObject node = currentFragment.getSelectedNode();
            Intent result = new Intent();

            if (node instanceof ProxyLocalFile) {
                result.setData(MediaUris.toContentUri(node, FileManagerApplication.getAppContext()
                        .getApplicationContext()));
                result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                throw new PreviewException(ResourceUtils.getString(R.string.error_cannot_open_smbfile));
            }

            // The raw path is also put under both extras.
            result.putExtra("file_share_path", node.getPath());
            result.putExtra("ret_dir_path", node.getPath());
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        } catch (Exception e3) {
            AlertInfo info = AlertInfo.create(e3, getString(R.string.error_option_fail), 3);
            LogUtils.showAlert(getActivity(), info);
        }
    }

    public void returnSelectedFiles() {
        try {
            if (currentFragment == null) {
                throw new PreviewException(getActivity().getString(R.string.error_no_node_selected));
            }
            List<FileSystemObject> nodes = currentFragment.getSelectedNodes();
            String[] cgTYP = new String[nodes.size()];
            if (nodes != null && nodes.size() > 0) {
                Intent intent;
                ArrayList<Uri> uris = new ArrayList();
                FileSystemObject node;
                for (int i = 0; i < nodes.size(); i++) {
                    node = nodes.get(i);
                    // Directories are skipped. One non-local file aborts the whole result with an
                    // alert.
                    if (node.isDirectory()) {
                        continue;
                    }

                    if (node instanceof ProxyLocalFile) {
                        uris.add(MediaUris.toContentUri(node, FileManagerApplication.getAppContext().getApplicationContext()));
                        cgTYP[i] = "*/*";
                    } else {
                        throw new PreviewException(ResourceUtils.getString(R.string.error_cannot_open_smbfile));

                    }
                }

                // One URI goes out as ACTION_SEND with setData. Several go out as
                // ACTION_SEND_MULTIPLE with every URI in one ClipData, the first as its initial
                // item.
                boolean multi = uris.size() > 1;
                String action = multi ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND;
                intent = new Intent(action);

                if (multi) {
                    ClipData t = new ClipData(null, cgTYP, new ClipData.Item(uris.get(0)));
                    for (int i = 1; i < uris.size(); i++)
                        t.addItem(new ClipData.Item(uris.get(i)));
                    intent.setClipData(t);
                } else
                    intent.setData(uris.get(0));

                // The read-permission flag is added only on N and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().setResult(Activity.RESULT_OK, intent);

            } else
                Toast.makeText(getContext(), R.string.error_no_file_selected, Toast.LENGTH_SHORT
                ).show();

            // The activity finishes in every case that reaches here, including after the no-file
            // toast.
            getActivity().finish();
        } catch (Exception e3) {
            AlertInfo info = AlertInfo.create(e3, getString(R.string.error_option_fail), 3);
            LogUtils.showAlert(getActivity(), info);
        }
    }

    public void onPositiveClick() {
        // Mode 0 has no positive button, so nothing happens for it.
        switch (launchMode) {
            case 1:
                returnSelectedPath();
                break;
            case 2:
                returnSelectedFile();
                break;
            case 3:
                returnSelectedFiles();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is an edit, 1 a delete and 2 a storage-access tree grant. Other codes are
        // ignored.
        switch (requestCode) {
            case 0:
                onEditResult(resultCode, data);
                break;
            case 1:
                onDeleteResult(resultCode, data);
                break;
            case 2:
                onSafAuthResult(resultCode, data);
                break;
        }
    }

    public void onEditResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                currentFragment.onNodeEdited(data.getStringExtra("ret_dir_path"));
                break;
        }
    }

    public void onDeleteResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                currentFragment.onNodeDeleted(data.getStringExtra("ret_dir_path"));
                break;
        }
    }

    public void onSafAuthResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Reloads the folder first, then records the granted tree.
                navigateTo(currentNode);
                //添加权限
                Uri treeUri = data.getData();
                // pendingSideIcons maps the tree's document id to the folder that asked for it. A
                // missing or empty entry falls back to the current path, and the pair is stored in
                // preferences under the document id.
                String DIR_SAF = SafFile.getTreeDocumentId(treeUri);
                String DIR = StoragePaths.pendingSideIcons
                        .get(DIR_SAF);

                if (DIR == null || DIR.equals("")) {
                    DIR = currentNode.getPath();
                }

                PreferenceUtils.putString(FileManagerApplication.getAppContext(), DIR_SAF, DIR);

                SafFile.addTreeUri(treeUri);
                if (currentNode instanceof ProxyLocalFile) {
                    ((ProxyLocalFile) currentNode)
                            .refreshSafAccess();
                }

                // A page waiting on this grant resumes its entry. Otherwise the undo operation
                // that was waiting for the grant runs.
                NavEntry resEntry = currentFragment.takePendingEntry();

                if (null != resEntry) {
                    currentFragment.resumeEntry(resEntry);
                } else {
                    UndoManager.resume();
                    UndoManager.Undoable undoOp = UndoManager.takePending();
                    if (undoOp != null) {
                        undoOp.undo(getActivity());
                    }
                }
                break;
            // Refusal: UndoManager resumes, its pending operation is taken and dropped, and a
            // toast reports the failure.
            default:
                UndoManager.resume();
                UndoManager.takePending();
                Toast.makeText(getActivity(), R.string.error_auth_failed, Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    public void showPathInput(String path) {
        (new PathInputDialog(getActivity(), navigationBar, toolbarController, path)).show();
    }

    @Override
    public void onStorageChanged(boolean forceRemount) {
        // Sets mediaChanged so the empty view mentions the storage change, then re-checks the
        // host's nodes.
        fragmentHost.mediaChanged = true;
        updateEmptyView(fragmentHost.nodes);
    }

    @Override
    public void openPath(String path) {
        try {
            // Opens the path through IntentLauncher instead of navigating to it. Failures become
            // an alert.
            FileSystemObject item = FileSystemObject.createFromPath(path);
            IntentLauncher.openFile(getActivity(), item, this,
                    toolbarController);
        } catch (Exception ex) {
            LogUtils.logException(ex);
            AlertInfo info = AlertInfo.create(ex, getString(R.string.error_option_fail), 3);
            LogUtils.showAlert(getActivity(), info);
        }
    }

    @Override
    public void showMoreMenu() {
        // The home page has no more-menu.
        if (!(currentFragment instanceof FragmentNavigation)
                && toolBar != null)
            currentFragment.showPopupMenu(0, 0, -1, toolBar.getMoreImageView());
    }


    @Override
    public void onMenuKey() {
        showMoreMenu();
    }


    @Override
    public void enterSelectMode() {
        // In pick modes only the flag is set; the toolbar keeps its pick layout.
        if (launchMode != 0) {
            selectingMode = true;
            return;
        }
        // Folders that PathUtils.requiresMove reports start move mode instead of select mode.
        if (PathUtils.requiresMove(currentNode))
            enterMoveMode();
        else {
            selectingMode = true;
            copyingMode = false;
            movingMode = false;
            if (toolbarController != null)
                toolbarController.enterSelectMode(true);
        }
    }

    public void exitSelectMode() {
        selectingMode = false;
        if (toolbarController != null)
            toolbarController.exitSelectMode();
        // reset menu to default state
        currentFragment.clearSelection();
        // The IP status depends on the selection, so host items show it again after the selection
        // is cleared.
        if (currentNode instanceof DateFileItem)
            showIpStatus();
    }


    @Override
    public boolean isSelecting() {
        return selectingMode;
    }


    @Override
    public void enterCopyMode() {
        // Copy mode replaces select and move; exitAllModes later ends it.
        copyingMode = true;
        selectingMode = false;
        movingMode = false;
        if (toolbarController != null)
            toolbarController.enterCopyMode();
    }


    public void exitCopyMode() {
        copyingMode = false;
        if (toolbarController != null)
            toolbarController.exitCopyMode();
        // reset menu to default state
        currentFragment.resetMenu();
    }


    public void enterMoveMode() {
        movingMode = true;
        // Move mode replaces select and copy.
        selectingMode = copyingMode = false;
        if (toolbarController != null)
            toolbarController.enterMoveMode();
    }


    public void exitMoveMode() {
        movingMode = false;
        if (toolbarController != null)
            toolbarController.exitMoveMode();
        // reset menu to default state
        currentFragment.resetMenu();
    }

    @Override
    public boolean isMoving() {
        return movingMode;
    }

    @Override
    public boolean isInEditMode() {
        return copyingMode || selectingMode || movingMode;
    }

    @Override
    public void exitAllModes() {
        if (selectingMode)
            exitSelectMode();
        if (copyingMode)
            exitCopyMode();
        if (movingMode)
            exitMoveMode();
        pendingPosition = -1;
    }

    @Override
    public void setPendingPosition(int pendingPosition) {
        this.pendingPosition = pendingPosition;
    }


    public void onDirectoryChanged(FileSystemObject previousNode, FileSystemObject currentNode) {

        if (previousNode != null && (previousNode.getPath().equals("smb://") || previousNode.getPath().equals("smb:////")) && smbManager != null) {
            smbManager.setCallback((SmbManager.SmbCallback) null);
        }

        if (isSelectingOrMoving()) {
            exitAllModes();
        }

        // The old watcher is always stopped. A new one starts only for a ProxyLocalFile with a
        // non-empty path.
        if (fileWatcher != null) {
            fileWatcher.stopWatching();
            fileWatcher = null;
        }
        if (currentNode instanceof ProxyLocalFile) {
            final String path = currentNode.getPath();
            if (!TextUtils.isEmpty(path)) {
                fileWatcher = new FileWatcher(path, new FileWatcher.Listener() {
                    @Override
                    public void onChanged(int event, String target) {
                        if (!TextUtils.isEmpty(target)) {
                            // Debounce: each event drops a pending 1001 and schedules a new one
                            // 1000 ms later. A burst of changes 200 ms apart yields one
                            // RefreshEvent about a second after the last. Events with an empty
                            // target are ignored.
                            messageHandler.removeMessages(1001);
                            messageHandler.sendEmptyMessageDelayed(1001, 1000);
                        }
                    }
                });
                fileWatcher.startWatching();
            }
        }
    }

    private Subscription subscription;

    private void subscribeRefreshEvents() {

        // The event bus is shared, so RefreshEvents posted anywhere reach this subscription. They
        // are observed on the main thread.
        subscription = EventBus.getInstance().toObservable(RefreshEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object event) {
                onRefreshEvent((RefreshEvent) event);
            }

            public void onRefreshEvent(RefreshEvent refreshEvent) {
                // An editing page, such as a rename in progress, blocks the reload.
                if (!currentFragment.isEditing())
                    navigateTo(currentNode);
            }
        });
    }

    public Point getScreenSize() {
        DisplayMetrics dm2 = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm2);
        return new Point(dm2.widthPixels, dm2.heightPixels);
    }

    @Override
    public void shareSelected() {
        IntentLauncher.shareFiles(getActivity(), currentFragment.getSelectedNodes());
    }

    @Override
    public boolean isSelectingOrMoving() {
        return selectingMode || movingMode;
    }

    @Override
    public void addCollection() {
        Analytics.logEvent("ClassicalAddCollection");
        navigationBar.addCollection(currentNode);
    }

    @Override
    public boolean isInCollection() {
        return navigationBar.isCollected(new SideEntry(currentNode.getUrl(), "", false, null));
    }


    public int getSavedNavWidth(boolean port) {
        // 0 means no width has been saved, and callers then fall back to their defaults.
        String key = port ? "SAVED:WIDTH:KEY:PORTRAIT" : "SAVED:WIDTH:KEY:LANDSPACE";
        return PreferenceUtils.getInt(getActivity(), key, 0);
    }

    public void saveNavWidth(int width, boolean port) {
        String key = port ? "SAVED:WIDTH:KEY:PORTRAIT" : "SAVED:WIDTH:KEY:LANDSPACE";
        PreferenceUtils.putInt(getActivity(), key, width);
    }

    public int getOldStretchWidth(boolean port) {
        // The last width above the folded width, restored by handleNavAction's expand.
        String key = port ? "OLD:STRECH:WIDTH:KEY:PORTRAIT" : "OLD:STRECH:WIDTH:KEY:LANDSPACE";
        return PreferenceUtils.getInt(getActivity(), key, 0);
    }

    public void saveOldStretchWidth(int width, boolean port) {
        String key = port ? "OLD:STRECH:WIDTH:KEY:PORTRAIT" : "OLD:STRECH:WIDTH:KEY:LANDSPACE";
        PreferenceUtils.putInt(getActivity(), key, width);
    }

    public void ensureNavWidth(final int width) {
        // Example: a saved 700 with width 600 posts setNavWidth(600, true), which clamps again and
        // saves 600. A saved width at or below the limit is left alone.
        if (getSavedNavWidth(isPortrait) > width) {   // 保存的宽度超出时缩小
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNavWidth(width, true);
                }
            }, 1);
        }
    }

    public void setNavWidth(float xx, boolean save) {
        int x = (int) xx;
        // Clamps x between navigation_smallest_width and the middle area's width minus
        // smallest_content. Example: smallest 80, middle 1000 and smallest content 400 turn 50
        // into 80 and 700 into 600.
        int smallestW = getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width);
        int largestW = getActivity().findViewById(R.id.middle_real_content).getWidth()
                - getResources().getDimensionPixelSize(R.dimen.smallest_content);
        if (x < smallestW)
            x = smallestW;
        else if (x > largestW)
            x = largestW;
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(x, LinearLayout.LayoutParams.MATCH_PARENT);
        getActivity().findViewById(R.id.navigation).setLayoutParams(flp);
        getActivity().findViewById(R.id.middle_real_content).invalidate();
        // Saving at exactly the smallest width is the folded state, and the expand width is left
        // as it was.
        if (save) {
            saveNavWidth(x, isPortrait);
            // 保留展开时的宽度
            if (x > smallestW)
                saveOldStretchWidth(x, isPortrait);
        }
    }

    @Override
    public void onDragStart(float xx, float yy, int hahaha) {
        // A negative width is floored at 0.
        navigationWidth = getActivity().findViewById(R.id.navigation).getWidth();
        if (navigationWidth < 0) {
            navigationWidth = 0;
        }
    }

    @Override
    public void onDragMove(float xx, float yy, int hahaha) {
        // During the drag the width follows x without saving. onDragEnd clamps and saves the final
        // width.
        setNavWidth(xx, false);
    }

    @Override
    public void onDragEnd(float xx, float yy, int hahaha) {
        // Saves the clamped width and its expand width.
        setNavWidth(xx, true);
        Analytics.logNavigationResize();
    }

    @Override
    public void refreshSmb() {
        if (smbManager != null)
            smbManager.rescan();
    }

    public boolean dispatchTouch(MotionEvent ev) {

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (currentFragment != null && currentFragment.isEditing()
                    && !DeviceUtils.isInView((int) ev.getRawX(), (int) ev.getRawY(), getActivity().getCurrentFocus())) {
                if (getActivity().getCurrentFocus() instanceof EditText) {
                    getActivity().getCurrentFocus().clearFocus();
                    return true;
                } else {
                    currentFragment.cancelEditing();
                    return false;
                }
            } else if (toolBar != null && toolBar.isMoreMenuShowing()) {
                boolean inMore = toolBar.isInMoreMenu((int) ev.getRawX(), (int) ev.getRawY());
                if (!inMore) {
                    toolBar.dismissMoreMenu();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void goUp() {
        if (parentNode == null)
            Toast.makeText(getActivity(), R.string.error_no_parent_node, Toast.LENGTH_SHORT).show();
        else
            openNode(parentNode, true);
    }

    @Override
    public void onToolbarMenu() {
        toolBar.openMenu();
    }

    public ViewGroup getContentContainer() {
        return currentFragment == null ? null : currentFragment.getContentContainer();
    }

    private void refreshDirectory(boolean force) {
        // A forced refresh removes FileScanner's loading mark; an unforced one adds it if it is
        // missing.
        if (toolbarController != null && force)
            toolbarController.removeLoading(FileScanner.getInstance());
        // Only folders that support refresh are listed, honouring the show-hidden preference.
        if (toolbarController != null && currentNode.supportsRefresh()) {
            try {
                if (!force && !toolbarController.isLoading(FileScanner.getInstance()))
                    toolbarController.addLoading(FileScanner.getInstance());
                final boolean showHidden = PreferenceUtils.getBoolean(getActivity(),
                        "KEY:IS:SHOW:HIDDEN", false);
                // The listing runs on the calling thread and the UI update is posted to the main
                // thread. The page updates only when the child count differs from what it holds.
                final List<FileSystemObject> newChildren = currentNode.listChildren(showHidden);
                if (newChildren != null
                        && newChildren.size() != currentFragment.getNodeCount()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateEmptyView(newChildren);

                            currentFragment.updateNodes(newChildren, true);

                            if (currentNode instanceof HomeFolder)
                                toolbarController.setStatusText(PathUtils.getHomeSummary(getActivity()));
                            else
                                toolbarController.setSummary(PathUtils.getSummary(
                                        newChildren, null));

                        }

                    });
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

        }
    }

    private void refreshSmbNodes(boolean force) {
        // Acts only while the SMB root is shown, and re-runs onDirectoryChanged from the root to
        // the manager's current node.
        if (toolbarController != null && currentNode.equals(smbManager.getRootNode())) {
            if (force) {
                toolbarController.removeLoading(smbManager);
            } else if (!toolbarController.isLoading(smbManager))
                toolbarController.addLoading(smbManager);
            onDirectoryChanged(smbManager.getRootNode(),
                    smbManager.getCurrentNode());
        }
    }


    public void refresh(boolean forceRefavicon, int refreshType) {

        if (currentNode == null)
            return;
        // Type 1 refreshes a local folder and type 2 the SMB root; other types do neither. The
        // home status refresh below runs for every type.
        switch (refreshType) {
            case 1:
                refreshDirectory(forceRefavicon);
                break;
            case 2:
                refreshSmbNodes(forceRefavicon);
                break;
            default:
                break;
        }

        // Posted to the main thread because refresh may be called from a scanner thread.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentNode instanceof HomeFolder && toolbarController != null) {
                        toolbarController.setStatusText(PathUtils.getHomeSummary(getActivity()));
                        toolbarController.showHomeStatus();
                    }
                }
            });
    }

    @Override
    public void notifyDataChanged() {
        if (currentFragment != null) {
            currentFragment.notifyDataSetChanged();
        }
    }

    public void handleNavAction(String action) {
        int smallestW = getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width);
        int defaultW;
        // Expand restores the last stretched width, or navigation_min_width when that is below the
        // folded width (for example 0 if never saved). Fold sets the smallest width. Other actions
        // do nothing.
        if (action.equals("expand")) {
            int w = getOldStretchWidth(isPortrait);
            defaultW = w < smallestW ? getResources().getDimensionPixelSize(R.dimen.navigation_min_width) : w;
            setNavWidth(defaultW, true);
        } else if (action.equals("fold")) {
            setNavWidth(smallestW, true);
        }
    }


    public void performPositiveClick() {
        getActivity().findViewById(R.id.main_positive).performClick();
    }

    public void refreshIpStatus() {
        if (currentNode instanceof DateFileItem)
            showIpStatus();
    }

    @Override
    public FileSystemObject getPreviousNode() {
        return previousNode;
    }

    @Override
    public boolean shouldResetSelection() {
        return !keepSelection;
    }

    @Override
    public boolean isSelectionLocked(boolean fixed) {
        // && binds tighter than ||: locked while selecting or moving, or in multi-pick mode when
        // not fixed.
        return isSelectingOrMoving() || launchMode == 3 && !fixed;
    }

    @Override
    public boolean isNormalMode() {
        return launchMode == 0;
    }

    @Override
    public boolean isMultiPickMode() {
        return launchMode == 3;
    }

    public void refreshNavigation() {
        if (navigationBar != null)
            navigationBar.refresh();
    }

    public void onNavigationItemMoved(int left, int top, int size) {
        if (navigationBar != null) {
            navigationBar.onItemMoved(left, top, size);
            // Moving the home entry reloads the home page if it is showing.
            if (top == NavigationState.getInstance().getHomeIndex() && currentNode instanceof HomeFolder)
                navigateTo(currentNode);
        }
    }

    public String getViewModeName() {
        int curViewColumn = ViewModePrefs.getInstance(getActivity()).getViewMode(currentNode.getUrl());
        ToolBarView.ViewMode curViewMode = toolBar.getViewMode(getShowType());
        // Same code mapping as applyViewMode, but without its renamable and grid-category checks.
        switch (curViewColumn) {    // 保存的视图模式优先
            case 1:
                curViewMode = ToolBarView.ViewMode.GRID;
                break;
            case 2:
                curViewMode = ToolBarView.ViewMode.LIST;
                break;
            case 3:
                curViewMode = ToolBarView.ViewMode.SIMPLE_LIST;
                break;
            default:
                break;
        }

        return curViewMode.toString();
    }


    public Collection<String> getNodeNames() {
        // Returns null when there is no page or the page has no list. ProxyFolder placeholders are
        // skipped, and the entries are names.
        ArrayList<String> allNodes = null;
        if (currentFragment != null) {
            List<FileSystemObject> currentNodes = currentFragment.getNodes();
            if (currentNodes != null) {
                allNodes = new ArrayList<>();
                for (FileSystemObject n : currentNodes) {
                    if (n instanceof ProxyFolder)
                        continue;
                    allNodes.add(n.getName());
                }
            }
        }
        return allNodes;
    }


    public void cancelSearch() {
        // Only a search that is not already cancelled is cancelled again.
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
    }

    public void setStatusText(String s) {
        if (toolbarController != null)
            toolbarController.setStatusText(s);
    }

    @Override
    public boolean canGoBack() {
        return history.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return history.canGoForward();
    }

    public void showIpStatus() {
        if (currentFragment != null) {
            // With no item or several items selected it shows the local IP, or the no-network text
            // when there is none.
            if (currentFragment.getSelectedNodes().size() != 1) {
                if (TextUtils.isEmpty(NetworkUtils.getLocalIp(getActivity()))) {
                    toolbarController.setStatusText(getResources().getString(R.string.local_address) + " IP:" + getResources().getString(R.string.no_network));
                } else {
                    toolbarController.setStatusText(getResources().getString(R.string.local_address) + " IP:" + NetworkUtils.getLocalIp(getActivity()));
                }

            } else if (currentFragment.getSelectedNodes().size() == 1) {
                // With exactly one item selected, the item is cast to DateFileItem and its name
                // and IP are shown.
                DateFileItem node = (DateFileItem) currentFragment.getSelectedNodes().get(0);
                toolbarController.setStatusText(node.getName() + " IP:" + node.getIp());

            }
        }
    }

    public ContentFragment getCurrentFragment() {
        return currentFragment;
    }

    private void updateEmptyView(List<FileSystemObject> res) {
        // Only list-type pages, and not the desktop grid. A null list hides the empty view. An
        // empty list or a lone ProxyFolder shows it, passing mediaChanged; anything else hides it.
        // Example: [ProxyFolder] shows it and [ProxyFolder, file] hides it.
        if (currentFragment instanceof ListFragment && !(currentFragment instanceof DesktopGridFragment)) {
            if (res != null) {
                if (res.size() != 0 && !(res.size() == 1 && res.get(0) instanceof ProxyFolder)) {
                    if (res.size() > 0)
                        ((ListFragment) currentFragment).hideEmptyView();
                } else {
                    ((ListFragment) currentFragment).showEmptyView(fragmentHost.mediaChanged);

                }
            } else {
                ((ListFragment) currentFragment).hideEmptyView();
            }
        }
    }

    public void selectNavigation(int pos) {
        navigationBar.select(pos);

    }

    public void reloadNavigationItems() {
        if (navigationBar != null)
            navigationBar.reloadItems();
    }

    public ToolbarController getToolbarController() {
        return toolbarController;
    }

    /**
     * The add operation of the network neighbourhood: asks for the address of a server.
     */
    public void handleAdd() {
        new PathInputDialog(getActivity(), navigationBar, toolbarController, "smb://").show();
    }

    public FileFragmentOptions getOptions() {
        // The options interface is this fragment itself.
        return this;
    }

    /**
     * Loads of this fragment's folders mark the status bar as loading.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (toolbarController == null)
            return;
        if (isLoading)
            toolbarController.addLoading(this);
        else
            toolbarController.removeLoading(this);
    }

    /**
     * Swipe-to-refresh would take the vertical drag of a selection rectangle, so it is off while
     * one is drawn.
     */
    @Override
    public void startRubberBand() {
        if (currentFragment != null)
            currentFragment.setRefreshEnabled(false);
    }

    @Override
    public void stopRubberBand() {
        if (currentFragment != null)
            currentFragment.setRefreshEnabled(true);
    }

    /**
     * Layout mode 2 shows the sidebar folded to its icons, 1 in full.
     */
    public void setLayoutMode(int mode) {
        if (navigationBar != null)
            navigationBar.setLayoutMode(mode);
    }

    /**
     * Shrinks a saved sidebar width that no longer leaves the content its smallest width.
     */
    protected void updateNavigationWidth() {
        View middle = getView() == null ? null : getView().findViewById(R.id.middle_real_content);
        // Example: middle 1000 and smallest_content 400 call ensureNavWidth(600), which shrinks a
        // saved 700 to 600.
        if (middle != null && middle.getWidth() > 0)
            ensureNavWidth(middle.getWidth() - getResources().getDimensionPixelSize(R.dimen.smallest_content));
    }

    // ------------------------------------------------------------------ the names callers use

    /**
     * A folder reached by its path (a crumb) opens as a step of its own; the current folder only
     * takes its new listing.
     */
    @Override
    public void onNavigate(FileSystemObject folder, String title, List<FileSystemObject> nodes,
                           FileSystemObject parent) {
        // Equality with currentNode decides between opening a new step and taking the listing.
        if (folder != null && !folder.equals(currentNode))
            openNode(folder, true);
        else
            onNodesLoaded(folder, title, nodes, parent);
    }

    @Override
    public void onTitleChanged(String path) {
        showPathInput(path);
    }

    @Override
    public void onPathChanged(String path) {
        openPath(path);
    }

    public void handleNewIntent(Intent intent) {
        handleViewIntent(intent);
    }

    public void handleOpenResult(int resultCode, Intent data) {
        // Forwards to the edit result.
        onEditResult(resultCode, data);
    }

    public void handlePickResult(int resultCode, Intent data) {
        // Forwards to the delete result.
        onDeleteResult(resultCode, data);
    }

    public void handleTreeResult(int resultCode, Intent data) {
        onSafAuthResult(resultCode, data);
    }

    public Collection<String> getSelectedPaths() {
        return getNodeNames();
    }

    /**
     * The folder on show.
     */
    @Override
    public FileSystemObject getSelectedFile() {
        return getCurrentNode();
    }

    @Override
    public FileSystemObject getCurrentFile() {
        return getCurrentNode();
    }

    @Override
    public void openFile(FileSystemObject node, boolean forceChoose) {
        // forceChoose is passed as keepSelection, so true records a history step.
        openNode(node, forceChoose);
    }

    @Override
    public void navigateTo(FileSystemObject node, boolean keepSelection) {
        // Same as openNode; keepSelection true records a history step.
        openNode(node, keepSelection);
    }

    @Override
    public void reload(FileSystemObject node) {
        navigateTo(node);
    }

    @Override
    public void setPath(String path, List<Crumb.CrumbItem> pathCrumb) {
        onCrumbClick(path, pathCrumb);
    }

    @Override
    public boolean canGoUp() {
        return parentNode != null;
    }

    @Override
    public boolean hasHistory() {
        return canGoBack();
    }

    @Override
    public boolean isReadOnly() {
        return currentNode != null && !currentNode.canWrite();
    }

    @Override
    public void refreshList() {
        navigateTo(currentNode);
    }

    @Override
    public void scrollToTop() {
        if (currentFragment != null)
            currentFragment.scrollToTop();
    }

    @Override
    public boolean isRoot() {
        return parentNode == null;
    }

    @Override
    public boolean isLocal() {
        return currentNode instanceof ProxyLocalFile;
    }

    @Override
    public boolean isNetwork() {
        return currentNode instanceof NetNeighborItem || currentNode instanceof DateFileItem;
    }

    @Override
    public void selectPosition(int position) {
        if (currentFragment != null)
            currentFragment.selectItem(position);
    }

    @Override
    public int getSelectedCount() {
        return currentFragment == null ? 0 : currentFragment.getSelectedNodes().size();
    }

    @Override
    public boolean isSelectionMode() {
        return selectingMode;
    }

    @Override
    public boolean isSelectMode() {
        return isSelecting();
    }

    @Override
    public void resetMode() {
        exitAllModes();
    }

    /**
     * Mode 2 is the move mode that a cut enters.
     */
    @Override
    public void setMode(int mode) {
        // Other mode values are ignored.
        if (mode == 2)
            enterMoveMode();
    }

    @Override
    public int getMode() {
        // Returns launchMode, not the edit mode that setMode changes.
        return launchMode;
    }

    /**
     * A file opened while picking a file for another app is the one returned.
     */
    public void onRemoteFileOpen() {
        onPositiveClick();
    }

    @Override
    public boolean isPickMode() {
        // Only multi-select picking counts; launch modes 1 and 2 return false.
        return isMultiPickMode();
    }

    @Override
    public boolean isSearchResult() {
        return currentNode instanceof IdentifiedFile;
    }

    @Override
    public boolean isCollectionView() {
        return isInCollection();
    }

    @Override
    public void rescanNeighbors() {
        refreshSmb();
    }

    @Override
    public void addToCollection() {
        addCollection();
    }

    @Override
    public void switchToGridView(boolean keepSelection, boolean persist) {
        showGridView(keepSelection, persist);
    }

    @Override
    public void switchToDetailView(boolean keepSelection, boolean persist) {
        showListView(keepSelection, persist);
    }

    @Override
    public void switchToSimpleListView(boolean keepSelection, boolean persist) {
        showSimpleListView(keepSelection, persist);
    }

    public void toggleStretch(String action) {
        handleNavAction(action);
    }

    public void refreshSmbActions() {
        showIpStatus();
    }

    public void showMessage(String message) {
        setStatusText(message);
    }

    public ContentFragment getContent() {
        return getCurrentFragment();
    }

    public boolean handleTouch(MotionEvent ev) {
        return dispatchTouch(ev);
    }

    public void onWidthChanged(int width) {
        ensureNavWidth(width);
    }

    /**
     * Reloads the folder and selects the given paths in it.
     */
    public void setNodeWithPaths(FileSystemObject folder, ArrayList<String> pathsToSelect) {
        loadNode(folder, pathsToSelect);
    }

    public void onScanRefresh(boolean isEnd, int sourceType) {
        refresh(isEnd, sourceType);
    }

    public void onNavigationRefresh(int type, int group, int child) {
        onNavigationItemMoved(type, group, child);
    }

    /**
     * The view type of the folder on show changed (here or in another window): its page shows
     * and takes the folder's listing.
     */
    public void showView(boolean keepSelection) {
        // refreshViewMode switches the page first, and then navigateTo reloads the folder into it.
        refreshViewMode();
        if (currentNode != null)
            navigateTo(currentNode);
    }

    public void onConnectionChanged() {
        refreshIpStatus();
    }

    /**
     * Search results that the activity forwards, under SortCallback's names.
     */
    @Override
    public void onOpenWith(List<FileSystemObject> list, String query) {
        // The four forwards keep their argument order.
        onSearchStarted(list, query);
    }

    @Override
    public void onSortList(List<FileSystemObject> list, String query, int count) {
        onSearchProgress(list, query, count);
    }

    @Override
    public void onSortFile(FileSystemObject node, String query, int count) {
        onSearchFinished(node, query, count);
    }

    @Override
    public void onDismiss() {
        onSearchCancelled();
    }
}
