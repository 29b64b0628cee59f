/*
 * Shows and hides three button bars (edit, option and recycle) for a file browser, and turns taps
 * on their buttons into calls on shared collaborators. onAttach takes three panels from the host
 * when it is a PanelProvider and builds the overflow menu from two of them. onCreateView inflates
 * the layout, caches the buttons and makes this fragment the click listener for all of them.
 * onClick first reports each tapped id to eventBus, then either opens the overflow menu or posts a
 * FocusEvent on the global EventBus. The editShown and optionShown flags record which bars callers
 * have shown; they are never read back from the views.
 */
package com.melsavio.phoenix_one.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.callbacks.FileHolder;
import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.misc.PopupMenuHelper;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.model.NavEntry;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.browser.OptionMenuPresenter;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.bus.events.FocusEvent;
import com.melsavio.phone.menu.StatusBarMenu;
import com.f.a.a_2;

public class StatusBarFragment extends Fragment implements View.OnClickListener {


    /**
     * Assigned in onAttach from the host PanelProvider; left unset when the host is not one.
     */
    protected FileOperationHelper actionHandler;
    protected FileHolder navigator;
    protected OptionMenuPresenter eventBus;

    /**
     * Handed to PopupMenuHelper.show on every popup; it stays null until setPopupListener is
     * called.
     */
    private a_2 popupListener;
    private ActionModeHandler listener;

    private StatusBarMenu popupMenu;

    private Context context;

    private LinearLayout editButtonContainer;
    private LinearLayout menuPaste;
    private LinearLayout menuCancel;
    private LinearLayout menuCopy;
    private LinearLayout menuMove;
    private LinearLayout menuRecycle;
    private LinearLayout menuRename;
    private LinearLayout menuCompress;

    private LinearLayout optionButtonContainer;
    private LinearLayout menuNewFolder;
    private LinearLayout optionMenuCancel;

    private LinearLayout recycleButtonContainer;
    private LinearLayout cleanRecycle;
    private LinearLayout menuRecover;
    private LinearLayout menuDelete;
    private LinearLayout moveButton;

    /**
     * Set to true by the show methods and to false by the hide methods and reset, so they match
     * only changes made through this class.
     */
    private boolean editShown = false;
    private boolean optionShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.phoenix_one_status_bar,
                container, false);

        optionButtonContainer = (LinearLayout) view.findViewById(R.id.phoenix_one_option_button_container);
        menuPaste = (LinearLayout) view.findViewById(R.id.phoenix_one_menu_paste);
        menuNewFolder = (LinearLayout) view.findViewById(R.id.phoenix_one_menu_new_folder);
        optionMenuCancel = (LinearLayout) view.findViewById(R.id.phoenix_one_option_menu_cancel);

        editButtonContainer = (LinearLayout) view.findViewById(R.id.phoenix_one_edit_button_container);
        menuCancel = (LinearLayout) view.findViewById(R.id.phoenix_one_menu_cancel);
        menuCopy = (LinearLayout) view.findViewById(R.id.phoenix_one_menu_copy);
        menuMove = (LinearLayout) view.findViewById(R.id.phoenix_one_menu_move);
        menuRecycle = (LinearLayout) view.findViewById(R.id.phoenix_one_menu_recycle);
        menuRename = (LinearLayout) view.findViewById(R.id.phoenix_one_menu_rename);
        menuCompress = (LinearLayout) view.findViewById(R.id.phoenix_one_menu_compress);

        recycleButtonContainer = (LinearLayout) view.findViewById(R.id.phoenix_one_recycle_button_container);
        cleanRecycle = (LinearLayout) view.findViewById(R.id.phoenix_one_clean_recycle);
        menuRecover = (LinearLayout) view.findViewById(R.id.phoenix_one_recover);
        menuDelete = (LinearLayout) view.findViewById(R.id.phoenix_one_delete);
        moveButton = (LinearLayout) view.findViewById(R.id.phoenix_one_move);

        // Every button shares this fragment as its listener, so onClick must tell them apart by
        // view id.
        menuPaste.setOnClickListener(this);
        menuNewFolder.setOnClickListener(this);
        optionMenuCancel.setOnClickListener(this);
        menuCancel.setOnClickListener(this);
        menuCopy.setOnClickListener(this);
        menuMove.setOnClickListener(this);
        menuRecycle.setOnClickListener(this);
        menuRename.setOnClickListener(this);
        menuCompress.setOnClickListener(this);
        cleanRecycle.setOnClickListener(this);
        menuRecover.setOnClickListener(this);
        menuDelete.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        view.findViewById(R.id.more).setOnClickListener(this);

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if ((context instanceof PanelProvider)) {
            this.actionHandler = ((PanelProvider) context).getPrimaryPanel();
            this.navigator = ((PanelProvider) context).getSecondaryPanel();
            this.eventBus = ((PanelProvider) context).getTabPanel();
        }

        // Built on every attach with whatever navigator and actionHandler hold at that moment.
        popupMenu = new StatusBarMenu(this.context, navigator, actionHandler);

    }

    /**
     * Anchors the overflow menu at the anchor view's top-left screen position; an anchor at screen
     * (200, 700) gives x = 200 and y = 700, and a null anchor gives 0, 0.
     */
    void showPopupMenu(View anchor) {
        int x = 0, y = 0;
        int[] location = new int[2];
        if (anchor != null) {
            anchor.getLocationOnScreen(location);
            x += location[0];
            y += location[1];
        }
        PopupMenuHelper.show(context, anchor, x, y,
                popupListener, popupMenu);
    }

    public void setListener(ActionModeHandler l) {
        listener = l;
    }

    /**
     * Hides all three bars and also clears and refreshes the selection in actionHandler, which
     * hideBars does not do.
     */
    public void reset() {
        editButtonContainer.setVisibility(View.GONE);
        recycleButtonContainer.setVisibility(View.GONE);
        optionButtonContainer.setVisibility(View.GONE);
        actionHandler.clearSelection();
        actionHandler.refresh();
        editShown = false;
        optionShown = false;
    }

    /**
     * Changes only the bars and flags, leaving the current selection as it is.
     */
    public void hideBars() {
        editButtonContainer.setVisibility(View.GONE);
        recycleButtonContainer.setVisibility(View.GONE);
        optionButtonContainer.setVisibility(View.GONE);
        editShown = false;
        optionShown = false;
    }

    public void setPopupListener(a_2 listener) {
        this.popupListener = listener;
    }

    /**
     * Chooses the recycle bar when the navigator's current path equals StoragePaths.RecycleDir,
     * and the edit bar otherwise; editShown becomes true in both cases.
     */
    public void showEditBar() {
        if (navigator.getFile().getPath().equals(StoragePaths.RecycleDir))
            recycleButtonContainer.setVisibility(View.VISIBLE);
        else
            editButtonContainer.setVisibility(View.VISIBLE);
        editShown = true;
    }

    /**
     * Repeats the path test at the time of the call, so the bar hidden is the one that matches the
     * directory now, not the one that was shown.
     */
    public void hideEditBar() {
        if (navigator.getFile().getPath().equals(StoragePaths.RecycleDir))
            recycleButtonContainer.setVisibility(View.GONE);
        else
            editButtonContainer.setVisibility(View.GONE);
        editShown = false;
    }

    /**
     * Same selection reset as reset, without touching the bars or flags.
     */
    public void clearSelection() {
        actionHandler.clearSelection();
        actionHandler.refresh();
    }


    public void showOptionBar() {
        optionButtonContainer.setVisibility(View.VISIBLE);
        optionShown = true;
    }

    public void hideOptionBar() {
        optionButtonContainer.setVisibility(View.GONE);
        optionShown = false;
    }

    public boolean isEditShown() {
        return editShown;
    }

    public boolean isOptionShown() {
        return optionShown;
    }

    /**
     * The ids listed below move focus after the tap by posting FocusEvent(1); any id not listed,
     * such as the recycle button, is only reported to eventBus.
     */
    @Override
    public void onClick(View v) {
        // Runs before the switch, so eventBus learns of every tap, including the overflow button.
        eventBus.onOptionSelected(new NavEntry(v.getId(), 0));
        switch (v.getId()) {
            case R.id.more:
                showPopupMenu(v);
                break;
            case R.id.phoenix_one_menu_copy:
            case R.id.phoenix_one_menu_paste:
            case R.id.phoenix_one_menu_move:
            case R.id.phoenix_one_move:
            case R.id.phoenix_one_menu_rename:
            case R.id.phoenix_one_option_menu_cancel:
            case R.id.phoenix_one_menu_compress:
            case R.id.phoenix_one_menu_new_folder:
            case R.id.phoenix_one_recover:
            case R.id.phoenix_one_menu_cancel:
            case R.id.phoenix_one_clean_recycle:
            case R.id.phoenix_one_delete:
                EventBus.getInstance().post(new FocusEvent(1));
                break;
            default:
                break;
        }
    }
}
