/*
 * Builds a toolbar that switches among a home-page bar, a search bar, a second-page bar and a TV
 * home bar, depending on the page that the BrowserController navigator currently shows. The
 * constructor inflates the layout, binds views, hooks the search box and builds the menus.
 * refreshTitleBar then sets which bar shows. Clicks arrive through onClick and open menus, show or
 * dismiss search, go back or home, or cycle the layout mode. Text typed into the search box
 * reaches doSearch through onEditorAction and opens an IdentifiedFile in the navigator. Several
 * paths need setFragmentBase and setDroppyClickCallbackInterface to have been called first.
 */
package com.melsavio.phone.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.callbacks.TaskListener;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.IdentifiedFile;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.PopupMenuHelper;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.views.PEditText;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.bus.events.LayoutModeEvent;
import com.melsavio.phone.core.NetNeighborItem;
import com.melsavio.phone.core.PhoneHomePage;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.fragment.PhoneFragment;
import com.melsavio.phone.layout.LayoutModeManager;
import com.melsavio.phone.menu.ListMoreMenu;
import com.melsavio.phone.menu.SettingsMenu;
import com.melsavio.television.activity.TVAboutActivity;
import com.melsavio.television.home.TvHomePage;
import com.melsavio.television.model.TvSecondPage;
import com.f.a.a_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own focus, editor-action, task and PEditText listener. Only the focus and editor
 * callbacks are registered in the shown code.
 */
public class PhoneToolBar extends LinearLayout implements View.OnFocusChangeListener, TextView.OnEditorActionListener, TaskListener, PEditText.PEditTextListener {
    public static final String TAG = PhoneToolBar.class.getName();
    private Context context;
    /**
     * Menu model shown by the settings button and passed to PopupMenuHelper as both of its last
     * two arguments.
     */
    public SettingsMenu popupHelper;
    /**
     * Set only when the context is a PanelProvider. refreshTitleBar, updateViewModeIcon,
     * switchViewMode and goHome all dereference it without a check.
     */
    private BrowserController navigator;

    /**
     * Menu model for the second-page "more" button. It is built with the navigator, so it sees the
     * same panel.
     */
    public ListMoreMenu searchHelper;

    @BindView(R.id.phone_home_page_settings)
    LinearLayout mPhoneHomePageSettings;
    @BindView(R.id.phone_home_page_label)
    TextView mPhoneHomePageLabel;
    @BindView(R.id.phone_home_page_search)
    FrameLayout mPhoneHomePageSearch;
    @BindView(R.id.phone_home_page_titlebar)
    LinearLayout mPhoneHomePageTitlebar;
    @BindView(R.id.phone_second_page_backward)
    LinearLayout mPhoneSecondPageBackward;
    @BindView(R.id.phone_second_page_label)
    TextView mPhoneSecondPageLabel;
    @BindView(R.id.phone_second_page_backhome)
    ImageButton mPhoneSecondPageBackhome;
    @BindView(R.id.phone_second_page_more)
    ImageButton mPhoneSecondPageMore;
    @BindView(R.id.phone_second_page_titlebar)
    FrameLayout mPhoneSecondPageTitlebar;
    @BindView(R.id.phone_home_page_img_search2)
    ImageView mPhoneHomePageImgSearch2;
    @BindView(R.id.phone_home_page_text_search2)
    PEditText mPhoneHomePageTextSearch2;
    @BindView(R.id.phone_home_page_cancel_search)
    ImageView mPhoneHomePageCancelSearch;
    @BindView(R.id.phone_home_page_search_view)
    FrameLayout mPhoneHomePageSearchView;
    @BindView(R.id.waiting_tips)
    ProgressBar mWaitingTips;
    /**
     * Needed by the back button, which calls goBack on it.
     */
    private PhoneFragment fragmentBase;

    @BindView(R.id.tv_home_mode_switch)
    Button mTvHomeModeSwitch;
    @BindView(R.id.tv_home_infomation)
    ImageButton mTvHomeInfomation;
    @BindView(R.id.television_icon_title)
    LinearLayout mTelevisionIconTitle;
    @BindView(R.id.television_tool_bar)
    LinearLayout mTelevisionToolBar;
    @BindView(R.id.tv_content_divider)
    View mTvContentDivider;
    @BindView(R.id.phone_second_back)
    public ImageButton mPhoneSecondBack;
    @BindView(R.id.television_second_page_layout_switch)
    ImageButton mTelevisionSecondPageLayoutSwitch;

    /**
     * Parallel lists: viewModes.get(i) is a layout mode and viewModeIcons.get(i) is its icon.
     */
    private List<Integer> viewModes;
    private List<Integer> viewModeIcons;

    /**
     * Non-null only after setFragmentBase receives an ActionModeHandler; goHome uses it without a
     * check.
     */
    private ActionModeHandler searchFragment;

    /**
     * Only calls super. The layout, bound views, menus, navigator and view modes all stay unset,
     * and only the two-argument constructor builds them.
     */
    public PhoneToolBar(Context context) {
        super(context);
    }

    public PhoneToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        popupHelper = new SettingsMenu(this.context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates straight into this LinearLayout, which must happen before ButterKnife.bind can
        // find the ids.
        inflater.inflate(R.layout.phone_titlebar, this, true);
        ButterKnife.bind(this);

        // Runs after binding, because it uses the bound search box.
        bindSearchListeners();

        if (context instanceof PanelProvider) {
            navigator = ((PanelProvider) context).getSecondaryPanel();
        }
        // Runs after the navigator lookup, so the menu gets the panel, or null when the context is
        // not a PanelProvider.
        searchHelper = new ListMoreMenu(navigator, this.context);
        initViewModes();
    }

    // Layout modes and their icons, in the order the switch button cycles through them
    private void initViewModes() {
        viewModes = new ArrayList<>();
        viewModeIcons = new ArrayList<>();
        viewModes.add(4);
        viewModeIcons.add(R.drawable.icon_top_shuanghang);
        viewModes.add(3);
        viewModeIcons.add(R.drawable.icon_top_liebiao);
        viewModes.add(2);
        viewModeIcons.add(R.drawable.icon_top_tubiao);
        viewModes.add(1);
        viewModeIcons.add(R.drawable.icon_top_xiangqing);
    }

    private void bindSearchListeners() {
        mPhoneHomePageTextSearch2.setOnFocusChangeListener(this);
        mPhoneHomePageTextSearch2.setOnEditorActionListener(this);
    }

    /**
     * The null checks cover a toolbar built with the one-argument constructor, where no view is
     * bound.
     */
    public void showWaitingTips() {
        if (mWaitingTips != null)
            mWaitingTips.setVisibility(VISIBLE);
    }

    public void hideWaitingTips() {
        if (mWaitingTips != null)
            mWaitingTips.setVisibility(GONE);
    }

    /**
     * Picks a bar from the current page's type, checked in this order: PhoneHomePage, TvHomePage,
     * TvSecondPage, then any other object. Every branch except TvHomePage also hides the search
     * view, so this call doubles as closing search.
     */
    public void refreshTitleBar() {
        FileSystemObject current =  navigator.getCurrent();
        if (current instanceof PhoneHomePage) {
            mPhoneHomePageTitlebar.setVisibility(View.VISIBLE);
            mPhoneSecondPageTitlebar.setVisibility(View.GONE);
            mTelevisionToolBar.setVisibility(View.GONE);
            // Clears any previous query so that reopening search starts empty.
            mPhoneHomePageTextSearch2.setText("");
            mPhoneHomePageSearchView.setVisibility(View.GONE);
            mPhoneHomePageLabel.setText(R.string.phone_title_label_home_page);
        } else if (current instanceof TvHomePage) {
            mTelevisionToolBar.setVisibility(View.VISIBLE);
            mTvHomeModeSwitch.setTextColor(context.getResources().getColorStateList(R.color.tv_home_text_selector));
            mPhoneHomePageTitlebar.setVisibility(View.GONE);
            mPhoneSecondPageTitlebar.setVisibility(View.GONE);
        } else if (current instanceof TvSecondPage) {
            mPhoneSecondPageTitlebar.setVisibility(View.VISIBLE);
            mTelevisionSecondPageLayoutSwitch.setVisibility(View.GONE);
            mPhoneHomePageTitlebar.setVisibility(View.GONE);
            mTelevisionToolBar.setVisibility(View.GONE);
            mPhoneHomePageSearchView.setVisibility(View.GONE);
            mPhoneSecondPageBackhome.setVisibility(View.GONE);
            mPhoneSecondPageMore.setVisibility(View.GONE);
            mPhoneSecondPageLabel.setText(current.getName());
        } else {
            mPhoneSecondPageTitlebar.setVisibility(View.VISIBLE);
            mPhoneHomePageTitlebar.setVisibility(View.GONE);
            mTelevisionToolBar.setVisibility(View.GONE);
            mPhoneHomePageTextSearch2.setText("");
            mPhoneHomePageSearchView.setVisibility(View.GONE);
            // Restores the home and more buttons, which the TvSecondPage branch may have hidden
            // earlier.
            if (mPhoneSecondPageBackhome.getVisibility() == View.GONE) {
                mPhoneSecondPageBackhome.setVisibility(View.VISIBLE);
            }
            // The layout switch is shown only on TV devices and never for category folders or
            // network-neighbour items. On other devices its visibility is left unchanged.
            if (DeviceUtils.isTvDevice(getContext())) {
                if (navigator.getCurrent() instanceof ProxyCategoryFolder
                        || navigator.getCurrent() instanceof NetNeighborItem) {
                    mTelevisionSecondPageLayoutSwitch.setVisibility(View.GONE);
                } else {
                    updateViewModeIcon();
                    mTelevisionSecondPageLayoutSwitch.setVisibility(View.VISIBLE);
                }
            }
            if (mPhoneSecondPageMore.getVisibility() == View.GONE) {
                mPhoneSecondPageMore.setVisibility(View.VISIBLE);
            }
            // Search results are labelled with the search string rather than their own name.
            if (current instanceof IdentifiedFile) {
                mPhoneSecondPageLabel.setText(R.string.search);
            } else {
                mPhoneSecondPageLabel.setText(current.getName());
            }
        }
    }

    /**
     * Shows the icon paired with the stored mode for the current URL. For example, stored mode 3
     * is index 1, so icon_top_liebiao is shown. The stored mode has to be one of the four values
     * in viewModes.
     */
    public void updateViewModeIcon(){
        int mode = LayoutModeManager.getInstance(getContext()).getLayoutMode(navigator.getCurrent().getUrl());
        int position = viewModes.indexOf(mode);
        mTelevisionSecondPageLayoutSwitch.setImageResource(viewModeIcons.get(position));
    }

    /**
     * Any fragment can be set, but only an ActionModeHandler also becomes the more-menu listener
     * and the selection handler for goHome.
     */
    public void setFragmentBase(PhoneFragment f) {
        this.fragmentBase = f;
        if (f instanceof ActionModeHandler) {
            searchHelper.setListener((ActionModeHandler) f);
            searchFragment = (ActionModeHandler) f;
        }
    }

    /**
     * The top padding is either the phone_search_view_padding_top dimension or 0. Left, right and
     * bottom padding are kept as they are.
     */
    public void showSearchBar(boolean showStatusbarFill) {
        if (showStatusbarFill) {
            mPhoneHomePageSearchView.setPadding(mPhoneHomePageSearchView.getPaddingLeft(),
                    context.getResources().getDimensionPixelSize(R.dimen.phone_search_view_padding_top),
                    mPhoneHomePageSearchView.getPaddingRight(), mPhoneHomePageSearchView.getPaddingBottom());
        } else {
            mPhoneHomePageSearchView.setPadding(mPhoneHomePageSearchView.getPaddingLeft(),
                    0,
                    mPhoneHomePageSearchView.getPaddingRight(), mPhoneHomePageSearchView.getPaddingBottom());
        }
        mPhoneSecondPageTitlebar.setVisibility(View.GONE);
        mPhoneHomePageTitlebar.setVisibility(View.GONE);
        mPhoneHomePageSearchView.setVisibility(View.VISIBLE);
        // Taking focus fires onFocusChange, which opens the soft keyboard.
        mPhoneHomePageTextSearch2.requestFocus();
    }

    /**
     * Returns true when an open search bar was closed, so a caller can treat the event as handled,
     * and false otherwise.
     */
    public boolean dismissSearchBar() {
        if (mPhoneHomePageSearchView.getVisibility() == View.VISIBLE) {
            refreshTitleBar();
            return true;
        } else {
            return false;
        }
    }

    @OnClick({R.id.tv_home_mode_switch,
            R.id.tv_home_infomation,
            R.id.phone_home_page_settings,
            R.id.phone_home_page_search,
            R.id.phone_second_back,
            R.id.phone_second_page_backhome,
            R.id.television_second_page_layout_switch,
            R.id.phone_second_page_more,
            R.id.phone_home_page_cancel_search})
    public void onClick(View view) {
        // One handler serves all nine bound buttons, and the view id picks the action.
        switch (view.getId()) {
            case R.id.tv_home_mode_switch:  //电视主界面上部 模式切换按钮
                Analytics.logEvent("TVConmodel");
                ((MainActivity) this.context).fragmentSwitcher.switchMode(this.context, 1);
                break;
            case R.id.tv_home_infomation: //电视主界面上部 信息按钮
                Analytics.logEvent("TVAbout");
                view.getContext().startActivity(new Intent(view.getContext(), TVAboutActivity.class));
                break;
            case R.id.phone_home_page_settings: {
                int offset_X = 0;
                int offset_y = 0;

                int v_x = 0;
                int v_y = 0;
                if (view != null) {
                    // The popup is anchored below the button: y is the button's screen y plus its
                    // height plus this toolbar's top and bottom padding. For example, a 48-pixel
                    // button at (100, 50) with no padding gives (100, 98). The x offset stays 0.
                    offset_y += view.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();

                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    v_x = location[0];
                    v_y = location[1];
                } else {
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    v_x = location[0];
                    v_y = location[1];
                }

                v_x += offset_X;
                v_y += offset_y;
                PopupMenuHelper.show(context, view, v_x, v_y, popupHelper, popupHelper);
                break;
            }
            case R.id.phone_home_page_search: {
                showSearchBar(true);
                break;
            }
            case R.id.phone_second_back: {
                Analytics.logEvent("PhoneClickBack");
                // fragmentBase must have been set with setFragmentBase before the back button is
                // pressed.
                fragmentBase.goBack();
            }
            break;
            case R.id.phone_second_page_backhome:
                goHome();
                break;
            case R.id.television_second_page_layout_switch:
                switchViewMode();
                break;
            case R.id.phone_second_page_more: {
                // Lets the navigator update the menu's contents before it is shown.
                navigator.prepareMoreMenu();
                int offset_X = 0;
                int offset_y = 0;

                int v_x = 0;
                int v_y = 0;
                if (view != null) {
                    offset_y += view.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();

                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    v_x = location[0];
                    v_y = location[1];
                } else {
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    v_x = location[0];
                    v_y = location[1];
                }

                v_x += offset_X;
                v_y += offset_y;

                // Uses the callback set through setDroppyClickCallbackInterface and searchHelper,
                // instead of popupHelper for both.
                PopupMenuHelper.show(context, view, v_x, v_y, droppyCallback, searchHelper);

                break;
            }
            case R.id.phone_home_page_cancel_search: {
                dismissSearchBar();
                break;
            }
        }
    }

    /**
     * Advances to the next mode in viewModes and wraps from the last one to the first. For
     * example, mode 2 is at index 2 and moves to index 3, which is mode 1, and mode 1 at index 3
     * wraps to index 0, which is mode 4.
     */
    private void switchViewMode() {
        int mode = LayoutModeManager.getInstance(getContext()).getLayoutMode(navigator.getCurrent().getUrl());
        int position = viewModes.indexOf(mode);
        if (position == viewModes.size() - 1) {
            position = 0;
        } else {
            position++;
        }
        // The new mode goes out on the event bus, and the icon is updated here at once without
        // reading it back from LayoutModeManager.
        EventBus.getInstance().post(new LayoutModeEvent(viewModes.get(position)));
        mTelevisionSecondPageLayoutSwitch.setImageResource(viewModeIcons.get(position));
    }

    private void goHome() {
        Analytics.logEvent("PhoneClickHome");
        // Ends any active selection before navigating, so it does not carry over to the home page.
        if (searchFragment.hasSelection())
            searchFragment.finishAction();
        // Fragment switcher mode 3 uses returnHome and mode 4 uses returnHomeReplacing. In any
        // other mode only the selection is ended.
        if (((MainActivity) context).fragmentSwitcher.getMode() == 3) {
            navigator.returnHome(context, true);
        } else if (((MainActivity) context).fragmentSwitcher.getMode() == 4) {
            navigator.returnHomeReplacing(context, true);
        }
    }

    @Override
    public void onFocusChange(View view, final boolean hasFocus) {
        // Show or hide the soft keyboard shortly after the focus change
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasFocus) {
                    DeviceUtils.showSoftInput(view);
                } else {
                    DeviceUtils.hideSoftInput(view);
                }
            }
        }, 200);

    }

    /**
     * Returns without doing anything when the query is empty, there is no navigator, there is no
     * current page, or the page's showThumbnails is false. The keyboard is hidden only when a
     * search will be considered.
     */
    public void doSearch(String search) {
        Analytics.logEvent("PhoneClickSearch");
        if (TextUtils.isEmpty(search))
            return;
        if (navigator == null)
            return;
        final FileSystemObject cur = navigator.getCurrent();
        if (cur == null || !cur.showThumbnails) {
            return;
        }
        DeviceUtils.hideSoftInput(mPhoneHomePageTextSearch2);
        if (cur instanceof IdentifiedFile) {
            // Re-running the same query on a results page does nothing. A different query searches
            // the same base folder again.
            if (!search.equals(((IdentifiedFile) cur).getQuery())) {
                navigator.open(new IdentifiedFile(((IdentifiedFile) cur).getBaseFolder(), search), true);
            }
        } else if (cur instanceof PhoneHomePage) {
            // From the home page, the search covers the whole external storage root instead of the
            // page object.
            ProxyLocalFile root = new ProxyLocalFile(new File(StoragePaths.ExternalRoot));
            navigator.open(new IdentifiedFile(root, search), true);
        } else {
            navigator.open(new IdentifiedFile(cur, search), true);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The Done action and the Enter key both trim the text and search, and both return true.
        // Any other action with no key event returns false, leaving it to the system.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            final String search = view.getText().toString().trim();
            doSearch(search);
        } else if (event == null) {
            return false;
        } else {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER: {
                    final String search = view.getText().toString().trim();
                    doSearch(search);
                }
                return true;
                default:
                    return false;
            }
        }

        return true;
    }

    /**
     * The TaskListener callbacks do nothing here, and getPreTask always returns null.
     */
    @Override
    public void onTaskAdded(TaskHandle task) {

    }

    @Override
    public void onTaskRemoved(TaskHandle task) {

    }

    public TaskHandle getPreTask() {
        return null;
    }

    private a_2 droppyCallback;

    public void setDroppyClickCallbackInterface(a_2 callback) {
        droppyCallback = callback;
    }

}
