/*
 * Builds the classical browser's toolbar from tool_bar_view and turns its clicks into calls on
 * three collaborators. The ViewModeListener handles back, the path input, the collection, the more
 * and settings menus, and searches. The DirectoryView supplies the current folder and going up.
 * The host fragment handles forward and receives the view drop-down's operations. The toolbar
 * keeps no navigation state of its own: the back, forward and collection-star states are pulled
 * from the listener by updateHistoryButtons and updateLayout, which must be called again after
 * each navigation to stay current. View modes are stored per screen kind in preferences under the
 * mode's enum name.
 */
package com.melsavio.filemanager.views;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.menu.OptionMenu;
import com.melsavio.filemanager.misc.PopupMenuHelper;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.misc.SortPrefs;
import com.melsavio.filemanager.model.NavEntry;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.popup.DropDownList;
import com.melsavio.phone.menu.SettingsMenu;

/**
 * The classical browser's toolbar: back, forward and up, the path input, the search box, the
 * collection star, the view drop-down (list, grid, simple list, sort), the more menu of the
 * page and the settings menu.
 */
public class ToolBarView extends LinearLayout implements View.OnClickListener {

    /**
     * The constant names are what setViewMode stores and getViewMode reads back with valueOf, so
     * renaming one makes its saved choice fall back to the default.
     */
    public enum ViewMode {
        LIST, GRID, SIMPLE_LIST
    }

    /**
     * What the toolbar asks of its browser.
     */
    public interface ViewModeListener {
        void showListView(boolean keepSelection, boolean persist);

        void showGridView(boolean keepSelection, boolean persist);

        void showSimpleListView(boolean keepSelection, boolean persist);

        boolean goBack();

        void goFirst();

        boolean canGoBack();

        boolean canGoForward();

        void onSearchQuery(String query);

        void showMoreMenu();

        void onMenuKey();

        void onToolbarMenu();

        void addCollection();

        boolean isInCollection();

        void refreshSmb();

        void shareSelected();

        void notifyDataChanged();

        void startRubberBand();

        void stopRubberBand();

        void showPathInput(String path);

        void addToCollection();

        void switchToGridView(boolean keepSelection, boolean persist);

        void switchToDetailView(boolean keepSelection, boolean persist);

        void switchToSimpleListView(boolean keepSelection, boolean persist);
    }

    /**
     * Forward navigation and the view drop-down's operations go to this fragment rather than to
     * the listeners.
     */
    private final ClassicalFragment host;
    private ViewModeListener toolBarListener;
    /**
     * Must be set before the up or path button is clicked, because onClick uses it there without a
     * null check.
     */
    private DirectoryView nodeListener;
    private final View backButton, forwardButton, upButton, moreButton, settingsButton, viewButton;
    private final ImageView collectionButton, sortState;
    private final EditText searchBox;
    private final DropDownList viewMenu;
    private final SettingsMenu settingsMenu;

    public ToolBarView(Context context, ClassicalFragment host) {
        super(context);
        this.host = host;
        LayoutInflater.from(context).inflate(R.layout.tool_bar_view, this, true);
        backButton = findViewById(R.id.tool_back);
        forwardButton = findViewById(R.id.tool_forward);
        upButton = findViewById(R.id.tool_up);
        moreButton = findViewById(R.id.tool_more);
        settingsButton = findViewById(R.id.tool_settings);
        viewButton = findViewById(R.id.tool_view);
        collectionButton = (ImageView) findViewById(R.id.tool_collection);
        sortState = (ImageView) findViewById(R.id.tool_sort_state);
        searchBox = (EditText) findViewById(R.id.tool_search);
        // The path view is looked up only to attach the listener. The root layout must contain
        // every one of these ids, because each is used without a null check.
        for (View v : new View[]{backButton, forwardButton, upButton, moreButton, settingsButton, viewButton,
                collectionButton, findViewById(R.id.tool_path)}) {
            v.setOnClickListener(this);
        }
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's search or done action, or on Enter key-down from a
                // hardware keyboard. Enter key-up returns false and is left to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (toolBarListener != null) {
                        // The query is trimmed, so "  txt " is searched as "txt".
                        toolBarListener.onSearchQuery(searchBox.getText().toString().trim());
                    }
                    // Returning true consumes the action even when no listener is set.
                    return true;
                }
                return false;
            }
        });
        // The view menu's entries are operations of the page on show.
        viewMenu = new DropDownList((Activity) context, new OptionMenu.OptionMenuListener() {
            @Override
            public void onOperation(NavEntry op) {
                if (ToolBarView.this.host.getCurrentFragment() != null) {
                    ToolBarView.this.host.getCurrentFragment().onOperation(op);
                }
            }
        }, getResources().getDimensionPixelSize(R.dimen.view_type_drop_down_list_width));
        settingsMenu = new SettingsMenu(context);
    }

    public void setToolBarListener(ViewModeListener listener) {
        this.toolBarListener = listener;
    }

    public void setNodeListener(DirectoryView listener) {
        this.nodeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Every button, including up and forward, is ignored until setToolBarListener has been
        // called.
        if (toolBarListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tool_back) {
            toolBarListener.goBack();
        } else if (id == R.id.tool_forward) {
            host.goForward();
        } else if (id == R.id.tool_up) {
            nodeListener.goUp();
        } else if (id == R.id.tool_path) {
            FileSystemObject current = nodeListener.getCurrentNode();
            // An empty string is passed when no folder is current, so the listener never receives
            // null.
            toolBarListener.showPathInput(current == null ? "" : current.getPath());
        } else if (id == R.id.tool_collection) {
            toolBarListener.addCollection();
            // Called right after adding, so the star reflects the new collection state at once.
            updateLayout();
        } else if (id == R.id.tool_view) {
            // The drop-down is anchored to the view button and filled from view_mode_menu each
            // time it opens.
            viewMenu.show(v, R.menu.view_mode_menu);
        } else if (id == R.id.tool_more) {
            toolBarListener.showMoreMenu();
        } else if (id == R.id.tool_settings) {
            toolBarListener.onToolbarMenu();
        }
    }

    public View getMoreImageView() {
        return moreButton;
    }

    /**
     * Shows the settings menu; after the hidden-files switch the folder is read again.
     */
    public void openMenu() {
        // The popup's position is the settings button's left edge on screen and, vertically, its
        // bottom edge: the top plus the button's height.
        int[] location = new int[2];
        settingsButton.getLocationOnScreen(location);
        PopupMenuHelper.show(getContext(), settingsButton, location[0], location[1] + settingsButton.getHeight(),
                new com.f.a.a_2() {
                    @Override
                    public void a(View view, com.f.a.e_2 item) {
                        settingsMenu.a(view, item);
                        if (item.c() == R.id.settings_show_hidden_file && nodeListener != null
                                && nodeListener.getCurrentNode() != null) {
                            nodeListener.navigateTo(nodeListener.getCurrentNode());
                        }
                    }
                }, settingsMenu);
    }

    public boolean isMoreMenuShowing() {
        return viewMenu.isShowing();
    }

    /**
     * Takes raw screen coordinates, as in MotionEvent.getRawX and getRawY, not coordinates local
     * to the toolbar.
     */
    public boolean isInMoreMenu(int rawX, int rawY) {
        return viewMenu.contains(rawX, rawY);
    }

    public void dismissMoreMenu() {
        viewMenu.hide();
    }

    /**
     * While a file operation runs the search box takes no queries.
     */
    public void setActive(boolean active) {
        searchBox.setEnabled(active);
    }

    public void setUpfolderEnable(boolean enable) {
        // Only the up button is affected; the enabled flag is never changed from inside the
        // toolbar.
        upButton.setEnabled(enable);
    }

    public void updateHistoryButtons() {
        if (toolBarListener != null) {
            // Both buttons keep their state when no listener is set yet.
            backButton.setEnabled(toolBarListener.canGoBack());
            forwardButton.setEnabled(toolBarListener.canGoForward());
        }
    }

    /**
     * The view mode last chosen for a kind of screen; categories default to the grid, the rest
     * to the list.
     */
    public ViewMode getViewMode(String showType) {
        // The screen kind itself is the preference key, so each kind remembers its own mode.
        String saved = PreferenceUtils.getString(getContext(), showType, null);
        if (saved != null) {
            try {
                // For example, a saved "GRID" returns GRID for any screen kind, while a saved
                // "TILES" throws here and falls through to the default.
                return ViewMode.valueOf(saved);
            } catch (IllegalArgumentException e) {
                // an unknown name falls back to the default
            }
        }
        // With nothing usable saved, "VIEW:SHOW:TYPE:CATEGORY" gives GRID and every other key
        // gives LIST.
        return "VIEW:SHOW:TYPE:CATEGORY".equals(showType) ? ViewMode.GRID : ViewMode.LIST;
    }

    public void setViewMode(ViewMode mode, String showType) {
        // The mode is persisted before the icon changes, and getViewMode reads this same string
        // back.
        PreferenceUtils.putString(getContext(), showType, mode.name());
        ((ImageView) viewButton).setImageResource(mode == ViewMode.GRID ? R.drawable.icon_top_tubiao
                : mode == ViewMode.SIMPLE_LIST ? R.drawable.icon_top_liebiao : R.drawable.icon_top_xiangqing);
    }

    public void setSortState(SortPrefs.SortColumn column, SortPrefs.SortOrder order) {
        // Only DESCENDING shows the down arrow; ascending and null both show the up arrow.
        sortState.setImageResource(order == SortPrefs.SortOrder.DESCENDING ? R.drawable.down : R.drawable.up);
        // A null column clears the content description.
        sortState.setContentDescription(column == null ? null : column.toString());
    }

    public void resetLayout() {
        // The view drop-down is closed before relayout, so it does not stay anchored to a moved
        // button.
        dismissMoreMenu();
        requestLayout();
    }

    /**
     * Brings the history buttons and the collection star up to date.
     */
    public void updateLayout() {
        updateHistoryButtons();
        // With no current folder the star keeps whatever state it had before.
        if (toolBarListener != null && nodeListener != null && nodeListener.getCurrentNode() != null) {
            collectionButton.setActivated(toolBarListener.isInCollection());
        }
    }
}
