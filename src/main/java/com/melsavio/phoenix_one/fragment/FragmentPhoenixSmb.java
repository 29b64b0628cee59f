/*
 * Shows a recycler list with a block of recent SMB shortcuts, each block under its own label,
 * followed by the primary panel's file list. It handles row buttons: navigate, delete one recent
 * entry, clear all, scan and add. onAttach takes the three panels from the host, onCreate
 * subscribes to SmbItemEvent on the bus, and onCreateView binds the view, loads the items and
 * builds the adapter. refresh therefore needs onCreateView to have run. The items list is shared.
 * loadItems rebuilds it, the delayed bus handler searches it for a row to focus, and the editing
 * toggles flip its labels.
 */
package com.melsavio.phoenix_one.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ServerShortcut;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.browser.OptionMenuPresenter;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.cache.SmbRecentManager;
import com.melsavio.phone.core.ProxyLabel;
import com.melsavio.phone.fragment.PhoneFragment;
import com.melsavio.phoenix_one.adapter.FocusAwareAdapter;
import com.melsavio.phoenix_one.adapter.SmbAdapter;
import com.melsavio.phoenix_one.adapter.holder.SmbDeleteItemAltHolder;
import com.melsavio.phoenix_one.adapter.holder.SmbItemHolder;
import com.melsavio.phoenix_one.event.SmbItemEvent;
import com.melsavio.phoenix_one.item.SmbRootFile;
import com.melsavio.phoenix_one.widget.CZBaseRecyclerView;
import com.melsavio.phoenix_one.widget.callback.FocusListener;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FragmentPhoenixSmb extends Fragment implements View.OnClickListener, FocusAwareAdapter.OnBindListener, PhoneFragment.FileHomeCallback {

    private Context context;
    /**
     * The primary panel. It supplies the file list and the loaded flag, and it is passed to the
     * adapter.
     */
    private FileOperationHelper config;
    /**
     * The secondary panel. Clicks use it for navigation and scanning.
     */
    private BrowserController browser;
    /**
     * Comes from the tab panel. The add button uses it to open the Wi-Fi dialog, and that call is
     * skipped when it is null.
     */
    private OptionMenuPresenter addHandler;
    private SmbAdapter adapter;
    @BindView(R.id.smb_container)
    CZBaseRecyclerView mSmbContainer;
    private LinearLayoutManager layoutManager;
    protected Unbinder unbinder;
    /**
     * Replaced by a new list on each loadItems call. The bus handler uses indexes into it as
     * adapter positions.
     */
    private List<FileSystemObject> items;
    private Subscription subscription;
    private ActionModeHandler callback;
    /**
     * Given to the recycler in setupRecycler. It refuses rect focus requests and offers no next
     * view.
     */
    private FocusListener focusListener = new FocusListener() {
        @Override
        public boolean requestFocusFromRect(int direction, Rect previouslyFocusedRect) {
            return false;
        }

        @Override
        public View findNextFocus(View focused, View defaultFocusView, int direction) {
            return null;
        }
    };

    /**
     * The panels are read only when the host implements PanelProvider. loadItems, refreshIfNeeded
     * and most click cases use config and browser without null checks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof PanelProvider) {
            config = ((PanelProvider) context).getPrimaryPanel();
            browser = ((PanelProvider) context).getSecondaryPanel();
            addHandler = ((PanelProvider) context).getTabPanel();
        }
    }

    /**
     * Must be called before onCreateView, because setupRecycler passes this handler to the adapter
     * at that point.
     */
    public void setCallback(ActionModeHandler callback) {
        this.callback = callback;
    }

    public FragmentPhoenixSmb() {
    }

    /**
     * The fragment gets an empty arguments bundle.
     */
    public static FragmentPhoenixSmb newInstance() {
        Bundle args = new Bundle();
        FragmentPhoenixSmb fragment = new FragmentPhoenixSmb();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refreshIfNeeded() {
        // The list is rebuilt only once config reports it is loaded. While it loads, the rows on
        // screen are kept.
        if (config.isLoaded()) {
            refresh();
        }
    }

    /**
     * adapter is created in onCreateView, so calling this earlier throws. The adapter receives the
     * freshly built list.
     */
    public void refresh() {
        loadItems();
        adapter.setItems(items);
    }

    /**
     * Example: with 2 recent entries and 3 files the list is [label 1, r1, r2, SmbRootFile, label
     * 2, f1, f2, f3], 8 rows. With no recents, the first label and the root row are both left out.
     * With neither source, the list is empty.
     */
    private void loadItems() {
        items = new ArrayList<>();
        List<FileSystemObject> recent = SmbRecentManager.getInstance(context).getRecent();
        if (recent != null && !recent.isEmpty()) {
            // label type 1 heads the recent list
            items.add(new ProxyLabel(1));
            items.addAll(recent);
            // The root entry is added only after a non-empty recent block.
            items.add(new SmbRootFile());
        }
        List<FileSystemObject> fileList = config.getFileList();
        if (fileList != null && !fileList.isEmpty()) {
            //添加标题
            items.add(new ProxyLabel(2));
            items.addAll(fileList);
        }
    }


    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription lives from onCreate to onDestroy, longer than the view, so events can
        // arrive while no view exists.
        subscribeEvents();
    }

    /**
     * observeOn moves delivery to the main thread. That also makes the Handler below attach to the
     * main looper.
     */
    private void subscribeEvents() {
        subscription = EventBus.getInstance()
                .observe(SmbItemEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        onItemEvent((SmbItemEvent) o);
                    }

                    public void onItemEvent(final SmbItemEvent event) {
                        // The lookup runs 200 ms after the event, against the items and the view
                        // as they are at that moment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DateFileItem item = event.item;
                                int position = -1;
                                // Only ServerShortcut rows are compared, by path, and the first
                                // match wins. If there is no match, position stays -1.
                                for (int i = 0; i < items.size(); i++) {
                                    FileSystemObject dateFileItem = items.get(i);
                                    if (dateFileItem instanceof ServerShortcut) {
                                        if (dateFileItem.getPath().equals(item.getPath())) {
                                            position = i;
                                            break;
                                        }
                                    }
                                }

                                // The field is null after onDestroyView unbinds, so a task posted
                                // before that moment stops here.
                                if (mSmbContainer == null) {
                                    return;
                                }
                                // If the row is not laid out, no holder is found and focus stays
                                // where it is.
                                RecyclerView.ViewHolder holder = mSmbContainer.findViewHolderForAdapterPosition(position);
                                if (holder != null && holder.itemView != null) {
                                    holder.itemView.requestFocus();
                                }
                            }
                        }, 200L);
                    }

                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phoenix_one_smb_layout, container, false);
        // Binding must come before setupRecycler, which uses mSmbContainer.
        unbinder = ButterKnife.bind(this, view);
        loadItems();
        setupRecycler();
        return view;
    }

    private void setupRecycler() {
        adapter = new SmbAdapter(context, callback, config, browser);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mSmbContainer.setLayoutManager(layoutManager);
        mSmbContainer.setAdapter(adapter);
        // A hook of CZBaseRecyclerView that takes the no-op focus listener above.
        mSmbContainer.setCustomFocusListener(focusListener);
        adapter.notifyDataSetChanged();
        // With this listener set, each bound row gets its child click listeners through onBind.
        adapter.setOnBindListener(this);
    }

    /**
     * Marks every label of type 2 as selected and redraws only those rows. It does nothing before
     * the adapter exists or while the list is empty.
     */
    public void enableEditing() {
        if (adapter != null) {
            if (items != null) {
                if (!items.isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        FileSystemObject fileSystemObject = items.get(i);
                        if (fileSystemObject instanceof ProxyLabel
                                && ((ProxyLabel) fileSystemObject).type == 2) {
                            ((ProxyLabel) fileSystemObject).setSelected(true);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reverses enableEditing: the same labels are unselected and only their rows are redrawn.
     */
    public void disableEditing() {
        if (adapter != null) {
            if (items != null) {
                if (!items.isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        FileSystemObject fileSystemObject = items.get(i);
                        if (fileSystemObject instanceof ProxyLabel
                                && ((ProxyLabel) fileSystemObject).type == 2) {
                            ((ProxyLabel) fileSystemObject).setSelected(false);
                            adapter.notifyItemChanged(i);

                        }
                    }
                }
            }
        }
    }

    /**
     * Unbinding nulls mSmbContainer, and the delayed focus task checks for that.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Ends bus delivery for this fragment. A focus task that was already posted can still run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Copies the row's tag item onto its clickable children, so onClick can read it through
     * v.getTag(). Holders of other types get no listeners.
     */
    @Override
    public void onBind(RecyclerView.ViewHolder holder, int position) {
        FileSystemObject item = (FileSystemObject) holder.itemView.getTag();
        if (holder instanceof SmbDeleteItemAltHolder) {
            ((SmbDeleteItemAltHolder) holder).rootTitleLayout.setTag(item);
            ((SmbDeleteItemAltHolder) holder).rootTitleLayout.setOnClickListener(this);
            ((SmbDeleteItemAltHolder) holder).deleteView.setTag(item);
            ((SmbDeleteItemAltHolder) holder).deleteView.setOnClickListener(this);

        } else if (holder instanceof SmbItemHolder) {
            ((SmbItemHolder) holder).scanRightNowLayout.setTag(item);
            ((SmbItemHolder) holder).scanRightNowLayout.setOnClickListener(this);
            ((SmbItemHolder) holder).addNewView.setTag(item);
            ((SmbItemHolder) holder).addNewView.setOnClickListener(this);
            ((SmbItemHolder) holder).deleteAllIcon.setTag(item);
            ((SmbItemHolder) holder).deleteAllIcon.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        FileSystemObject item = (FileSystemObject) v.getTag();
        switch (v.getId()) {
            case R.id.phoenix_one_smb_root_title:
                // A shortcut is resolved from its path on the io scheduler, and navigation happens
                // on the main thread. The error action is empty, so a failed lookup or cast ends
                // quietly without navigating.
                if (item instanceof ServerShortcut){
                    Observable.just(item)
                            .observeOn(Schedulers.io())
                            .map(new Func1<FileSystemObject, DateFileItem>() {
                                @Override
                                public DateFileItem call(FileSystemObject s) {
                                    // A result that is not a DateFileItem throws
                                    // ClassCastException here and goes to the error action.
                                    return (DateFileItem) FileSystemObject.createFromPath(s.getPath());
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object o) {
                                    navigate((DateFileItem) o);
                                }

                                void navigate(DateFileItem item) {
                                    browser.navigateTo(item, true);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                }
                            });
                }else {
                    // Any other item is handed to the browser directly on the click thread.
                    browser.navigateTo(item, true);
                }
                break;

            case R.id.phoenix_one_smb_delete:
                // The cast assumes that delete buttons only ever carry DateFileItem tags. The list
                // reloads without the removed entry.
                SmbRecentManager.getInstance(getContext()).removeRecent((DateFileItem)item);
                refresh();
                break;
            case R.id.phoenix_one_smb_item_scan_right_now:
                browser.scanRightNow(true);
                break;
            case R.id.phoenix_one_smb_item_add_new:
                if (addHandler != null) {
                    addHandler.showWifiDialog();
                }
                break;
            case R.id.phoenix_one_smb_delete_all:
                // Once the recents are empty, loadItems skips label 1, the recent rows and the
                // root row, so only the file block is left.
                SmbRecentManager.getInstance(getContext()).clear();
                refresh();
                break;
        }
    }


}
