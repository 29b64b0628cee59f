/*
 * Shows the current folder of pathNavigator in a recycler whose layout mode is stored per folder
 * URL and applied by refreshContent. Modes 1 to 4 come from the view-mode menu or
 * LayoutModeEvents, mode 5 from applyAlbumLayout, and NetNeighborItem folders swap in a separate
 * tree adapter. In mode 1 a header row of columns is shown; dragging its separators resizes the
 * columns, and the widths are saved separately for portrait and landscape. Key, focus and bus
 * events move the focused and secondary positions held by selection, then call updateSelection,
 * which re-runs the layout. Bus subscriptions live from onCreate to onDestroy, while views and
 * receivers live from onCreateView to onDestroyView, so the handlers check the views for null.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callbacks.DragCallback;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.FileScanner;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.misc.SortPrefs;
import com.melsavio.filemanager.model.IdViewPair;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.layoutmanager.PLayoutManager;
import com.melsavio.phone.layout.LayoutModeManager;
import com.melsavio.phone.receivers.PhoneReceiverRefresh;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.event.model.FileChangedEvent;
import com.melsavio.phone.bus.events.FocusEvent;
import com.melsavio.phone.bus.events.LayoutModeEvent;
import com.melsavio.phone.views.PRecyclerView;
import com.melsavio.phone.adapter.SmbTreeAdapter;
import com.melsavio.phone.cache.SmbRecentManager;
import com.melsavio.phone.core.NetNeighborItem;
import com.melsavio.phone.core.ProxyLabel;
import com.melsavio.phone.views.PhoneToolBar;
import com.melsavio.television.model.DrawableFileItem;
import com.melsavio.television.model.TvSecondPage;
import com.melsavio.television.receivers.TVReceiverPackageChange;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPhoneContent extends BaseContentFragment implements SwipeRefreshLayout.OnRefreshListener , View.OnFocusChangeListener, View.OnHoverListener , DragCallback {
    /**
     * TAG also serves as the "type" argument value written by newInstance.
     */
    private static String TAG = "FragmentPhoneContent";

    /* Miminum column width in px for grid view */
    private static final int contentGridItemMinWidth = FileManagerApplication.getAppContext().getResources().getDimensionPixelOffset(
            R.dimen.content_grid_item_min_width);

    /**
     * These widths are read once from the application context when the class loads. Span counts
     * divide the screen width by them with integer division, e.g. 1080 px / 200 px gives 5 columns
     * and the 80 px remainder is dropped.
     */
    private static final int contentGridItemMinWidthForTv = FileManagerApplication.getAppContext().getResources().getDimensionPixelOffset(
            R.dimen.content_grid_item_min_width_for_tv);
    /* Miminum column width in px for album view */
    private static final int albumItemMinWidth = FileManagerApplication.getAppContext().getResources().getDimensionPixelOffset(
            R.dimen.conent_album_item_min_width);

    /**
     * Kept so the same inflated root is what onCreateView returns after binding.
     */
    private View rootView;
    @BindView(R.id.name_text)
    TextView nameText;
    @BindView(R.id.name)
    LinearLayout name;
    @BindView(R.id.sep_name_date)
    DragLineImageView sepNameDate;
    @BindView(R.id.date_text)
    TextView dateText;
    @BindView(R.id.date)
    LinearLayout date;
    @BindView(R.id.sep_date_size)
    DragLineImageView sepDateSize;
    @BindView(R.id.size_text)
    TextView sizeText;
    @BindView(R.id.size)
    LinearLayout size;
    @BindView(R.id.sep_size_type)
    DragLineImageView sepSizeType;
    @BindView(R.id.type_text)
    TextView typeText;
    @BindView(R.id.type)
    LinearLayout type;
    @BindView(R.id.node_list_title)
    LinearLayout mNodeListTitle;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.refresh_container)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.content_recycler)
    PRecyclerView mContentRecycler;
    /**
     * Serves every folder except the network neighbourhood. refreshContent reattaches it after
     * smbAdapter has been shown.
     */
    private com.melsavio.phone.adapter.FileListAdapter contentAdapter;
    /**
     * Created on the first neighbourhood visit and reused on later ones.
     */
    private SmbTreeAdapter smbAdapter;

    /**
     * Set in onCreateView and used in onDestroyView to null the bound views.
     */
    protected Unbinder unbinder;

    private PhoneReceiverRefresh refreshReceiver;
    private PLayoutManager layoutManager;
    /**
     * These three are taken in onCreate and released in onDestroy, so they span several view
     * lifetimes.
     */
    private Subscription refreshSubscription;
    private Subscription focusSubscription;
    private Subscription sortSubscription;
    private Handler handler = new Handler();

    /**
     * Set through setToolBar. onViewModeMenuItem and hideToolBar dereference it, so it must be set
     * before either runs.
     */
    private PhoneToolBar toolBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isPortrait chooses which saved column-width keys are read and written, so it has to be
        // current before any column layout is applied.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        subscribeRefreshEvents();
        subscribeFocusEvents();
        subscribeSortEvents();
    }

    private void subscribeSortEvents() {
        // Each LayoutModeEvent stores its mode for the current folder and then redraws through
        // setViewMode.
        sortSubscription = EventBus.getInstance().toObservable(LayoutModeEvent.class)
                .subscribe(new Action1<LayoutModeEvent>() {
                    @Override
                    public void call(LayoutModeEvent layoutModeEvent) {
                        setViewMode(layoutModeEvent.mode);
                    }
                });
    }

    private void setViewMode(int mode) {
        // The four cases differ only in the number stored for the current folder's URL. Any other
        // value stores nothing, but still refreshes when a view exists.
        switch (mode) {
            case 1:
                LayoutModeManager.getInstance(activity).setLayoutMode(pathNavigator.getCurrentFolder().getUrl() , 1);
                break;
            case 2:
                LayoutModeManager.getInstance(activity).setLayoutMode(pathNavigator.getCurrentFolder().getUrl() , 2);
                break;
            case 3:
                LayoutModeManager.getInstance(activity).setLayoutMode(pathNavigator.getCurrentFolder().getUrl() , 3);
                break;
            case 4:
                LayoutModeManager.getInstance(activity).setLayoutMode(pathNavigator.getCurrentFolder().getUrl() , 4);
                break;
            default:
                break;
        }
        // Without a view the mode is only stored; the next view reads it.
        if (mContentRecycler != null) {
            refreshContent(pathNavigator.getCurrentFolder());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only reported while this fragment is the one marked visible to the user.
        if (getUserVisibleHint()) {
            onVisibleStateChanged(false, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each subscription is unsubscribed at most once; a null one means its subscribe call
        // never ran.
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
        if (focusSubscription != null && !focusSubscription.isUnsubscribed()) {
            focusSubscription.unsubscribe();
        }
        if (sortSubscription != null && !sortSubscription.isUnsubscribed()) {
            sortSubscription.unsubscribe();
        }
        // Receivers are created in onCreateView and released in onDestroyView; any still held goes
        // here.
        unregisterReceivers ();
    }

    public void unregisterReceivers() {
        // Each field is nulled after unregistering, so the call from onDestroyView and the later
        // one from onDestroy never unregister the same receiver twice.
        if (refreshReceiver != null) {
            refreshReceiver.unregister();
            refreshReceiver = null;
        }
        if (packageReceiver != null) {
            packageReceiver.unregister();
            packageReceiver = null;
        }
    }

    public static FragmentPhoneContent newInstance() {
        // The argument is stored under "type", with TAG as its value.
        Bundle args = new Bundle();
        args.putString("type", TAG);
        FragmentPhoneContent fragment = new FragmentPhoneContent();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Updated in onCreate and onConfigurationChanged; read by the load and save helpers for the
     * column widths.
     */
    public boolean isPortrait;

    /**
     * Handling the change in configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // isPortrait must change before the switch, because applyColumnWidths in case 1 loads
        // widths under the new orientation's keys.
        isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Only layouts that depend on screen width are recomputed. Grid (2) and album (5) redo the
        // span count from the new width, and mode 1 reapplies the column widths. Other modes keep
        // their current layout.
        switch (contentAdapter.getLayoutManagerRef().getLayoutMode()) {
            case 2:
                // set column count to scale contents dynamically
                layoutManager
                        .setSpanCount(DeviceUtils.getScreenInfo(activity).size.x / (((MainActivity) activity).fragmentSwitcher.getMode() == 4
                                ? contentGridItemMinWidthForTv : contentGridItemMinWidth));
                break;
            case 1:
                applyColumnWidths();
                break;
            case 5:
                // set column count to scale contents dynamically
                layoutManager
                        .setSpanCount(DeviceUtils.getScreenInfo(activity).size.x / (((MainActivity) activity).fragmentSwitcher.getMode() == 4
                                ? contentGridItemMinWidthForTv : albumItemMinWidth));
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the fragment machinery adds the returned root to the
        // container.
        rootView = inflater.inflate(R.layout.phone_content, container, false);
        // Binding has to come before initContentView, which uses mContentRecycler and, through
        // refreshContent, the header column views.
        unbinder = ButterKnife.bind(this, rootView);
        initContentView();

        // Only the pull gesture starts a refresh, and the spinner starts hidden.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setRefreshing(false);
        if (((MainActivity) activity).fragmentSwitcher.getCurrentType() == 4) {
            mContentRecycler.setBackgroundResource(R.drawable.tv_home_second_content_bg);
        }

        // The recycler reports key events, focus changes and hovers back to this fragment.
        mContentRecycler.init(activity, this);
        mContentRecycler.setCZOnKeyEventListener(this);
        mContentRecycler.setOnFocusChangeListener(this);
        mContentRecycler.setOnHoverListener(this);

        // Registered on each view creation and released in onDestroyView through unregisterReceivers.
        initReceivers ();
        // selection is attached to the same recycler that the adapter was given in
        // initContentView.
        selection.attachRecyclerView(mContentRecycler);
        return rootView;
    }

    private void initReceivers () {
        // The refresh receiver works on pathNavigator directly, while the package receiver reports
        // back to this fragment.
        refreshReceiver = new PhoneReceiverRefresh(activity , pathNavigator);
        refreshReceiver.register();
        packageReceiver = new TVReceiverPackageChange(activity , this);
        packageReceiver.register();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void initContentView() {
        // The layout manager must exist and be handed to the adapter before refreshContent runs.
        // applyColumnWidths and the mode cases read it through
        // contentAdapter.getLayoutManagerRef().
        layoutManager = new PLayoutManager(activity, 1, 1, false, 4, this);
        mContentRecycler.setLayoutManager(layoutManager);
        contentAdapter = new com.melsavio.phone.adapter.FileListAdapter(activity, selection, focusHelper);
        contentAdapter.attachRecyclerView(mContentRecycler);
        mContentRecycler.setAdapter(contentAdapter);
        contentAdapter.setLayoutManagerRef(layoutManager);
        mContentRecycler.setAdapter(contentAdapter);
        refreshContent(pathNavigator.getCurrentFolder());
    }

    private void refreshContent(FileSystemObject nodeFile) {
        // With no current folder, the adapter and the layout stay exactly as they were.
        if (nodeFile == null) {
            return;
        }
        // The network neighbourhood shows its recent folders and its servers as two groups.
        if (nodeFile instanceof NetNeighborItem) {
            // showNeighbors installs its own adapter, so the mode handling below is skipped.
            showNeighbors();
            return;
        } else if (mContentRecycler.getAdapter() != contentAdapter) {
            mContentRecycler.setAdapter(contentAdapter);
        }

        // A TvSecondPage always uses grid mode 2, whatever mode is stored for it. On
        // fragmentSwitcher mode 4 the recycler also gets the TV column width.
        if (nodeFile instanceof TvSecondPage) { //tv second page ui
            layoutManager.setLayoutMode(2);
            if (((MainActivity) activity).fragmentSwitcher.getMode() == 4) {
                mContentRecycler.setColumnWidth(contentGridItemMinWidthForTv);
                layoutManager.setSpanCount(DeviceUtils.getScreenInfo(activity).size.x / contentGridItemMinWidthForTv);
            } else {
                layoutManager.setSpanCount(DeviceUtils.getScreenInfo(activity).size.x / contentGridItemMinWidth);
            }
            setNodeListVisible(false);
        } else {
            // Mode 1 is the only mode that shows the header row, wires the separators and applies
            // column widths. Mode 2 derives its columns from the screen width, while modes 3 and 4
            // use a single column. An unknown stored mode leaves the previous layout in place.
            switch (LayoutModeManager
                    .getInstance(activity).getLayoutMode(nodeFile.getUrl())) {
                case 1:
                    layoutManager.setLayoutMode(1);
                    layoutManager.setSpanCount(1);
                    initColumnSeparators();
                    setNodeListVisible(true);
                    applyColumnWidths();
                    break;
                case 2:
                    layoutManager.setLayoutMode(2);
                    if (((MainActivity) activity).fragmentSwitcher.getMode() == 4) {
                        mContentRecycler.setColumnWidth(contentGridItemMinWidthForTv);
                        layoutManager.setSpanCount(DeviceUtils.getScreenInfo(activity).size.x / contentGridItemMinWidthForTv);
                    } else {
                        layoutManager.setSpanCount(DeviceUtils.getScreenInfo(activity).size.x / contentGridItemMinWidth);
                    }
                    setNodeListVisible(false);
                    break;
                case 3:
                    layoutManager.setLayoutMode(3);
                    layoutManager.setSpanCount(1);
                    setNodeListVisible(false);
                    break;
                case 4:
                    layoutManager.setLayoutMode(4);
                    layoutManager.setSpanCount(1);
                    setNodeListVisible(false);
                    break;
                default:
                    break;
            }

        }
        // Every path except the neighbourhood ends by clearing the adapter's items.
        contentAdapter.clearItems();
    }

    private void showNeighbors() {
        if (smbAdapter == null) {
            smbAdapter = new SmbTreeAdapter(activity, focusHelper, selection, pathNavigator);
        }
        // Example: two recent entries and three files from selection give label 1, the two recent
        // entries, label 2 and the three files, seven rows in all. An empty recent list drops
        // label 1 but keeps label 2.
        List<FileSystemObject> items = new ArrayList<>();
        List<FileSystemObject> recent = SmbRecentManager.getInstance(activity).getRecent();
        if (!recent.isEmpty()) {
            items.add(new ProxyLabel(1));
            items.addAll(recent);
        }
        items.add(new ProxyLabel(2));
        items.addAll(selection.getFiles());
        // Neighbour rows use one column, and the header row is hidden.
        layoutManager.setSpanCount(1);
        setNodeListVisible(false);
        smbAdapter.setItems(items);
        // setAdapter is called only when another adapter is attached, so an adapter that is
        // already showing is not reset.
        if (mContentRecycler.getAdapter() != smbAdapter) {
            mContentRecycler.setAdapter(smbAdapter);
        }
    }

    @Override
    protected void onViewModeMenuItem(int id) {
        /* Set the view mode according to the menu item selected */
        switch (id) {
            case R.id.grid_view:
                LayoutModeManager.getInstance(activity).setLayoutMode(pathNavigator.getCurrentFolder().getUrl() , 2);
                break;
            case R.id.list_view:
                LayoutModeManager.getInstance(activity).setLayoutMode(pathNavigator.getCurrentFolder().getUrl() , 3);
                break;
            case R.id.double_line_view:
                LayoutModeManager.getInstance(activity).setLayoutMode(pathNavigator.getCurrentFolder().getUrl() , 4);
                break;
            case R.id.detail_view:
                LayoutModeManager.getInstance(activity).setLayoutMode(pathNavigator.getCurrentFolder().getUrl() , 1);
                break;
        }

        /* Update the view mode icon in the toolbar */
        toolBar.updateViewModeIcon();

        /* Refresh the view according to the new view mode */
        refreshContent(pathNavigator.getCurrentFolder());
    }

    /**
     * Returns quietly once the views are unbound. The header row and its divider line are always
     * shown or hidden together, and GONE gives their space to the list.
     */
    private void setNodeListVisible(boolean b) {
        if (mNodeListTitle == null) {
            return;
        }
        if (b) {
            mNodeListTitle.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            mNodeListTitle.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the mode 1 path of refreshContent. It resets the default widths and the fallback
     * params on every call, then applies them.
     */
    private void initColumnSeparators() {

        // set drag listeners for the column separators
        sepNameDate.setDragLineListener(this);
        sepDateSize.setDragLineListener(this);
        sepSizeType.setDragLineListener(this);
        // link column titles with the sort prefs
        columnTitleViews.put(SortPrefs.SortColumn.NAME, nameText);
        columnTitleViews.put(SortPrefs.SortColumn.SIZE, sizeText);
        columnTitleViews.put(SortPrefs.SortColumn.DATE, dateText);
        columnTitleViews.put(SortPrefs.SortColumn.TYPE, typeText);

        // define default (original sizings of columns)
        nameColumnWidth =activity.getResources().getDimensionPixelSize(
                R.dimen.content_list_name_width);
        dateColumnWidth = activity.getResources().getDimensionPixelSize(R.dimen.content_list_date_width);
        sizeColumnWidth = activity.getResources().getDimensionPixelSize(R.dimen.content_list_size_width);
        typeColumnWidth =activity.getResources().getDimensionPixelSize(
                R.dimen.content_list_type_width);

        // get the params of the columns to work on them later
        if (nameOriginalParams == null) {
            // Captured only on the first call. applyColumnWidths replaces the layout params of
            // these views, so capturing them again later would record the replacements instead of
            // the layout's own params.
            nameOriginalParams = (LinearLayout.LayoutParams) name.getLayoutParams();
            dateOriginalParams = (LinearLayout.LayoutParams) date.getLayoutParams();
            sizeOriginalParams = (LinearLayout.LayoutParams) size.getLayoutParams();
            typeOriginalParams = (LinearLayout.LayoutParams) type.getLayoutParams();
        }

        // initialise min-width sizing

        // the name column will have a fixed width
        nameFixedParams = new LinearLayout.LayoutParams(nameColumnWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // the size and type columns share an equal weight
        equalWeightParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        // the date column takes twice that weight
        dateWeightParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);

        // This width is what getNameColumnWidth reports when useSmallestName is set.
        smallestNameParams = new LinearLayout.LayoutParams(activity.getResources()
                .getDimensionPixelSize(R.dimen.smallest_name_container_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        applyColumnWidths();
    }

    @Override
    public void scrollToPosition(int position) {
        // No scroll happens when the target is already visible. centerPosition is half the visible
        // row count, not a position. Example: with rows 10 to 20 visible, target 30 and 40 items,
        // it scrolls to 35; a target near the end is capped at the last item.
        int firstPosition = layoutManager
                .findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();

        if (position < firstPosition
                || position > lastPosition) {
            int centerPosition = (lastPosition - firstPosition) / 2;
            int last = selection.getItemCount() - 1;
            int jumpFistPosition = (centerPosition + position > last) ? last
                    : centerPosition + position;
            mContentRecycler.scrollToPosition(jumpFistPosition);
        }

    }

    /**
     * Example: with rows 10 to 20 visible, the offset is 5. Moving up to target 3 scrolls to max(3
     * - 5, 0) = 0, and moving down to target 25 scrolls to 30.
     */
    public void scrollToVisible(int position, int direction) {
        int firstPosition = layoutManager
                .findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();

        if (position < firstPosition || position > lastPosition) {
            // we check where to jump to depending on the direction of
            // navigation
            int centerPosition = (lastPosition - firstPosition) / 2;
            int last = selection.getItemCount() - 1;
            int jumpFistPosition = 0;
            if (direction == View.FOCUS_UP) {

                jumpFistPosition = (Math.max(position - centerPosition, 0));

            } else if (direction == View.FOCUS_DOWN) {

                // Down goes half a screen past the target, capped at the last item. Any other
                // direction jumps to the target itself.
                jumpFistPosition = Math.min(position + centerPosition, last);
            } else {
                jumpFistPosition = position;
            }
            mContentRecycler.scrollToPosition(jumpFistPosition);
        }
    }

    private void applyColumnWidths() {
        // Column widths change only in mode 1, or before a layout manager is attached to the
        // adapter; in every other mode nothing is touched.
        if (contentAdapter.getLayoutManagerRef() == null
                || contentAdapter.getLayoutManagerRef().getLayoutMode() == 1) {
            // Fresh params are made on each call, with width 0 until they are filled. Only type
            // gets weight 1, so it takes whatever width the sized columns leave over.
            nameWidthParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dateWidthParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            sizeWidthParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            typeWeightParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

            // load previously saved sizes or defaults if absent
            int savedNameWidth = loadNameWidth();

            // A saved name width above 0 means a drag ended earlier in this orientation. Date and
            // size are read only in that case and are applied as stored.
            if (savedNameWidth > 0) {
                nameWidthParams.width = savedNameWidth;
                dateWidthParams.width = loadDateWidth();
                sizeWidthParams.width = loadSizeWidth();
                name.setLayoutParams(nameWidthParams);
                date.setLayoutParams(dateWidthParams);
                size.setLayoutParams(sizeWidthParams);
                type.setLayoutParams(typeWeightParams);
            } else {
                // if time/size/type fit correctly, just set the params above
                if (DeviceUtils.getScreenInfo(getActivity()).size.x
                        - dateColumnWidth
                        - sizeColumnWidth - typeColumnWidth - StoragePaths.LIST_EXTRA_WIDTH < nameColumnWidth) {
                    // Example: a 1080 px screen minus date 200, size 150, type 150 and an extra
                    // 100 leaves 480 px. Against a 500 px default name width that is too narrow,
                    // so name gets its fixed width, date weight 2, size and type weight 1 each,
                    // and fitsAllColumns becomes false.
                    name.setLayoutParams(nameFixedParams);
                    date.setLayoutParams(dateWeightParams);
                    size.setLayoutParams(equalWeightParams);
                    type.setLayoutParams(equalWeightParams);
                    fitsAllColumns = false;
                } else {
                    // When everything fits, the params captured from the layout are restored.
                    name.setLayoutParams(nameOriginalParams);
                    date.setLayoutParams(dateOriginalParams);
                    size.setLayoutParams(sizeOriginalParams);
                    type.setLayoutParams(typeOriginalParams);
                    fitsAllColumns = true;
                }
            }
        }
    }

    /**
     * Returns 0 when nothing has been saved, which applyColumnWidths reads as no saved widths. The
     * key depends on the current orientation.
     */
    private int loadNameWidth() {
        String key = isPortrait ? SAVED_NAME_WIDTH_KEY_PORTRAIT : SAVED_NAME_WIDTH_KEY_LANDSPACE;
        return PreferenceUtils.getInt(activity, key, 0);
    }

    /**
     * Called only at the end of a drag, with the width for the orientation that is current then.
     */
    private void saveNameWidth(int width) {
        String key = isPortrait ? SAVED_NAME_WIDTH_KEY_PORTRAIT : SAVED_NAME_WIDTH_KEY_LANDSPACE;
        PreferenceUtils.putInt(activity, key, width);
    }

    private int loadDateWidth() {
        String key = isPortrait ? SAVED_DATE_WIDTH_KEY_PORTRAIT : SAVED_DATE_WIDTH_KEY_LANDSPACE;
        return PreferenceUtils.getInt(activity, key, 0);
    }

    private void saveDateWidth(int width) {
        String key = isPortrait ? SAVED_DATE_WIDTH_KEY_PORTRAIT : SAVED_DATE_WIDTH_KEY_LANDSPACE;
        PreferenceUtils.putInt(activity, key, width);
    }

    private int loadSizeWidth() {
        String key = isPortrait ? SAVED_SIZE_WIDTH_KEY_PORTRAIT : SAVED_SIZE_WIDTH_KEY_LANDSPACE;
        return PreferenceUtils.getInt(activity, key, 0);
    }

    private void saveSizeWidth(int width) {
        String key = isPortrait ? SAVED_SIZE_WIDTH_KEY_PORTRAIT : SAVED_SIZE_WIDTH_KEY_LANDSPACE;
        PreferenceUtils.putInt(activity, key, width);
    }

    /**
     * Notifies {@link #onVisibleStateChanged} while the fragment is resumed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before the fragment is resumed the hint is not forwarded anywhere.
        if (isResumed())
            onVisibleStateChanged(isVisibleToUser, true);
    }

    /**
     * Empty here. setUserVisibleHint, onPause and onResume call it, and the second flag tells
     * whether the call came from setUserVisibleHint.
     */
    public void onVisibleStateChanged(boolean isVisible, boolean setUserVisibleHint) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onVisibleStateChanged(false, false);
        }
    }

    public void setToolBar(PhoneToolBar bar) {
        toolBar = bar;
        // Clicks from the toolbar's droppy menu come back to this fragment.
        toolBar.setDroppyClickCallbackInterface(this);
    }

    /*
    Following block of code handles the resizing of fixed width columns
     */

    public LinearLayout.LayoutParams nameOriginalParams;
    /**
     * Header column params: the layout's originals, the per-column widths used in mode 1 and while
     * dragging, and the fixed or weighted fallbacks used when the default widths do not fit.
     */
    public LinearLayout.LayoutParams nameWidthParams;
    public LinearLayout.LayoutParams nameFixedParams;
    public LinearLayout.LayoutParams smallestNameParams;
    public LinearLayout.LayoutParams dateWidthParams;
    public LinearLayout.LayoutParams sizeWidthParams;
    public LinearLayout.LayoutParams typeWeightParams;
    public LinearLayout.LayoutParams dateOriginalParams;
    public LinearLayout.LayoutParams equalWeightParams;
    public LinearLayout.LayoutParams dateWeightParams;
    public LinearLayout.LayoutParams sizeOriginalParams;
    public LinearLayout.LayoutParams typeOriginalParams;

    /**
     * Default widths from resources, reloaded each time initColumnSeparators runs.
     */
    int nameColumnWidth;
    int dateColumnWidth;
    int sizeColumnWidth;
    int typeColumnWidth;
    /**
     * The touch x and the column widths taken when a drag starts. Every move is measured against
     * these, not against the previous move, so small steps do not build up rounding drift.
     */
    float dragOriginX;
    int nameWidthAtDragStart;
    int dateWidthAtDragStart;
    int sizeWidthAtDragStart;
    int typeWidthAtDragStart;
    /**
     * The isPortrait value at the moment the drag began.
     */
    boolean orientationAtDragStart;

    // whether all columns fit at their default sizes
    boolean fitsAllColumns;

    // prefs for storing the sizes of columns when not at default weight
    // these are separate for portrait and landscape orientation
    private static final String SAVED_NAME_WIDTH_KEY_PORTRAIT = "SAVED:NAME:WIDTH:KEY:PORTRAIT";
    private static final String SAVED_DATE_WIDTH_KEY_PORTRAIT = "SAVED:DATE:WIDTH:KEY:PORTRAIT";
    private static final String SAVED_SIZE_WIDTH_KEY_PORTRAIT = "SAVED:SIZE:WIDTH:KEY:PORTRAIT";
    private static final String SAVED_NAME_WIDTH_KEY_LANDSPACE = "SAVED:NAME:WIDTH:KEY:LANDSPACE";
    private static final String SAVED_DATE_WIDTH_KEY_LANDSPACE = "SAVED:DATE:WIDTH:KEY:LANDSPACE";
    private static final String SAVED_SIZE_WIDTH_KEY_LANDSPACE = "SAVED:SIZE:WIDTH:KEY:LANDSPACE";

    /**
     * Filled by initColumnSeparators, linking each sort column to its header text.
     */
    private Map<SortPrefs.SortColumn, TextView> columnTitleViews = new HashMap<>();

    /**
     * When true, getNameColumnWidth reports the smallest name width instead of the measured one.
     */
    public boolean useSmallestName = false;

    // called by the column separators to indicate drag start
    // contains init activity
    @Override
    public void onDragStart(float originX, float originY, int viewId) {
        // Freezes the current measured widths into absolute params, which is why applyColumnWidths
        // must already have created them. type keeps its weight of 1, so it still absorbs any
        // change.
        this.dragOriginX = originX;
        this.orientationAtDragStart = isPortrait;
        //  set all current column sizes so that we can actually work with ABSOLUTE VALUES (Weights are no longer reliable basis)
        nameWidthParams.width = name.getMeasuredWidth();
        name.setLayoutParams(nameWidthParams);

        dateWidthParams.width = date.getMeasuredWidth();
        date.setLayoutParams(dateWidthParams);

        sizeWidthParams.width = size.getMeasuredWidth();
        size.setLayoutParams(sizeWidthParams);

        // save column sizes at drag start
        switch (viewId) {
            // Only the two columns on either side of the dragged separator are recorded.
            case R.id.sep_name_date:
                nameWidthAtDragStart = name.getMeasuredWidth();
                dateWidthAtDragStart = date.getMeasuredWidth();
                break;
            case R.id.sep_date_size:
                sizeWidthAtDragStart = size.getMeasuredWidth();
                dateWidthAtDragStart = date.getMeasuredWidth();
                break;
            case R.id.sep_size_type:
                sizeWidthAtDragStart = size.getMeasuredWidth();
                typeWidthAtDragStart = type.getMeasuredWidth();
                break;
        }
    }

    // called by the column separators to indicate progressive drag movement
    @Override
    public void onDragMove(float originX, float originY, int viewId) {
        // only resize if orientation of screen is the same for this drag
        if (orientationAtDragStart == isPortrait) {
            // The start widths belong to the orientation in which the drag began, so a drag that
            // has crossed a rotation is ignored.
            resizeColumns((int) (originX - dragOriginX), viewId, false);
        }
    }

    // called by the column separators to indicate the end of the drag movement
    @Override
    public void onDragEnd(float originX, float originY, int viewId) {
        if (orientationAtDragStart == isPortrait) { // finalize resize only if orientation of screen is the same for this drag
            resizeColumns((int) (originX - dragOriginX), viewId, true);
        }
    }

    /**
     * The delta moves width from the right column to the left one, so for the first two separators
     * the sum of the pair stays the same.
     */
    private void resizeColumns(int diff, int viewId, boolean dragEnd) {
        switch (viewId) {
            case R.id.sep_name_date:
                diff = clampDragDelta(nameWidthAtDragStart,
                        dateWidthAtDragStart, diff);

                nameWidthParams.width = nameWidthAtDragStart + diff;
                dateWidthParams.width = dateWidthAtDragStart - diff;

                name.setLayoutParams(nameWidthParams);
                date.setLayoutParams(dateWidthParams);
                break;
            case R.id.sep_date_size:
                diff = clampDragDelta(dateWidthAtDragStart,
                        sizeWidthAtDragStart, diff);

                dateWidthParams.width = dateWidthAtDragStart + diff;
                sizeWidthParams.width = sizeWidthAtDragStart - diff;

                date.setLayoutParams(dateWidthParams);
                size.setLayoutParams(sizeWidthParams);
                break;
            case R.id.sep_size_type:
                diff = clampDragDelta(sizeWidthAtDragStart,
                        typeWidthAtDragStart, diff);

                // For the last separator only size is set; type, on weight 1, takes up the
                // difference.
                sizeWidthParams.width = sizeWidthAtDragStart + diff;

                size.setLayoutParams(sizeWidthParams);
                break;
        }
        // Saving only at drag end keeps preference writes out of every move. All three widths are
        // stored, because applyColumnWidths reads them back as a set.
        if (dragEnd) { // save sizes for the current orientation
            saveNameWidth(nameWidthParams.width);
            saveDateWidth(dateWidthParams.width);
            saveSizeWidth(sizeWidthParams.width);
        }

        // Rows are rebound so they pick up the new header widths.
        contentAdapter.notifyDataSetChanged();
    }

    // used to make sure that the left and right columns stay within allowed bounds
    // returns the revised drag delta value
    private int clampDragDelta(int leftWidth, int rightWidth, int dragDelta) {
        // Only one bound is corrected per call. With smallest 100: left 150 and delta -80 would
        // leave 70, so delta becomes -50. Right 200 and delta 120 would leave 80, so delta becomes
        // 100.
        int smallest = getResources().getDimensionPixelSize(
				R.dimen.navigation_smallest_width);

        if (leftWidth + dragDelta < smallest) {
            dragDelta = smallest - leftWidth;
        } else if (rightWidth - dragDelta <= smallest) {
            dragDelta = rightWidth - smallest;
        }

        return dragDelta;
    }

    public boolean isAllColumnsFit() {
        return fitsAllColumns;
    }

    public int getNameColumnWidth() {
        // The measured width is 0 until the header has been laid out.
        return useSmallestName ? smallestNameParams.width : name
                .getMeasuredWidth();
    }

    @Override
    public void onRefresh() {
        // Reloads with true, then hides the spinner, whether the refresh came from the gesture or
        // from the delayed call in subscribeRefreshEvents.
        pathNavigator.reload(true);
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void updateSelection() {
        // The header row is hidden first. refreshContent shows it again in mode 1, and the album
        // path leaves it hidden.
        if (mNodeListTitle != null) {
            mNodeListTitle.setVisibility(View.GONE);
        }
        // ProxyCategoryFolder, or a CategoryFolder with category id 1, gets the album layout
        // instead of the stored mode.
        if (pathNavigator.getCurrentFolder() instanceof ProxyCategoryFolder ||
                (pathNavigator.getCurrentFolder() instanceof CategoryFolder && pathNavigator.getCurrentFolder().getCategoryId() == 1)) {
            applyAlbumLayout();
        } else {
            refreshContent(pathNavigator.getCurrentFolder());
        }
    }

    private void applyAlbumLayout() {
        // Mode 5 is the album mode; onConfigurationChanged recomputes its span count using
        // albumItemMinWidth.
        layoutManager.setLayoutMode(5);
        if (((MainActivity) activity).fragmentSwitcher.getMode() == 4) {
            mContentRecycler.setColumnWidth(contentGridItemMinWidthForTv);
            layoutManager.setSpanCount(DeviceUtils.getScreenInfo(activity).size.x / contentGridItemMinWidthForTv);
        } else {
            layoutManager.setSpanCount(DeviceUtils.getScreenInfo(activity).size.x / albumItemMinWidth);
        }
        contentAdapter.clearItems();
    }

    @Override
    public IdViewPair getItemAt(float x, float y) {
        // Returns null once the view is gone, so hit tests after onDestroyView find nothing.
        return mContentRecycler == null ? null : mContentRecycler.findItemAt(x, y);
    }

    private void subscribeRefreshEvents() {
        refreshSubscription = EventBus.getInstance().toObservable(FileChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FileChangedEvent>() {
                    @Override
                    public void call(FileChangedEvent fileChangedEvent) {
                        // Focus is kept only when the event asks for it.
                        if (!fileChangedEvent.keepFocus) {
                            focusHelper.resetFocus();
                        }
                        // Without a view (after onDestroyView) there is no list to refresh.
                        if (mSwipeRefreshLayout == null) {
                            return;
                        }
                        // Both tasks are posted on the swipe layout's view. Order: reload(false)
                        // runs at once, the scan starts after 500 ms, then onRefresh with
                        // reload(true) runs after 1000 ms.
                        mSwipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FileScanner.getInstance().startScan();
                            }
                        }, 500);
                        mSwipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onRefresh();
                            }
                        }, 1000);
                        pathNavigator.reload(false);
                    }
                });
    }

    @Override
    protected void hideToolBar() {
        toolBar.showSearchBar(false);
    }

    @Override
    public boolean onKeyNavigate(int direction) {
        // With nothing listed, returns false so the key is handled elsewhere.
        if (selection.isEmpty()) {
            return false;
        }
        int columnCount = layoutManager.getSpanCount();
        // Navigation moves the secondary position when secondary focus is active, otherwise the
        // main focus.
        int position = focusHelper.isSecondaryFocus() ? selection.getSecondaryPosition() : selection.getFocusPosition();

        int nextPosition = -1;
        switch (direction) {
            case View.FOCUS_UP:
                nextPosition = position - columnCount;
                break;
            case View.FOCUS_DOWN:
                nextPosition = position + columnCount;
                break;
            case View.FOCUS_LEFT:
                // Left and right stay within a row. Example with 4 columns: position 7 is in the
                // last column (7 % 4 == 3), so moving right gets no target, while moving left goes
                // to 6. In a single column they never move.
                if (columnCount != 1 && position % columnCount != 0) {
                    nextPosition = position - 1;
                }
                break;
            case View.FOCUS_RIGHT:
                if (columnCount != 1 && position % columnCount != (columnCount - 1)) {
                    nextPosition = position + 1;
                }
                break;
        }

        // The -1 default, or any target out of range, leaves focus unchanged and returns false.
        if (!selection.isValidPosition(nextPosition)) {
            return false;
        }

        if (focusHelper.isSecondaryFocus()) {
            selection.setSecondaryPosition(nextPosition);
        } else {
            selection.setFocusPosition(nextPosition);
        }
        // Stored for later use, then the target is scrolled into view in the direction of travel.
        lastDirection = direction;
        scrollToVisible(nextPosition, direction);
        updateSelection();
        return true;
    }

    private int lastDirection;

    @Override
    public boolean onKeyEnter() {
        // Applies only when an item is focused and it is not a DrawableFileItem. It moves focus
        // into the content, with the secondary position starting at the focused item.
        if (selection.getFocusPosition() != -1 && !(selection.getFocusedItem() instanceof DrawableFileItem)) {
            focusHelper.clearFocus();
            focusHelper.focusContent();
            selection.setFocusPosition(selection.getFocusPosition());
            selection.setSecondaryPosition(selection.getFocusPosition());
            updateSelection();
            return true;
        } else {
            return false;
        }// nothing focused or a tv second page item focused
    }

    @Override
    public boolean onKeyDelete() {
        // Under secondary focus, the item is removed from selection at that position. Otherwise a
        // DrawableFileItem gets an uninstall request for its package, and any other item goes to
        // fileOperator.
        if (focusHelper.isSecondaryFocus()) {
            selection.deleteAt(selection.getSecondaryPosition());
        } else {
            FileSystemObject fileSystemObject = selection.getFocusedItem();
            if (fileSystemObject != null && fileSystemObject instanceof DrawableFileItem) {
                // ACTION_DELETE with a package: URI asks the system to uninstall that package.
                Intent theUninstall = new Intent();
                theUninstall.setAction(Intent.ACTION_DELETE);
                theUninstall
                        .setData(Uri.parse("package:" + ((DrawableFileItem) fileSystemObject).packageName));
                startActivityForResult(theUninstall, 0x03E9);
            } else if (fileSystemObject != null) {
                fileOperator.delete(fileSystemObject);
            }
        }
        // Returns true in every case, even when nothing was focused and nothing was deleted.
        updateSelection();
        return true;
    }

    @Override
    public boolean onKeyCancel() {
        // return false to leave the current fragment
        if (!focusHelper.isFocused() || focusHelper.isFocusLocked()) {
            return false;
        }

        // A plain, unlocked focus is reset, and the key is consumed.
        focusHelper.resetFocus();
        return true;
    }

    @Override
    public boolean onKeyBackspace() {
        // Backspace first leaves secondary or locked focus. With no item focused it returns false
        // so the fragment is left; otherwise it acts like enter.
        if (focusHelper.isSecondaryFocus() || focusHelper.isFocusLocked()) {
            focusHelper.resetFocus();
            return true;
        }

        // return false to leave the current fragment when nothing is focused
        if (selection.getFocusPosition() == -1) {
            return false;
        }

        focusHelper.clearFocus();
        focusHelper.focusContent();
        selection.setFocusPosition(selection.getFocusPosition());
        selection.setSecondaryPosition(selection.getFocusPosition());
        updateSelection();
        return true;
    }

    /**
     * Starts at 0, so the first key-focus gain selects the first item.
     */
    int lastFocusedPosition = 0;

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focus changes in touch mode are ignored; only key focus drives the selection.
        if (view != null && !view.isInTouchMode()) {
            if (hasFocus) {
                if (focusHelper.isSecondaryFocus()) {
                    selection.setSecondaryPosition(lastFocusedPosition);
                } else {
                    selection.setFocusPosition(lastFocusedPosition);
                }
            } else {
                // On loss the position is remembered and cleared, and on regain the same position
                // is restored.
                if (focusHelper.isSecondaryFocus()) {
                    lastFocusedPosition = selection.getSecondaryPosition();
                    selection.clearSecondaryPosition();
                } else {
                    lastFocusedPosition = selection.getFocusPosition();
                    selection.clearFocusPosition();
                }
            }
            updateSelection();
        }
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        // Hover events are never consumed.
        return false;
    }

    public void subscribeFocusEvents() {
        focusSubscription = EventBus.getInstance().toObservable(FocusEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FocusEvent>() {
                    @Override
                    public void call(FocusEvent focusEvent) {
                        // Only type 1 is handled. It takes focus only when a view exists and it is
                        // not in touch mode.
                        switch (focusEvent.type) {
                            case 1:
                                if (mContentRecycler != null && !mContentRecycler.isInTouchMode()) {
                                    mContentRecycler.requestFocus();
                                }
                                break;
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // unbind nulls the views that the bus handlers check. The receivers are released here and
        // registered again by the next onCreateView.
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        unregisterReceivers();
    }
}
