/*
 * Builds a file manager home page with four entry tiles above a 15-span grid of items filled by
 * HomeAdapter. Clicking a tile or a grid item hands a FileSystemObject first to the
 * BrowserController taken from the host in onAttach, then to the optional FileSelectListener. The
 * tile and grid focus listeners both write categoryMode and lastFocusedId, and rootFocusListener
 * reads them, so focus coming back to the page returns to whatever held it last. A media state
 * receiver lives from onCreateView to onDestroyView and asks for a reload through the registered
 * LoadListener.
 */
package com.melsavio.phoenix_one.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.focus.FocusCursorOptions;
import com.melsavio.focus.FocusHelper;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.browser.OptionMenuPresenter;
import com.melsavio.phone.core.NetNeighborItem;
import com.melsavio.phone.fragment.PhoneFragment;
import com.melsavio.phoenix_one.ContentPresenter;
import com.melsavio.phoenix_one.PhoenixOneCallbacks;
import com.melsavio.phoenix_one.adapter.FocusAwareAdapter;
import com.melsavio.phoenix_one.adapter.HomeAdapter;
import com.melsavio.phoenix_one.item.DirAreaFile;
import com.melsavio.phoenix_one.item.StorageHomeFile;
import com.melsavio.phoenix_one.receivers.ReceiverMediaStates;
import com.melsavio.phoenix_one.widget.CZBaseRecyclerView;
import com.melsavio.phoenix_one.widget.CZBaseRelativeLayout;
import com.melsavio.phoenix_one.widget.callback.FileSelectListener;
import com.melsavio.phoenix_one.widget.callback.FocusListener;
import com.melsavio.television.model.RecentFilesItem;

import java.util.List;

/**
 * 文件管理主页
 */

public class FileManagerHomeFragment extends Fragment
        implements OnClickListener, OnFocusChangeListener, PhoenixOneCallbacks.ContentView,
        PhoneFragment.FileHomeCallback, ReceiverMediaStates.MediaStateListener {

    /**
     * The four entry tiles share one layout. Their view ids are what lastFocusedId stores while
     * categoryMode is false.
     */
    private LinearLayout netNeighborEntry;

    private LinearLayout recyclerEntry;

    private LinearLayout storageCleanerEntry;

    private LinearLayout recentFilesEntry;

    /**
     * Created in initCategories, so it is null until onCreateView has run.
     */
    private CZBaseRecyclerView categoryContainer;

    /**
     * Set in onAttach only when the host implements PanelProvider. Every click path calls browse
     * on it before notifying fileOpenListener.
     */
    private BrowserController selectionManager;

    /**
     * Optional: dispatchFileOpen skips the call while it is null.
     */
    private FileSelectListener fileOpenListener;

    private HomeAdapter categoryAdapter;

    /**
     * True when focus was last on a grid item and false when it was on an entry tile. It decides
     * whether lastFocusedId is read as an adapter position or as a view id.
     */
    private boolean categoryMode = true;

    /**
     * -1 means nothing has been focused yet. Because categoryMode starts true, rootFocusListener
     * then begins at grid position 2.
     */
    private int lastFocusedId = -1;

    /**
     * Set through register; refreshIfNeeded does nothing until then.
     */
    private PhoenixOneCallbacks.LoadListener focusCallback;

    private OptionMenuPresenter pathNavigator;

    private FileOperationHelper fileHelper;

    /**
     * Created in onCreateView and unregistered in onDestroyView, so each created view registers it
     * exactly once.
     */
    private ReceiverMediaStates mediaReceiver;

    @Override
    public Activity getActivity2() {
        return super.getActivity();
    }

    public void setFileOpenListener(FileSelectListener l) {
        fileOpenListener = l;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The three panels are read only from a PanelProvider host; with any other host these
        // fields stay null.
        if (context instanceof PanelProvider) {
            fileHelper = ((PanelProvider) context).getPrimaryPanel();
            selectionManager = ((PanelProvider) context).getSecondaryPanel();
            pathNavigator = ((PanelProvider) context).getTabPanel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_file_manager_home, container, false);

        CZBaseRelativeLayout root = (CZBaseRelativeLayout) ret.findViewById(R.id.fragment_file_manager_home_layout);
        // When focus enters the page as a whole, this listener sends it back to the tile or grid
        // item focused last.
        root.setCustomFocusListener(rootFocusListener);

        initEntries(ret);

        initCategories(ret);
        categoryContainer.setCustomFocusListener(categoryFocusListener);

        // This fragment is passed as the ContentView. showFiles is where a loaded list enters
        // categoryAdapter.
        new ContentPresenter(this).refresh();
        // A storage that comes or goes changes the storage card and the links, so the page
        // reloads through refreshIfNeeded.
        mediaReceiver = new ReceiverMediaStates(this);
        mediaReceiver.register(getActivity());

        return ret;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so a recreated view does not leave an
        // earlier receiver registered.
        getActivity().unregisterReceiver(mediaReceiver);
    }

    @Override
    public void onStateChanged() {
        // A media change only asks for a reload, and nothing happens unless a LoadListener has
        // been registered.
        refreshIfNeeded();
    }

    private void initCategories(View ret) {
        categoryContainer = (CZBaseRecyclerView) ret.findViewById(R.id.file_home_dir_category_container);
        categoryAdapter = new HomeAdapter(getActivity());
        // 15 divides by both 3 and 5, so the lookup below can fit three medium items or five small
        // items in one row.
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 15);
        gm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize;
                // View types 0 and 4 fill a whole row. Types 1 and 2 take 5 of the 15 spans, so
                // three sit side by side. Type 3 takes 3 spans, so five fit in a row. Any other
                // type makes layout throw.
                switch (categoryAdapter.getItemViewType(position)) {
                    case 0:
                    case 4:
                        spanSize = 15;
                        break;
                    case 1:
                    case 2:
                        spanSize = 5;
                        break;
                    case 3:
                        spanSize = 3;
                        break;
                    default:
                        throw new IllegalArgumentException("invalid model type found");
                }
                return spanSize;
            }
        });
        categoryContainer.setAdapter(categoryAdapter);
        categoryContainer.setLayoutManager(gm);
        // Each bind attaches click and focus listeners through categoryBinder. Change animations
        // are then turned off, so an item change rebinds the existing holder instead of
        // cross-fading to a second view.
        categoryAdapter.setOnBindListener(categoryBinder);
        ((SimpleItemAnimator) categoryContainer.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void initEntries(View ret) {
        netNeighborEntry = (LinearLayout) ret.findViewById(R.id.net_neighbor);
        setupEntry(netNeighborEntry, R.drawable.file_home_net_neighbor_icon_selector, R.string.browse_net);

        recyclerEntry = (LinearLayout) ret.findViewById(R.id.recycler);
        setupEntry(recyclerEntry, R.drawable.file_home_recycler_icon_selector, R.string.recyclebin);

        storageCleanerEntry = (LinearLayout) ret.findViewById(R.id.storage_cleaner);
        setupEntry(storageCleanerEntry,
                R.drawable.file_home_storage_cleaner_icon_selector, R.string.storage_cleaner);

        recentFilesEntry = (LinearLayout) ret.findViewById(R.id.recent_files);
        setupEntry(recentFilesEntry,
                R.drawable.file_home_recent_files_icon_selector, R.string.phone_recent_file);
    }

    /**
     * Fills in the icon and title of the shared tile layout. The tile's clicks and focus changes
     * go to this fragment's onClick and onFocusChange, which tell the tiles apart by view id.
     */
    private void setupEntry(View entry, int iconId, int titleId) {
        ImageView icon = (ImageView) entry.findViewById(R.id.file_home_dir_icon);
        icon.setImageResource(iconId);
        TextView title = (TextView) entry.findViewById(R.id.file_home_dir_title);
        title.setText(titleId);
        entry.setOnFocusChangeListener(this);
        entry.setOnClickListener(this);
    }

    private final FocusListener rootFocusListener = new FocusListener() {
        @Override
        public boolean requestFocusFromRect(int where, Rect previouslyFocusedRect) {
            boolean ret = false;
            if (categoryMode) {
                if (categoryContainer != null) {
                    // Nothing has been focused yet, so the walk begins at position 2. For example,
                    // if position 2 is hidden and position 3 is visible and focusable, position 3
                    // gets focus and ret is true.
                    if (lastFocusedId == -1) {
                        lastFocusedId = 2;
                    }
                    int idx = lastFocusedId;
                    View child;
                    // Walks forward from the remembered index, skipping items that are hidden or
                    // have nothing focusable. The loop ends at the first child that qualifies or
                    // when findViewByPosition returns null, in which case ret stays false.
                    while ((child = categoryContainer.getLayoutManager().findViewByPosition(idx)) != null) {
                        if (child.getVisibility() == View.VISIBLE
                                && child.hasFocusable()) {
                            if (!child.isFocused()) {
                                child.requestFocus();
                            }

                            ret = true;
                            break;
                        }
                        idx++;
                    }
                }
            } else {
                // Here lastFocusedId holds a view id saved by onFocusChange. ret becomes true
                // whichever id is stored.
                switch (lastFocusedId) {
                    case R.id.net_neighbor:
                        if (netNeighborEntry != null) {
                            netNeighborEntry.requestFocus();
                        }
                        break;
                    case R.id.recycler:
                        if (recyclerEntry != null) {
                            recyclerEntry.requestFocus();
                        }
                        break;
                    case R.id.storage_cleaner:
                        if (storageCleanerEntry != null) {
                            storageCleanerEntry.requestFocus();
                        }
                        break;
                    case R.id.recent_files:
                        if (recentFilesEntry != null) {
                            recentFilesEntry.requestFocus();
                        }
                        break;
                }
                ret = true;
            }

            return ret;
        }

        @Override
        public View findNextFocus(View view, View view1, int direction) {
            return null;
        }
    };

    /**
     * Attached to the grid in onCreateView. Unlike rootFocusListener it restores nothing: it
     * returns false and null for every call.
     */
    private final FocusListener categoryFocusListener = new FocusListener() {
        @Override
        public boolean requestFocusFromRect(int where, Rect previouslyFocusedRect) {
            return false;
        }

        @Override
        public View findNextFocus(View view, View view1, int direction) {
            return null;
        }
    };

    private FocusAwareAdapter.OnBindListener categoryBinder = new FocusAwareAdapter.OnBindListener() {
        @Override
        public void onBind(RecyclerView.ViewHolder vh, final int position) {
            vh.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileSystemObject item = (FileSystemObject) v.getTag();
                    // The item is the one stored as the view's tag. DirAreaFile and
                    // StorageHomeFile items do nothing on click; every other item is browsed and
                    // then reported to fileOpenListener.
                    if (!(item instanceof DirAreaFile)
                            && !(item instanceof StorageHomeFile)) {
                        selectionManager.browse(item, true);
                        dispatchFileOpen(item);
                    }
                }
            });

            vh.itemView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only gaining focus changes the shared state. Losing focus leaves it pointing
                    // at this item, which is where rootFocusListener later restores focus.
                    if (hasFocus) {
                        categoryMode = true;
                        lastFocusedId = position;
                    }
                    FileSystemObject item = (FileSystemObject) v.getTag();
                    // The home type picks the focus cursor. Types 2 and 1 each use one fixed
                    // drawable over the whole item. Type 3 picks a drawable per category and clips
                    // it to the icon view. Any other home type gets no cursor.
                    if (item.getHomeType() == 2) {
                        FocusHelper.updateFocus(v, hasFocus, new FocusCursorOptions.Builder()
                                .setDrawable(v.getContext().getResources().getDrawable(R.drawable.file_home_dir_removable_focus),
                                        false)
                                .build());
                    } else if (item.getHomeType() == 1) {
                        FocusHelper.updateFocus(v, hasFocus, new FocusCursorOptions.Builder()
                                .setDrawable(v.getContext().getResources().getDrawable(R.drawable.file_home_dir_focus),
                                        false)
                                .build());
                    } else if (item.getHomeType() == 3) {
                        Drawable cursor;
                        // Category ids 1, 2, 3, 5 and 6 each have their own cursor; any other id,
                        // 4 included, throws.
                        switch (item.getCategoryId()) {
                            case 1:
                                cursor = v.getContext().getResources().getDrawable(R.drawable.file_home_photo_focus);
                                break;
                            case 2:
                                cursor = v.getContext().getResources().getDrawable(R.drawable.file_home_music_focus);
                                break;
                            case 3:
                                cursor = v.getContext().getResources().getDrawable(R.drawable.file_home_video_focus);
                                break;
                            case 5:
                                cursor = v.getContext().getResources().getDrawable(R.drawable.file_home_doc_focus);
                                break;
                            case 6:
                                cursor = v.getContext().getResources().getDrawable(R.drawable.file_home_apk_focus);
                                break;
                            default:
                                throw new RuntimeException("invalid category type : " + item.getCategoryId());
                        }
                        FocusHelper.updateFocus(v, hasFocus, new FocusCursorOptions.Builder()
                                .setClipView(v.findViewById(R.id.file_home_category_icon))
                                .setDrawable(cursor, false)
                                .build());
                    }
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        // The entry tiles build their own FileSystemObject and then follow the same path as grid
        // items: browse, then dispatchFileOpen.
        FileSystemObject item;
        switch (v.getId()) {
            case R.id.net_neighbor:
                item = new NetNeighborItem();
                selectionManager.browse(item, true);
                dispatchFileOpen(item);
                break;
            case R.id.recycler:
                // The recycle bin is opened as a plain path item built from
                // StoragePaths.RecycleDir.
                item = FileSystemObject.createFromPath(StoragePaths.RecycleDir);
                selectionManager.browse(item, true);
                dispatchFileOpen(item);
                break;
            case R.id.storage_cleaner:
                Toast.makeText(getContext(), "敬请期待", Toast.LENGTH_SHORT).show();
                break;
            case R.id.recent_files:
                item = new RecentFilesItem(getContext());
                selectionManager.browse(item, true);
                dispatchFileOpen(item);
                break;
        }
    }

    private void dispatchFileOpen(FileSystemObject fso) {
        if (fileOpenListener != null) {
            fileOpenListener.onItemSelected(fso);
        }
    }

    @Override
    public void register(PhoenixOneCallbacks.LoadListener listener) {
        focusCallback = listener;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showFiles(List<FileSystemObject> data) {
        // Replaces the grid's contents with the loaded list. Each item's view type must be 0 to 4,
        // or the span lookup throws during layout.
        categoryAdapter.setItems(data);
    }

    @Override
    public void refreshIfNeeded() {
        // Hands the reload to the registered LoadListener; without one, the request is dropped.
        if (focusCallback != null) {
            focusCallback.onLoadStart();
        }
    }

    @Override
    public void onPageSelected(int selected) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // All entry tiles share one cursor drawable. On gaining focus, the page switches to entry
        // mode and stores the tile's view id, which the switch in rootFocusListener matches.
        FocusHelper.updateFocus(v, hasFocus, new FocusCursorOptions.Builder()
                .setDrawable(getResources().getDrawable(R.drawable.file_home_horizontal_entry_focus), true)
                .build());

        if (hasFocus) {
            categoryMode = false;
            lastFocusedId = v.getId();
        }
    }
}
