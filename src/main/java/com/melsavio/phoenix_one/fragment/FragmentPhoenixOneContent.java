/*
 * Shows the files of the navigator's current folder in one recycler that switches between grid,
 * list, detail-list and album layouts. A breadcrumb row sits above it, and in detail mode there is
 * a column header whose separators can be dragged to resize columns. The layout type for a folder
 * is read through FileTypeQuery, and a chosen type is inserted into the FileManagerProvider
 * display table with the folder's URL. Direction, enter, delete, back and space keys move a
 * selection, or a cursor in multi-select mode, through listData and scroll the recycler after it.
 * Event-bus subscriptions live from onCreate to onDestroy, while views and receivers live from
 * onCreateView to onDestroyView.
 */
package com.melsavio.phoenix_one.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callbacks.DragCallback;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.dragdrop.ViewPair;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.misc.SortPrefs;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.views.Crumb;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.phoenix_one.adapter.CrumbAdapter;
import com.melsavio.phoenix_one.adapter.FocusAwareAdapter;
import com.melsavio.phoenix_one.adapter.PhoneAdapter;
import com.melsavio.phoenix_one.db.FileManagerProvider;
import com.melsavio.phoenix_one.helper.FileTypeQuery;
import com.melsavio.phoenix_one.widget.PhoenixOneLayoutManager;
import com.melsavio.phoenix_one.widget.callback.FileSelectListener;
import com.melsavio.phoenix_one.widget.callback.ScrollListener;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.event.model.FileChangedEvent;
import com.melsavio.phone.bus.events.FocusEvent;
import com.melsavio.phone.bus.events.LayoutModeEvent;
import com.melsavio.phone.core.NetNeighborItem;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.fragment.BaseContentFragment;
import com.melsavio.phone.fragment.PhoneFragment;
import com.melsavio.phone.receivers.PhoneReceiverRefresh;
import com.melsavio.phone.views.PRecyclerView;
import com.melsavio.television.model.DrawableFileItem;
import com.melsavio.television.receivers.TVReceiverPackageChange;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPhoenixOneContent extends BaseContentFragment implements View.OnFocusChangeListener,
        View.OnHoverListener, DragCallback, FileSelectListener, ScrollListener, PhoneFragment.FileHomeCallback {

    /**
     * Also stored under the "type" argument by newInstance.
     */
    private static String TAG = "FragmentPhoneContent";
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
    @BindView(R.id.content_recycler)
    PRecyclerView mContentRecycler;
    @BindView(R.id.phoenix_one_content_path_container)
    PRecyclerView mPhoenixOneContentPathContainer;
    @BindView(R.id.phoenix_one_content_container)
    LinearLayout mPhoenixOneContentContainer;
    /**
     * Read once, when the class is initialised, through the application context, so these pixel
     * sizes do not follow later configuration changes. Grid and album span counts are the screen
     * width divided by them.
     */
    private final static int gridItemMinWidth = FileManagerApplication.getAppContext().getResources()
            .getDimensionPixelOffset(R.dimen.content_grid_item_min_width);
    private final static int gridItemMinWidthForTv = FileManagerApplication.getAppContext().getResources()
            .getDimensionPixelOffset(R.dimen.content_grid_item_min_width_for_tv);
    private final static int albumItemMinWidth = FileManagerApplication.getAppContext().getResources()
            .getDimensionPixelOffset(R.dimen.conent_album_item_min_width);
    /**
     * Created in setupContentList and handed to contentAdapter. Its view type decides whether
     * applyColumnWidths does anything.
     */
    private PhoenixOneLayoutManager layoutManager;
    private PhoneAdapter contentAdapter;
    private CrumbAdapter pathAdapter;
    /**
     * Set through setCurrentFolder and cleared by clearCurrentFolder, so it can be null.
     * loadPathCrumbs passes it, together with the navigator's folder, to PathUtils.getCrumbs.
     */
    private FileSystemObject currentFolder;

    // for content list display options
    private Map<SortPrefs.SortColumn, TextView> sortViews = new HashMap<>();
    /**
     * Live params for the detail header, rebuilt by applyColumnWidths. The drag handlers edit
     * their widths in place, so these params must exist before a drag starts.
     */
    public LinearLayout.LayoutParams nameParams;
    public LinearLayout.LayoutParams dateParams;
    public LinearLayout.LayoutParams sizeParams;
    public LinearLayout.LayoutParams typeParams;

    /**
     * The params the header columns had from the layout file. They are restored when the name
     * column fits the screen.
     */
    public LinearLayout.LayoutParams originalNameParams;
    public LinearLayout.LayoutParams originalDateParams;
    public LinearLayout.LayoutParams originalSizeParams;
    public LinearLayout.LayoutParams originalTypeParams;
    /**
     * Rebuilt on every setupColumnHeaders call from the resource widths.
     */
    public LinearLayout.LayoutParams fixedNameParams;
    public LinearLayout.LayoutParams equalParams;
    public LinearLayout.LayoutParams wideDateParams;

    /**
     * Read only through getNameWidth, and only while smallestNameEnabled is set.
     */
    public LinearLayout.LayoutParams smallestNameParams;

    /**
     * Gives each crumb view a click handler. The crumb's path is turned into a FileSystemObject on
     * the io scheduler, and the navigator opens it on the main thread, so the path lookup runs off
     * the UI thread.
     */
    private FocusAwareAdapter.OnBindListener pathClickListener = new FocusAwareAdapter.OnBindListener() {
        @Override
        public void onBind(RecyclerView.ViewHolder holder, int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Observable.just((Crumb.CrumbItem) view.getTag())
                            .observeOn(Schedulers.io())
                            .map(new Func1<Crumb.CrumbItem, FileSystemObject>() {
                                @Override
                                public FileSystemObject call(Crumb.CrumbItem crumbItem) {
                                    return FileSystemObject.createFromPath(crumbItem.path);
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<FileSystemObject>() {
                                @Override
                                public void call(FileSystemObject item) {
                                    navigateTo(item);
                                }

                                public void navigateTo(FileSystemObject item) {
                                    navigator.openFolder(item, true);
                                }
                            });
                }
            });
        }
    };
    private TitleFragment titleFragment;
    /**
     * These subscriptions are made in onCreate and released in onDestroy, so events can arrive
     * while the view is destroyed. The handlers that touch views check for that case.
     */
    private Subscription refreshSubscription;
    private PhoneReceiverRefresh refreshReceiver;
    private Subscription viewTypeSubscription;
    private int lastKeyCode;
    private Subscription focusSubscription;
    protected Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any saved column width is read, because the width preferences are keyed by
        // orientation.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        subscribeRefreshEvents();
        subscribeFocusEvents();
        subscribeViewTypeChanges();
    }

    /**
     * Each layout-mode event stores its mode for the current folder and, if the view exists,
     * reapplies the layout.
     */
    private void subscribeViewTypeChanges() {
        viewTypeSubscription = EventBus.getInstance().toObservable(LayoutModeEvent.class)
                .subscribe(new Action1<LayoutModeEvent>() {
                    @Override
                    public void call(LayoutModeEvent event) {
                        onLayoutModeChanged(event);
                    }

                    public void onLayoutModeChanged(LayoutModeEvent event) {
                        saveViewType(event.mode);
                    }
                });
    }

    /**
     * Inserts a row holding the folder URL and view type through the content resolver.
     * mContentRecycler is null between onDestroyView and the next onCreateView, because unbind
     * clears it. In that window only the stored value changes, and the layout is applied when
     * setupContentList next calls refreshContent.
     */
    private void saveViewType(int viewType) {
        ContentValues values = new ContentValues();
        values.put("path", navigator.getCurrentFolder().getUrl());
        values.put("type", viewType);
        getActivity().getContentResolver().insert(FileManagerProvider.DisplayColumns.CONTENT_URI, values);
        if (mContentRecycler != null) {
            refreshContent(navigator.getCurrentFolder());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onVisibilityChanged(false, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The isUnsubscribed check skips a subscription that has already ended, so each is
        // released at most once.
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
        if (focusSubscription != null && !focusSubscription.isUnsubscribed()) {
            focusSubscription.unsubscribe();
        }
        if (viewTypeSubscription != null && !viewTypeSubscription.isUnsubscribed()) {
            viewTypeSubscription.unsubscribe();
        }

        // onDestroyView has usually unregistered the receivers already, so this call then finds
        // both fields null.
        unregisterReceivers();
    }

    /**
     * Unregisters the receivers made by initReceivers and nulls the fields, so repeated calls
     * unregister each receiver at most once.
     */
    public void unregisterReceivers() {
        if (refreshReceiver != null) {
            refreshReceiver.unregister();
            refreshReceiver = null;
        }
        if (packageReceiver != null) {
            packageReceiver.unregister();
            packageReceiver = null;
        }
    }

    public static FragmentPhoenixOneContent newInstance() {
        // The arguments carry only TAG under "type". The fragment's content state comes from
        // navigator and listData.
        Bundle args = new Bundle();
        args.putString("type", FragmentPhoenixOneContent.TAG);
        FragmentPhoenixOneContent fragment = new FragmentPhoenixOneContent();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the span count or the column widths change here. The list type needs neither, and
        // any other value is ignored.
        isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        switch (FileTypeQuery.queryFileType(getActivity(), navigator.getCurrentFolder())) {
            case 1000: // grid
                // For example, a 1920-pixel screen width with a 240-pixel TV grid minimum gives
                // 1920 / 240 = 8 columns. Integer division drops the remainder, so a 1900-pixel
                // width gives 7.
                layoutManager.setSpanCount(DeviceUtils.getScreenInfo(context).size.x / gridItemMinWidthForTv);
                break;
            case 1002: // detail list
                // isPortrait was updated above, so applyColumnWidths reads the widths saved for
                // the new orientation.
                applyColumnWidths();
                break;
            case 1003: // album
                layoutManager.setSpanCount(DeviceUtils.getScreenInfo(context).size.x / albumItemMinWidth);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.phoenix_one_content, container, false);
        // Must come first, because every view field used below is null until ButterKnife assigns
        // it.
        unbinder = ButterKnife.bind(this, contentView);
        mContentRecycler.init(context, this);
        mContentRecycler.setCZOnKeyEventListener(this);
        mContentRecycler.setOnFocusChangeListener(this);
        mContentRecycler.setOnHoverListener(this);

        // setupContentList sets the layout manager and adapter on the recycler before listData is
        // attached to it.
        setupContentList();
        initReceivers();
        listData.attachRecyclerView(mContentRecycler);

        return contentView;

    }

    private void initReceivers() {
        // Registered per view and unregistered in onDestroyView. The package receiver gets this
        // fragment as its callback.
        refreshReceiver = new PhoneReceiverRefresh(context, navigator);
        refreshReceiver.register();
        packageReceiver = new TVReceiverPackageChange(context, this);
        packageReceiver.register();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void setupContentList() {
        // The layout manager and adapter are set before refreshContent runs. refreshContent sets
        // span counts on layoutManager, and applyColumnWidths reads the view type through
        // contentAdapter.getLayoutManager().
        layoutManager = new PhoenixOneLayoutManager(context, 1, RecyclerView.VERTICAL, false, 4, this);
        mContentRecycler.setLayoutManager(layoutManager);

        contentAdapter = new PhoneAdapter(context, listData, selectionController);
        contentAdapter.setRecyclerView(mContentRecycler);
        mContentRecycler.setAdapter(contentAdapter);
        contentAdapter.setLayoutManager(layoutManager);

        refreshContent(navigator.getCurrentFolder());
        // pathAdapter is created only after refreshContent has started loading crumbs. The crumbs
        // arrive later on the main thread, and showCrumbs drops them if pathAdapter is still null.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mPhoenixOneContentPathContainer.setLayoutManager(linearLayoutManager);
        pathAdapter = new CrumbAdapter(getContext());
        pathAdapter.setOnBindListener(pathClickListener);
        mPhoenixOneContentPathContainer.setAdapter(pathAdapter);
        mPhoenixOneContentPathContainer.setFocusable(false);
    }

    /**
     * The parameter only has to be non-null; the type is looked up for
     * navigator.getCurrentFolder(). Grid, list and detail each set their view type, span count and
     * header. Any other returned value, such as the album type 1003 handled in
     * onConfigurationChanged, leaves the previous layout in place. A grid on a 1920-pixel screen
     * with a 240-pixel minimum gets 8 columns.
     */
    private void refreshContent(FileSystemObject currentFolder) {
        if (currentFolder != null) {
            switch (FileTypeQuery.queryFileType(getActivity(), navigator.getCurrentFolder())) {
                case 1000: // grid
                    layoutManager.setViewType(1000);
                    mContentRecycler.setColumnWidth(gridItemMinWidthForTv);
                    layoutManager.setSpanCount(DeviceUtils.getScreenInfo(context).size.x / gridItemMinWidthForTv);
                    setHeaderVisible(false);
                    break;
                case 1001: // list
                    layoutManager.setViewType(1001);
                    layoutManager.setSpanCount(1);
                    setHeaderVisible(false);
                    break;
                case 1002: // detail list
                    layoutManager.setViewType(1002);
                    layoutManager.setSpanCount(1);
                    setupColumnHeaders();
                    setHeaderVisible(true);
                    applyColumnWidths();
                    break;
            }
        }

        // Crumbs are hidden for a NetNeighborItem folder and loaded for any other folder, even
        // when the parameter was null.
        if (navigator.getCurrentFolder() instanceof NetNeighborItem) {
            mPhoenixOneContentPathContainer.setVisibility(View.GONE);
        } else {
            mPhoenixOneContentPathContainer.setVisibility(View.VISIBLE);
            loadPathCrumbs();
        }

        // The adapter reloads in every case, including when the layout was left unchanged.
        contentAdapter.reload();
    }

    /**
     * The emitted value only starts the chain and is ignored. The crumbs are computed on the io
     * scheduler from currentFolder and the navigator's folder, then shown on the main thread.
     */
    private void loadPathCrumbs() {

        Observable.just("")
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<Crumb.CrumbItem>>() {
                    @Override
                    public List<Crumb.CrumbItem> call(String path) {
                        return PathUtils.getCrumbs(currentFolder, navigator.getCurrentFolder());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Crumb.CrumbItem>>() {
                    @Override
                    public void call(List<Crumb.CrumbItem> crumbs) {
                        showCrumbs(crumbs);
                    }

                    public void showCrumbs(List<Crumb.CrumbItem> crumbs) {
                        if (pathAdapter != null) {
                            pathAdapter.setCrumbs(crumbs);
                        }
                    }
                });
    }

    /**
     * Maps the menu item to a stored type: grid_view to 1000, list_view to 1001 and detail_view to
     * 1002. It then inserts that type for the current folder's URL and reapplies the layout at
     * once.
     */
    @Override
    protected void onViewTypeSelected(int itemId) {

        ContentValues values = new ContentValues();
        values.put("path", navigator.getCurrentFolder().getUrl());
        switch (itemId) {
            case R.id.grid_view:
                values.put("type", 1000);
                break;
            case R.id.list_view:
                values.put("type", 1001);
                break;
            case R.id.detail_view:
                values.put("type", 1002);
                break;
        }
        getActivity().getContentResolver().insert(FileManagerProvider.DisplayColumns.CONTENT_URI, values);

        refreshContent(navigator.getCurrentFolder());
    }

    /**
     * mNodeListTitle is null once the view is unbound, so nothing happens then. The divider line
     * always follows the header's visibility.
     */
    private void setHeaderVisible(boolean headerVisible) {
        if (null != mNodeListTitle) {
            if (headerVisible) {
                mNodeListTitle.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            } else {
                mNodeListTitle.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on every switch to the detail layout. It wires the three separators to this fragment's
     * drag callbacks and reloads the default widths from resources before applyColumnWidths uses
     * them.
     */
    private void setupColumnHeaders() {

        sepNameDate.setDragLineListener(this);
        sepDateSize.setDragLineListener(this);
        sepSizeType.setDragLineListener(this);

        // map the sort columns to their header views
        sortViews.put(SortPrefs.SortColumn.NAME, nameText);
        sortViews.put(SortPrefs.SortColumn.SIZE, sizeText);
        sortViews.put(SortPrefs.SortColumn.DATE, dateText);
        sortViews.put(SortPrefs.SortColumn.TYPE, typeText);

        // default column widths from the resources
        this.nameWidth = context.getResources().getDimensionPixelSize(R.dimen.content_list_name_width);
        this.dateWidth = context.getResources().getDimensionPixelSize(R.dimen.content_list_date_width);
        this.sizeWidth = context.getResources().getDimensionPixelSize(R.dimen.content_list_size_width);
        this.typeWidth = context.getResources().getDimensionPixelSize(R.dimen.content_list_type_width);

        // init constants
        if (originalNameParams == null) {
            // The originals are captured only on the first call, before applyColumnWidths has
            // replaced the views' params. Later calls therefore keep the layout-file values.
            originalNameParams = (LinearLayout.LayoutParams) name.getLayoutParams();
            originalDateParams = (LinearLayout.LayoutParams) date.getLayoutParams();
            originalSizeParams = (LinearLayout.LayoutParams) size.getLayoutParams();
            originalTypeParams = (LinearLayout.LayoutParams) type.getLayoutParams();
        }

        fixedNameParams = new LinearLayout.LayoutParams(this.nameWidth, LayoutParams.WRAP_CONTENT);
        // equalParams is one object shared by the size and type columns. With weights 2, 1 and 1,
        // the width left after the fixed name column goes half to date and a quarter each to size
        // and type.
        equalParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        wideDateParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2);
        smallestNameParams = new LinearLayout.LayoutParams(context.getResources()
                .getDimensionPixelSize(R.dimen.smallest_name_container_width), LayoutParams.WRAP_CONTENT);

        applyColumnWidths();
    }

    /**
     * Scrolls only when newPos is outside the visible range, and always aims half the visible span
     * past it. With items 10 to 20 visible and 100 items: newPos 30 scrolls to 35; newPos 98 gives
     * 103, so it scrolls to the last index 99; newPos 3 scrolls to 8.
     */
    @Override
    public void scrollToIndex(int newPos) {
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (newPos < firstItem || newPos > lastItem) {
            int middlePos = (lastItem - firstItem) / 2;
            int maxItems = listData.getItemCount() - 1;
            if ((newPos + middlePos) <= maxItems) {
                mContentRecycler.scrollToPosition(middlePos + newPos);
            } else {
                mContentRecycler.scrollToPosition(maxItems);
            }
        }
    }

    /**
     * Like scrollToIndex, but the offset follows the key. With firstItem 10 and lastItem 20,
     * FOCUS_UP from 9 gives max(9 - 5, 0) = 4. FOCUS_DOWN from 21 gives min(26, last index). Any
     * other key code targets newPos itself.
     */
    public void scrollTowardDirection(int newPos, int keyCode) {
        // target is only used when newPos is outside the visible range; otherwise nothing scrolls.
        int target = 0;
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (newPos < firstItem || newPos > lastItem) {
            int middlePos = (lastItem - firstItem) / 2;
            int maxItems = listData.getItemCount() - 1;
            if (keyCode == View.FOCUS_UP) {
                target = Math.max(newPos - middlePos, 0);
            } else if (keyCode == View.FOCUS_DOWN) {
                target = Math.min(newPos + middlePos, maxItems);
            } else {
                target = newPos;
            }
            mContentRecycler.scrollToPosition(target);
        }
    }

    // helper to show correct columns in the layout and apply the right widths
    @SuppressWarnings("SuspiciousNameCombination")
    private void applyColumnWidths() {
        // Runs only for the detail layout, or when the adapter has no layout manager yet.
        if (contentAdapter.getLayoutManager() != null
                && contentAdapter.getLayoutManager().getViewType() != 1002)
            return;

        nameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        dateParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        sizeParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        typeParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        // 0 is the preference default, so a positive value means a drag was saved for this
        // orientation. In that case name, date and size take the saved pixel widths, type fills
        // the rest by weight 1, and the method returns before nameFits is touched.
        int savedNameWidth = loadNameWidth();
        if (savedNameWidth > 0) {
            nameParams.width = savedNameWidth;
            dateParams.width = loadDateWidth();
            sizeParams.width = loadSizeWidth();
            name.setLayoutParams(nameParams);
            date.setLayoutParams(dateParams);
            size.setLayoutParams(sizeParams);
            type.setLayoutParams(typeParams);
            return;
        }
        // Otherwise the name column gets the screen width left after the other default columns and
        // the extra width. For example, 1280 - (200 + 120 + 120 + 40) = 800; with a default name
        // width of 900 the name does not fit, so the name keeps a fixed 900 pixels, the other
        // columns share the rest by weight, and nameFits becomes false.
        int width = DeviceUtils.getScreenInfo(getActivity()).size.x;
        int otherColumnsWidth = dateWidth + sizeWidth + typeWidth + StoragePaths.LIST_EXTRA_WIDTH;
        if ((width - otherColumnsWidth) < nameWidth) {
            name.setLayoutParams(fixedNameParams);
            date.setLayoutParams(wideDateParams);
            size.setLayoutParams(equalParams);
            type.setLayoutParams(equalParams);
            nameFits = false;
        } else {
            name.setLayoutParams(originalNameParams);
            date.setLayoutParams(originalDateParams);
            size.setLayoutParams(originalSizeParams);
            type.setLayoutParams(originalTypeParams);
            nameFits = true;
        }
    }

    //region 宽度适配---include:name date size
    public boolean isPortrait;
    /**
     * isPortrait picks one key of each pair below, and each load returns 0 when nothing is stored
     * under that key. Saves use the same choice, so a width saved in portrait is never read in
     * landscape.
     */
    private static final String SAVED_NAME_WIDTH_KEY_PORTRAIT = "SAVED:NAME:WIDTH:KEY:PORTRAIT";
    private static final String SAVED_NAME_WIDTH_KEY_LANDSPACE = "SAVED:NAME:WIDTH:KEY:LANDSPACE";
    private static final String SAVED_DATE_WIDTH_KEY_PORTRAIT = "SAVED:DATE:WIDTH:KEY:PORTRAIT";
    private static final String SAVED_DATE_WIDTH_KEY_LANDSPACE = "SAVED:DATE:WIDTH:KEY:LANDSPACE";
    private static final String SAVED_SIZE_WIDTH_KEY_PORTRAIT = "SAVED:SIZE:WIDTH:KEY:PORTRAIT";
    private static final String SAVED_SIZE_WIDTH_KEY_LANDSPACE = "SAVED:SIZE:WIDTH:KEY:LANDSPACE";

    private int loadNameWidth() {
        String key = isPortrait ? SAVED_NAME_WIDTH_KEY_PORTRAIT : SAVED_NAME_WIDTH_KEY_LANDSPACE;
        return PreferenceUtils.getInt(context, key, 0);
    }

    private void saveNameWidth(int newWidth) {
        String key = isPortrait ? SAVED_NAME_WIDTH_KEY_PORTRAIT : SAVED_NAME_WIDTH_KEY_LANDSPACE;
        PreferenceUtils.putInt(context, key, newWidth);
    }

    private int loadDateWidth() {
        String key = isPortrait ? SAVED_DATE_WIDTH_KEY_PORTRAIT : SAVED_DATE_WIDTH_KEY_LANDSPACE;
        return PreferenceUtils.getInt(context, key, 0);
    }

    private void saveDateWidth(int newWidth) {
        String key = isPortrait ? SAVED_DATE_WIDTH_KEY_PORTRAIT : SAVED_DATE_WIDTH_KEY_LANDSPACE;
        PreferenceUtils.putInt(context, key, newWidth);
    }

    private int loadSizeWidth() {
        String key = isPortrait ? SAVED_SIZE_WIDTH_KEY_PORTRAIT : SAVED_SIZE_WIDTH_KEY_LANDSPACE;
        return PreferenceUtils.getInt(context, key, 0);
    }

    private void saveSizeWidth(int newWidth) {
        String key = isPortrait ? SAVED_SIZE_WIDTH_KEY_PORTRAIT : SAVED_SIZE_WIDTH_KEY_LANDSPACE;
        PreferenceUtils.putInt(context, key, newWidth);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            onVisibilityChanged(isVisibleToUser, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onVisibilityChanged(false, false);
        }
    }

    /**
     * Its body is empty, so the calls from setUserVisibleHint, onResume and onPause change nothing
     * in this class.
     */
    public void onVisibilityChanged(boolean visible, boolean isFromUser) {
    }

    /**
     * Switches name, date and size from weights to their current measured pixel widths, so a drag
     * starts from what is on screen, and records the start x and orientation. Only the two columns
     * beside the pressed separator are snapshotted. resizeColumns adds the drag delta to these
     * snapshots, not to the live widths. nameParams and its siblings must already exist, which
     * applyColumnWidths ensures in the detail layout.
     */
    @Override
    public void onDragStart(float mDragStartX, float mDragStartY, int id) {
        this.dragStartX = mDragStartX;
        dragStartPortrait = isPortrait;

        // setup new layout params before start dragging
        nameParams.width = name.getMeasuredWidth();
        name.setLayoutParams(nameParams);
        dateParams.width = date.getMeasuredWidth();
        date.setLayoutParams(dateParams);
        sizeParams.width = size.getMeasuredWidth();
        size.setLayoutParams(sizeParams);

        // populate neighboring params
        switch (id) {
            case R.id.sep_name_date:
                dragNameWidth = name.getMeasuredWidth();
                dragDateWidth = date.getMeasuredWidth();
                break;
            case R.id.sep_date_size:
                dragSizeWidth = size.getMeasuredWidth();
                dragDateWidth = date.getMeasuredWidth();
                break;
            case R.id.sep_size_type:
                dragSizeWidth = size.getMeasuredWidth();
                dragTypeWidth = type.getMeasuredWidth();
                break;
            default:
                break;
        }
    }

    /**
     * Snapshots taken by onDragStart. Each move or end reads them together with the separator id
     * it receives.
     */
    float dragStartX;
    boolean dragStartPortrait;
    int dragNameWidth;
    int dragDateWidth;
    int dragSizeWidth;
    int dragTypeWidth;

    @Override
    public void onDragMove(float x, float y, int id) {
        // If the device rotates during the drag, isPortrait no longer matches the start value.
        // Moves and the final save are then ignored, so widths measured in one orientation are
        // never saved under the other's keys.
        if (dragStartPortrait == isPortrait)
            resizeColumns((int) (x - dragStartX), id, false);
    }

    @Override
    public void onDragEnd(float x, float y, int id) {
        if (dragStartPortrait == isPortrait)
            resizeColumns((int) (x - dragStartX), id, true);
    }

    /**
     * Moves width between the two columns beside the separator, keeping their sum as it was at
     * drag start. With name 300, date 200 and a drag of +50, name becomes 350 and date 150. For
     * the last separator only size changes, and type absorbs the difference through its weight. On
     * drag end all three widths are saved, because applyColumnWidths reads date and size only when
     * a name width is saved.
     */
    private void resizeColumns(int delta, int id, boolean save) {
        switch (id) {
            case R.id.sep_name_date:
                delta = clampColumnWidth(dragNameWidth, dragDateWidth, delta);
                nameParams.width = dragNameWidth + delta;
                dateParams.width = dragDateWidth - delta;
                name.setLayoutParams(nameParams);
                date.setLayoutParams(dateParams);
                break;
            case R.id.sep_date_size:
                delta = clampColumnWidth(dragDateWidth, dragSizeWidth, delta);
                dateParams.width = dragDateWidth + delta;
                sizeParams.width = dragSizeWidth - delta;
                date.setLayoutParams(dateParams);
                size.setLayoutParams(sizeParams);
                break;
            case R.id.sep_size_type:
                delta = clampColumnWidth(dragSizeWidth, dragTypeWidth, delta);
                sizeParams.width = dragSizeWidth + delta;
                size.setLayoutParams(sizeParams);
                break;
        }
        if (save) {
            saveNameWidth(nameParams.width);
            saveDateWidth(dateParams.width);
            saveSizeWidth(sizeParams.width);
        }
        // Rebinds every row on each move, not only at the end of the drag.
        contentAdapter.notifyDataSetChanged();
    }

    /**
     * Default widths from resources, set by setupColumnHeaders. nameFits records which layout the
     * fallback path of applyColumnWidths chose.
     */
    int dateWidth;
    int sizeWidth;
    int typeWidth;
    int nameWidth;
    boolean nameFits;

    /**
     * Limits delta so neither column ends below the smallest navigation width, checking col1
     * first. With a minimum of 100, col1 300 and col2 200: a delta of -250 would leave col1 at 50,
     * so it becomes -200 and col1 ends at 100. A delta of +150 would leave col2 at 50, so it
     * becomes 100 and col2 ends at 100.
     */
    private int clampColumnWidth(int col1, int col2, int delta) {
        int minSize = getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width);

        if (col1 + delta < minSize)
            delta = minSize - col1;
        else if (col2 - delta <= minSize)
            delta = col2 - minSize; // resize to edge
        return delta;
    }

    /**
     * When true, getNameWidth reports the smallest name width instead of the measured one.
     * smallestNameParams exists only after setupColumnHeaders has run.
     */
    public boolean smallestNameEnabled = false;

    public boolean isNameFit() {
        return nameFits;
    }

    public int getNameWidth() {
        return smallestNameEnabled ? smallestNameParams.width : name.getMeasuredWidth();
    }

    /**
     * Hides the header first. refreshContent shows it again for the detail layout, but the album
     * path does not. A ProxyCategoryFolder, or a CategoryFolder whose category id is 1, gets the
     * album layout; every other folder uses its stored type. Focus moves to the list only outside
     * touch mode.
     */
    @Override
    public void requestContentFocus() {
        if (mNodeListTitle != null) {
            mNodeListTitle.setVisibility(View.GONE);
        }

        if (navigator.getCurrentFolder() instanceof ProxyCategoryFolder ||
                (navigator.getCurrentFolder() instanceof CategoryFolder
                        && navigator.getCurrentFolder().getCategoryId() == 1)) {
            switchToAlbumLayout();
        } else {
            refreshContent(navigator.getCurrentFolder());
        }
        if (!mContentRecycler.isInTouchMode()) {
            mContentRecycler.requestFocus();
        }
    }

    /**
     * Rebinds all rows, then scrolls to the selected position.
     */
    public void refreshList() {
        // refresh and scroll to the selected position
        contentAdapter.notifyDataSetChanged();
        mContentRecycler.scrollToPosition(listData.getSelectedPosition());
    }

    /**
     * Album items use albumItemMinWidth as their column width, so the span count is the screen
     * width divided by it. The crumb row's visibility stays as refreshContent last set it.
     */
    private void switchToAlbumLayout() {
        layoutManager.setViewType(1003);
        mContentRecycler.setColumnWidth(albumItemMinWidth);
        layoutManager.setSpanCount(DeviceUtils.getScreenInfo(context).size.x / albumItemMinWidth);
        loadPathCrumbs();
        contentAdapter.reload();
    }

    @Override
    public ViewPair getViewPairAt(float x, float y) {
        // Returns null once the view is unbound, because mContentRecycler is cleared then.
        return mContentRecycler == null ? null : mContentRecycler.findViewPairAt(x, y);
    }

    /**
     * Each file-change event refreshes the navigator on the main thread. An event whose refresh
     * flag is false also ends multi-select mode first.
     */
    private void subscribeRefreshEvents() {
        refreshSubscription = EventBus.getInstance().toObservable(FileChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FileChangedEvent>() {
                    @Override
                    public void call(FileChangedEvent event) {
                        onFileChanged(event);
                    }

                    public void onFileChanged(FileChangedEvent event) {
                        if (!event.refresh) {
                            selectionController.exitMultiSelectMode();
                        }
                        navigator.refresh(false);
                    }
                });
    }

    @Override
    protected void onContentUnloaded() {
    }

    //region 边框监听、处理

    @Override
    public boolean onDirectionKey(int keyCode) {
        // Moves the selection, or the cursor in multi-select mode, one cell in a grid of
        // getSpanCount columns. A move that leaves the row edge becomes -1. If isValidPosition
        // refuses the target, nothing changes and false is returned. An empty list also returns
        // false.
        boolean result = false;
        if (!listData.isEmpty()) {
            boolean isMultiSelectionStatus = selectionController.isMultiSelectMode();
            int column = layoutManager.getSpanCount();
            int currentPosition = isMultiSelectionStatus ? listData.getCursorPosition() : listData.getSelectedPosition();
            switch (keyCode) {
                case View.FOCUS_DOWN:
                    currentPosition = currentPosition + column;
                    break;
                case View.FOCUS_UP:
                    currentPosition = currentPosition - column;
                    break;
                case View.FOCUS_LEFT:
                    // With 4 columns at position 7: down gives 11, up gives 3 and left gives 6.
                    // Right is refused because 7 % 4 = 3 is the last column. At position 4, left
                    // is refused because 4 % 4 = 0. With a single column, left and right are
                    // always refused.
                    currentPosition = column == 1 || currentPosition % (column) == 0 ? -1 : currentPosition - 1;
                    break;
                case View.FOCUS_RIGHT:
                    currentPosition = column == 1 || currentPosition % (column) == column - 1 ? -1 : currentPosition + 1;
                    break;
                default:
                    currentPosition = -1;
                    break;
            }
            if (listData.isValidPosition(currentPosition)) {
                if (isMultiSelectionStatus) {
                    listData.setCursorPosition(currentPosition);
                } else {
                    listData.setSelectedPosition(currentPosition);
                }
                lastKeyCode = keyCode;
                // Passing the key lets the new position land half the visible span beyond the edge
                // it is moving toward.
                scrollTowardDirection(currentPosition, keyCode);
                contentAdapter.notifyDataSetChanged();
                result = true;
            } else
                result = false;
        }

        return result;
    }

    /**
     * Starts multi-select on the selected item and puts the cursor on it. Nothing happens when no
     * item is selected (position -1) or the item is a DrawableFileItem. Returns whether
     * multi-select was started.
     */
    @Override
    public boolean onEnterKey() {
        boolean result = false;
        if (listData.getSelectedPosition() != -1 && !(listData.getSelectedItem() instanceof DrawableFileItem)) {
            selectionController.enterMultiSelectMode();
            selectionController.notifySelectionChanged();
            listData.setSelectedPosition(listData.getSelectedPosition());
            listData.setCursorPosition(listData.getSelectedPosition());
            contentAdapter.notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    /**
     * In multi-select mode the key toggles the check at the cursor. Otherwise a DrawableFileItem
     * is sent as an ACTION_DELETE intent with a package: URI for its package name, which asks
     * Android to uninstall that app; any other item goes to fileOperator.delete. The key is always
     * reported as handled, even when nothing is selected.
     */
    @Override
    public boolean onDeleteKey() {
        if (selectionController.isMultiSelectMode()) {
            listData.toggleChecked(listData.getCursorPosition());
        } else {
            FileSystemObject item = listData.getSelectedItem();
            if (item != null && item instanceof DrawableFileItem) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + ((DrawableFileItem) item).packageName));
                startActivityForResult(intent, 1001);

            } else if (item != null) {
                fileOperator.delete(item);
            }
        }
        contentAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Consumes back only when a pending operation was cancelled; otherwise returns false.
     */
    @Override
    public boolean onBackKey() {
        boolean result = false;
        if (selectionController.hasPendingOperation()) {
            selectionController.cancelPendingOperation();
            result = true;
        }
        return result;
    }

    /**
     * Toggles multi-select. Outside multi-select and pick mode, it enters multi-select on the
     * selected item, or returns false when nothing is selected. In multi-select or pick mode, it
     * exits multi-select and returns true.
     */
    @Override
    public boolean onSpaceKey() {
        boolean result = true;
        if (!selectionController.isMultiSelectMode() && !selectionController.isPickMode()) {
            if (listData.getSelectedPosition() == -1)
                result = false;
            else {
                selectionController.enterMultiSelectMode();
                selectionController.notifySelectionChanged();
                listData.setSelectedPosition(listData.getSelectedPosition());
                listData.setCursorPosition(listData.getSelectedPosition());
                contentAdapter.notifyDataSetChanged();
            }
        } else {
            selectionController.exitMultiSelectMode();
        }
        return result;
    }

    // cursor position in multi-select mode, restored when focus comes back
    int lastFocusedPosition = 0;

    /**
     * Ignored in touch mode. Gaining focus restores the saved cursor in multi-select mode, or
     * selects and scrolls to the first item if nothing is selected. Losing focus saves and clears
     * the cursor, or clears the selection.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v != null && !v.isInTouchMode()) {
            if (hasFocus) {
                if (selectionController.isMultiSelectMode()) {
                    listData.setCursorPosition(lastFocusedPosition);
                } else {
                    if (listData.getSelectedPosition() == -1) {
                        listData.setSelectedPosition(0);
                        mContentRecycler.scrollToPosition(0);
                    }
                }

            } else {
                if (selectionController.isMultiSelectMode()) {
                    lastFocusedPosition = listData.getCursorPosition();
                    listData.clearCursor();
                } else {
                    listData.clearSelection();
                }
            }
            // redraw the items so the selection state is shown
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    contentAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Returning false leaves hover events to the view's own handling.
     */
    @Override
    public boolean onHover(View v, MotionEvent event) {
        return false;
    }

    /**
     * Events with action 1 pull focus to the list when the view exists and is not in touch mode.
     * Every other action is ignored.
     */
    public void subscribeFocusEvents() {
        focusSubscription = EventBus.getInstance().toObservable(FocusEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FocusEvent>() {
                    @Override
                    public void call(FocusEvent event) {
                        onFocusEvent(event);
                    }

                    public void onFocusEvent(FocusEvent event) {
                        switch (event.action) {
                            case 1:
                                if (mContentRecycler != null && !mContentRecycler.isInTouchMode())
                                    mContentRecycler.requestFocus();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }
    //endregion

    @Override
    public void onDestroyView() {
        // After unbind every bound field is null. The null checks in saveViewType,
        // setHeaderVisible, getViewPairAt and the focus-event handler test for exactly this.
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        unregisterReceivers();
    }

    /**
     * Maps the page's layout id to a stored type: the icon layout to 1000, the detail-list layout
     * to 1002 and anything else to 1001. It then saves the type for the current folder, as a
     * layout-mode event does.
     */
    @Override
    public void onPageChanged(int layoutType) {
        int type;
        switch (layoutType) {
            case R.id.phoenix_one_content_layout_type_icon:
                type = 1000;
                break;
            case R.id.phoenix_one_content_layout_type_detail_list:
                type = 1002;
                break;
            default:
                type = 1001;
                break;
        }
        saveViewType(type);
    }

    /**
     * Only stores the folder. It takes effect the next time crumbs are loaded.
     */
    @Override
    public void setCurrentFolder(FileSystemObject currentFolder) {

        this.currentFolder = currentFolder;
    }

    /**
     * PhoenixOneFragment shows this page for a folder that is loading or loaded: the list, the
     * crumbs and the layout follow the folder once the view exists.
     */
    @Override
    public void refreshIfNeeded() {
        // getView() is null before onCreateView and after onDestroyView, so a call in those
        // windows is skipped instead of touching unbound views.
        if (getView() != null) {
            requestContentFocus();
        }
    }

    /**
     * Coming back up, the folder the user came from is selected again.
     */
    @Override
    public void onPageSelected(int position) {
        // Positions outside the list, and calls while no view exists, are ignored.
        if (getView() != null && listData.isValidPosition(position)) {
            listData.setSelectedPosition(position);
            scrollToIndex(position);
            contentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * After this call, loadPathCrumbs passes null as the first argument of getCrumbs.
     */
    public void clearCurrentFolder() {
        currentFolder = null;
    }

    /**
     * The title's more menu listens to PhoenixOneFragment, the action-mode handler, which
     * registers itself there.
     */
    public void setTitleFragment(TitleFragment titleFragment) {
        this.titleFragment = titleFragment;
    }
}
