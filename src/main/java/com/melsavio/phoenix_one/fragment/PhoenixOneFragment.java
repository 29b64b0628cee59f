/*
 * Hosts a three-page browser screen: a pager holding a page for FileHomeRoot nodes, a content page
 * and a page for NetNeighborItem nodes, plus a status bar and two right-side panels for favourites
 * and HTTP sharing. Navigation objects come from the host's panels in onAttach. onNodeChanged
 * picks the page that suits the node's type and decides which side panel shows. The
 * ActionModeHandler methods show the status bar and hide the side panel, or the reverse, and keep
 * selection state as the visibility of the status bar's bars. Favourites are read from a content
 * provider off the main thread, and a bound WebService feeds the sharing panel's URL and switch.
 */
package com.melsavio.phoenix_one.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.misc.PendingHolder;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.PViewPaper;
import com.melsavio.httptransfer.WebService;
import com.melsavio.phoenix_one.adapter.FocusAwareAdapter;
import com.melsavio.phoenix_one.adapter.SmbRightAreaAdapter;
import com.melsavio.phoenix_one.db.FileManagerProvider.FavourSmbColumns;
import com.melsavio.phoenix_one.item.FileHomeRoot;
import com.melsavio.phoenix_one.event.TextEvent;
import com.melsavio.phoenix_one.widget.CZBaseRelativeLayout;
import com.melsavio.phoenix_one.widget.callback.FocusListener;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.browser.OptionMenuPresenter;
import com.melsavio.phone.core.NetNeighborItem;
import com.melsavio.phone.fragment.PhoneFragment;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.views.PRecyclerView;
import com.melsavio.phone.adapter.PhonePagerAdapter;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PhoenixOneFragment extends PhoneFragment implements ServiceConnection, ActionModeHandler {
    /**
     * The insertion order in initFragments fixes the page indices: dirFragment is 0,
     * contentFragment is 1 and smbFragment is 2, both in this list and in the pager.
     */
    private List<Fragment> pages = new ArrayList<>();
    private FragmentManager childFragments;
    private FragmentPhoenixOneContent contentFragment;
    private FragmentPhoenixSmb smbFragment;
    private FileManagerHomeFragment dirFragment;
    private TitleFragment titleFragment;
    /**
     * These three are set only when the host is a PanelProvider; most methods below dereference
     * them directly.
     */
    protected BrowserController navigator;
    protected FileOperationHelper pageState;
    protected OptionMenuPresenter menuState;
    protected StatusBarFragment statusBar;
    private CZBaseRelativeLayout rootLayout;
    private PViewPaper containerPager;
    private LinearLayout statusBarLayout;
    /**
     * Package-private so HttpSwitchListener can read it. It is non-null only between
     * onServiceConnected and onServiceDisconnected.
     */
    WebService.WebServiceBinder transferBinder;
    private LinearLayout netNeighborArea;
    private PRecyclerView favourList;
    private SmbRightAreaAdapter favourAdapter;
    private TextView addFavourButton;
    private LinearLayout shareRightArea;
    private RelativeLayout allowBrowserArea;
    private Subscription subscription;
    /**
     * Set by bindWebService, so onDestroy unbinds only after a bind was requested.
     */
    private boolean webServiceBound;


    /**
     * Passes focus requests from the root layout to the page the pager currently shows. It returns
     * false when the pager or the page list is missing, or when the page has no view yet, and it
     * supplies no next-focus override.
     */
    private FocusListener customFocusListener = new FocusListener() {
        @Override
        public boolean requestFocusFromRect(int direction, Rect rect) {
            if (containerPager != null && pages != null) {
                Fragment fragement = pages.get(containerPager.getCurrentItem());
                return fragement != null && fragement.getView() != null && fragement.getView().requestFocus(direction, rect);
            } else {
                return false;
            }
        }

        @Override
        public View findNextFocus(View view, View view1, int i) {
            return null;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phoenix_one;
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // If the host is not a PanelProvider, the panel fields stay null.
        if (activity instanceof PanelProvider) {
            pageState = ((PanelProvider) activity).getPrimaryPanel();
            navigator = ((PanelProvider) activity).getSecondaryPanel();
            menuState = ((PanelProvider) activity).getTabPanel();
            // The pending holder is tied to the navigator here; openPendingFile later reads items
            // from it.
            pendingHolder.attach(navigator);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the host activity to landscape, following the sensor between the two landscape
        // orientations.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Subscribing in onCreate, before any views exist, works because NodeChangeAction touches
        // only the navigator.
        subscribe();
    }


    private void subscribe() {
        // Only TextEvents pass the filter, and they are delivered on the main thread, where
        // NodeChangeAction may refresh the navigator.
        subscription = EventBus.getDefault()
                .ofType(TextEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NodeChangeAction.create(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A destroyed fragment no longer refreshes on text events.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (webServiceBound) {
            // The flag is cleared before unbinding, so a later call does not unbind again.
            webServiceBound = false;
            getActivity().unbindService(this);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState, final View view) {
        rootLayout = (CZBaseRelativeLayout) view.findViewById(R.id.root);
        rootLayout.setCustomFocusListener(customFocusListener);
        containerPager = (PViewPaper) view.findViewById(R.id.fragment_phoenix_one_container_pager);
        statusBarLayout = (LinearLayout) view.findViewById(R.id.phoenix_one_status_bar);
        childFragments = getChildFragmentManager();
        netNeighborArea = (LinearLayout) view.findViewById(R.id.phoenix_one_net_neighbor_right_area);
        // favourCallback, which initFavourArea uses, is set by a field initializer during
        // construction, so it is non-null here even though it is declared at the end of the class.
        initFavourArea(netNeighborArea);
        shareRightArea = (LinearLayout) view.findViewById(R.id.phoenix_one_share_right_area);
        allowBrowserArea = (RelativeLayout) view.findViewById(R.id.phoenix_one_allow_browser_access);

        // initFragments must fill pages before initPager hands the list to the adapter. Startup
        // navigation is queued last, after the pager has its adapter.
        initFragments();
        initPager();
        initStartupNode();
    }

    private void initFavourArea(View favourArea) {
        favourList = (PRecyclerView) favourArea.findViewById(R.id.favour_area);
        favourList.setFocusable(false);
        addFavourButton = (TextView) favourArea.findViewById(R.id.add_current_dir_favour);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        favourAdapter = new SmbRightAreaAdapter(getContext());
        // One shared FavourItemCallback attaches listeners to each row as it binds.
        favourAdapter.setOnBindListener(favourCallback);
        favourList.setLayoutManager(manager);
        favourList.setAdapter(favourAdapter);
        addFavourButton.setOnClickListener(AddFavourClickListener.create(this));
    }


    private void initFragments() {
        // The title fragment is looked up among the child fragments rather than added by a
        // transaction, so it must already exist under R.id.phoenix_one_title.
        titleFragment = (TitleFragment) childFragments.findFragmentById(R.id.phoenix_one_title);
        dirFragment = new FileManagerHomeFragment();
        statusBar = new StatusBarFragment();
        contentFragment = FragmentPhoenixOneContent.newInstance();
        smbFragment = FragmentPhoenixSmb.newInstance();
        // contentFragment serves as the listener for file opens, layout type, the title popup and
        // the status-bar popup. This fragment is the callback for both content pages and the
        // status bar.
        smbFragment.setCallback(this);
        contentFragment.setCallback(this);
        statusBar.setListener(this);
        dirFragment.setFileOpenListener(contentFragment);
        titleFragment.setLayoutTypeListener(contentFragment);
        titleFragment.setContentFragment(this);
        titleFragment.setPopupMenu(contentFragment);
        statusBar.setPopupListener(contentFragment);

        contentFragment.setTitleFragment(titleFragment);

        // The status bar fragment goes into its container, and the container is hidden at once;
        // the ActionModeHandler methods show it while editing.
        childFragments.beginTransaction()
                .add(R.id.phoenix_one_status_bar, statusBar)
                .commit();
        statusBarLayout.setVisibility(View.GONE);
        pages.add(dirFragment);
        pages.add(contentFragment);

        // After these three adds, onNodeChanged finds each page again with indexOf.
        pages.add(smbFragment);

    }

    private void initPager() {
        PhonePagerAdapter adapter = new PhonePagerAdapter(childFragments, getContext(), pages);
        containerPager.setAdapter(adapter);
    }

    private void initStartupNode() {
        // With a file path from MainActivity, startup opens that path after 500 ms; otherwise
        // PendingNodeRunnable runs on the next looper pass. Both run after initViews returns, on
        // the looper of the thread that called it.
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).getFilePath() != null) {
            new Handler().postDelayed(ActivityNodeRunnable.create(this), 500);
        } else {
            new Handler().post(PendingNodeRunnable.create(this));
        }
    }


    @Override
    public int getPanelType() {
        return 0;
    }


    @Override
    public void onNodeChanged(final FileSystemObject node) {
        int pageIndex;
        // A null node keeps whichever page is showing and leaves the pager untouched.
        if (node == null) {
            pageIndex = containerPager.getCurrentItem();
        } else {
            // The content page is the default. With pages [dir, content, smb], a FileHomeRoot
            // picks 0, a NetNeighborItem picks 2, and any other node picks 1.
            pageIndex = pages.indexOf(contentFragment);
            if (node instanceof FileHomeRoot) {
                pageIndex = pages.indexOf(dirFragment);
                if (contentFragment != null) {
                    // Moving to the FileHomeRoot page also clears the content page's current
                    // folder.
                    contentFragment.clearCurrentFolder();
                }
            } else if (node instanceof NetNeighborItem) {
                pageIndex = pages.indexOf(smbFragment);
                // Moving to the NetNeighborItem page re-reads the favourites from the provider.
                reloadFavourites();
            }
            // The pager switches only when the target page differs from the one shown.
            if (containerPager.getCurrentItem() != pageIndex) {
                containerPager.setCurrentItem(pageIndex, false);
            }
        }

        final Fragment page = pages.get(pageIndex);
        updateStatusBar(page);
        // Pages that implement FileHomeCallback refresh now. A non-negative page index from
        // pageState is passed to them on a later looper pass, and it is read again when that pass
        // runs.
        if (page != null && page instanceof FileHomeCallback) {
            ((FileHomeCallback) page).refreshIfNeeded();
            if (pageState.getPageIndex() >= 0) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((FileHomeCallback) page).onPageSelected(pageState.getPageIndex());
                    }
                });
            }

        }
        titleFragment.updateHeader();
        // Both side panels start hidden. At most one is shown again below, and neither while an
        // edit or option bar is up.
        netNeighborArea.setVisibility(View.GONE);
        shareRightArea.setVisibility(View.GONE);

        // The branches test the navigator's current node, not the node argument.
        if (navigator.getCurrentNode() instanceof NetNeighborItem || navigator.getCurrentNode() instanceof DateFileItem) {
            if (!isBarShown()) {
                netNeighborArea.setVisibility(View.VISIBLE);
            }
            // The add-favourite button shows for DateFileItem nodes and is hidden for
            // NetNeighborItem nodes.
            if (navigator.getCurrentNode() instanceof NetNeighborItem) {
                addFavourButton.setVisibility(View.GONE);
            } else {
                addFavourButton.setVisibility(View.VISIBLE);
            }
        } else if (navigator.isSplitView()) {//http 传输
            if (!isBarShown()) {
                shareRightArea.setVisibility(View.VISIBLE);
            }
            // Tapping the allow-browser row flips the HTTP switch. The flip reaches
            // HttpSwitchListener once onServiceConnected has attached it.
            allowBrowserArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Switch mSwitch = (Switch) shareRightArea.findViewById(R.id.http_transfer_switch);
                    if (mSwitch.isChecked()) {
                        mSwitch.setChecked(false);

                    } else {
                        mSwitch.setChecked(true);
                    }

                }
            });
            // A bind is requested on every split-view node change; the connection arrives at
            // onServiceConnected.
            bindWebService();
        }
    }

    /**
     * Package-private so the listener classes can refresh the list after they change the provider.
     * The value emitted by just is only a trigger, and map ignores it.
     */
    final void reloadFavourites() {
        Observable.just("")
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<FileSystemObject>>() {
                    @Override
                    public List<FileSystemObject> call(String s) {
                        List<FileSystemObject> objects = new ArrayList<>();
                        // This query runs on an io thread because of the observeOn above. Rows
                        // come newest timestamp first, so the most recently added favourite is
                        // listed first.
                        Cursor cursor = getContext().getContentResolver().query(FavourSmbColumns.CONTENT_URI, FavourSmbColumns.PROJECTION, "path != ?", new String[]{""}, "timestamp desc");
                        if (cursor != null && cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                String pathValue = cursor.getString(cursor.getColumnIndex("path"));
                                String aliasName = cursor.getString(cursor.getColumnIndex("alias_name"));
                                FileSystemObject fileNode = FileSystemObject.createFromPath(pathValue);
                                // A non-empty alias replaces the node's display name; otherwise
                                // the name set by createFromPath stays.
                                if (fileNode != null && !TextUtils.isEmpty(aliasName)) {
                                    fileNode.name = aliasName;
                                }
                                // Paths that createFromPath cannot turn into a node are dropped
                                // from the list.
                                if (fileNode != null) {
                                    objects.add(fileNode);
                                }
                                cursor.moveToNext();
                            }
                        }
                        // The cursor is closed whether or not any rows were read.
                        if (cursor != null) {
                            cursor.close();
                        }
                        return objects;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // Back on the main thread, the adapter receives the whole new list in one
                        // call.
                        updateFavourites((List<FileSystemObject>) o);
                    }

                    public void updateFavourites(List<FileSystemObject> objects) {
                        favourAdapter.setItems(objects);
                    }

                });
    }


    private void updateStatusBar(Fragment page) {
        // This acts only while an edit or option bar is shown: the FileManagerHomeFragment page
        // hides the status bar container and every other page shows it. With no bar up, the
        // visibility is left as it is.
        if (page instanceof FileManagerHomeFragment) {
            if (isBarShown() && statusBarLayout.getVisibility() == View.VISIBLE) {
                statusBarLayout.setVisibility(View.GONE);
            }
        } else {
            if (isBarShown() && statusBarLayout.getVisibility() == View.GONE) {
                statusBarLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    private void bindWebService() {
        // Explicit intent to WebService. BIND_AUTO_CREATE creates the service if it is not
        // running, and the connection result arrives at onServiceConnected.
        ComponentName componentName = new ComponentName(getContext(), WebService.class);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        getActivity().bindService(intent, this, Context.BIND_AUTO_CREATE);
        webServiceBound = true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are never consumed here, so normal key handling continues.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }


    @Override
    public boolean handleBack() {

        // An open menu is dismissed first. Only when no menu was open does back try to open the
        // pending file. A true result means back was handled.
        return menuState.dismissOpenMenu() || openPendingFile();
    }

    public boolean openPendingFile() {
        boolean consumed = false;
        PendingHolder.PendingItem item = pendingHolder.get();
        // Nothing is consumed when there is no pending item or the host is not a MainActivity.
        if (item != null && getActivity() instanceof MainActivity) {
            // The node is marked as having a thumbnail before the activity's secondary panel
            // navigates to it with the false flag.
            item.node.hasThumbnail = true;
            ((MainActivity) getActivity()).getSecondaryPanel().navigateTo(item.node, false);
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void startAction() {
        Analytics.logEvent("TVRightMenu");
        // Showing the status bar hides the side panel for the current node: favourites for a
        // DateFileItem, sharing in split view. NetNeighborItem nodes are not matched in these
        // methods.
        statusBarLayout.setVisibility(View.VISIBLE);
        if (navigator.getCurrentNode() instanceof DateFileItem) {
            netNeighborArea.setVisibility(View.GONE);
        } else if (navigator.isSplitView()) {
            shareRightArea.setVisibility(View.GONE);
        }
        // Selection state lives in the status bar: a visible edit bar means an action is in
        // progress, and hasSelection and isBusy both report it.
        statusBar.showEditBar();
        contentFragment.refreshList();
    }

    @Override
    public void finishAction() {
        // Hiding the status bar brings back the side panel that startAction hid.
        statusBarLayout.setVisibility(View.GONE);
        if (navigator.getCurrentNode() instanceof DateFileItem) {
            netNeighborArea.setVisibility(View.VISIBLE);
        } else if (navigator.isSplitView()) {
            shareRightArea.setVisibility(View.VISIBLE);
        }
        statusBar.hideEditBar();
        // Ending the action also drops the status bar's selection before the list is redrawn.
        statusBar.clearSelection();
        contentFragment.refreshList();
    }

    @Override
    public void clearSelection() {
        statusBarLayout.setVisibility(View.GONE);
        if (navigator.getCurrentNode() instanceof DateFileItem) {
            netNeighborArea.setVisibility(View.VISIBLE);
        } else if (navigator.isSplitView()) {
            shareRightArea.setVisibility(View.VISIBLE);
        }
        statusBar.hideEditBar();
        // Unlike finishAction, this also resets pageState's page.
        pageState.resetPage();
        contentFragment.refreshList();
    }

    @Override
    public boolean hasSelection() {
        return statusBar.isEditShown();
    }

    @Override
    public void selectAll() {
        statusBarLayout.setVisibility(View.VISIBLE);
        if (navigator.getCurrentNode() instanceof DateFileItem) {
            netNeighborArea.setVisibility(View.GONE);
        } else if (navigator.isSplitView()) {
            shareRightArea.setVisibility(View.GONE);
        }
        // The option bar stands for select-all, and isAllSelected reads it back.
        statusBar.showOptionBar();
    }

    @Override
    public void invertSelection() {
        statusBarLayout.setVisibility(View.GONE);
        if (navigator.getCurrentNode() instanceof DateFileItem) {
            netNeighborArea.setVisibility(View.VISIBLE);
        } else if (navigator.isSplitView()) {
            shareRightArea.setVisibility(View.VISIBLE);
        }
        // Hiding the option bar makes isAllSelected return false.
        statusBar.hideOptionBar();
    }

    @Override
    public boolean isAllSelected() {
        return statusBar.isOptionShown();
    }

    @Override
    public void paste() {
        statusBarLayout.setVisibility(View.GONE);
        if (navigator.getCurrentNode() instanceof DateFileItem) {
            netNeighborArea.setVisibility(View.VISIBLE);
        } else if (navigator.isSplitView()) {
            shareRightArea.setVisibility(View.VISIBLE);
        }
        // paste resets the status bar entirely, whereas cut only hides its bars.
        statusBar.reset();
        contentFragment.refreshList();
    }

    @Override
    public void cut() {
        statusBarLayout.setVisibility(View.GONE);
        if (navigator.getCurrentNode() instanceof DateFileItem) {
            netNeighborArea.setVisibility(View.VISIBLE);
        } else if (navigator.isSplitView()) {
            shareRightArea.setVisibility(View.VISIBLE);
        }
        statusBar.hideBars();
        contentFragment.refreshList();
    }

    @Override
    public boolean isBusy() {
        return statusBar.isEditShown();
    }

    /**
     * A missing current directory counts as not writable.
     */
    @Override
    public boolean canPaste() {
        return getCurrentDir() != null && getCurrentDir().canWrite();
    }

    @Override
    public void onPageSelected(int identifier) {
        if (smbFragment != null) {
            // Any page selection enables editing on the NetNeighborItem page, whatever the
            // identifier; deselection disables it.
            smbFragment.enableEditing();
        }
    }

    @Override
    public void onPageDeselected() {
        if (smbFragment != null) {
            smbFragment.disableEditing();
        }
    }

    @Override
    public void onPageUnused(FileSystemObject node) {

    }

    @Override
    public boolean isBarShown() {
        // Either bar counts. onNodeChanged and updateStatusBar use this check to keep the side
        // panels hidden while a bar is up.
        return statusBar.isOptionShown() || statusBar.isEditShown();
    }


    @Override
    public FileSystemObject getCurrentNode() {
        return navigator.getCurrentNode();
    }

    @Override
    public FileSystemObject getCurrentDir() {
        return navigator.getCurrentDir();
    }

    @Override
    protected int getTitleId() {
        return 0;
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The sharing panel and both of its views must exist; without them the binder is not
        // stored at all.
        if (shareRightArea != null) {
            TextView urlText = (TextView) shareRightArea.findViewById(R.id.current_url_path_display);
            Switch mSwitch = (Switch) shareRightArea.findViewById(R.id.http_transfer_switch);
            if (urlText != null && mSwitch != null) {
                transferBinder = (WebService.WebServiceBinder) service;
                if (transferBinder != null) {
                    urlText.setText(transferBinder.getUrl());
                    // The listener is attached after transferBinder is set and before
                    // setChecked(true), so switching on starts WebService for the current path. If
                    // the switch was already on, no change fires.
                    mSwitch.setOnCheckedChangeListener(HttpSwitchListener.create(this));
                    mSwitch.setChecked(true);
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With the binder gone, HttpSwitchListener ignores toggles until the next connection.
        transferBinder = null;
    }

    /**
     * Created at construction, before initViews runs; this one instance serves every favourite
     * row.
     */
    private FocusAwareAdapter.OnBindListener favourCallback = new FavourItemCallback(this);
}
