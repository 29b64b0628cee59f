package com.melsavio.phone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.HomeFolder;
import com.melsavio.filemanager.model.Clipboard;
import com.melsavio.filemanager.model.NavEntry;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.browser.OptionMenuPresenter;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.bus.events.FocusEvent;
import com.melsavio.phone.core.PhoneHomePage;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.views.PhoneToolBar;

/**
 * The phone mode (3): the phone tool bar over the content list, which starts at the phone home
 * page, and two bottom bars for the selection: the edit bar (copy, move, recycle, rename, share)
 * and, once something is copied or cut, the paste bar. It is the ActionModeHandler of the option
 * presenter, which drives those bars.
 */
public class FragmentPhone extends PhoneFragment implements ActionModeHandler, View.OnClickListener {

    private static final int[] EDIT_BUTTONS = {R.id.copy, R.id.move, R.id.recycle, R.id.rename, R.id.share, R.id.exit};
    private static final int[] PASTE_BUTTONS = {R.id.paste, R.id.new_folder, R.id.exit1};

    protected PhoneToolBar toolBar;
    protected FragmentPhoneContent content;
    private View editBar;
    private View pasteBar;
    protected boolean editShown;
    protected boolean pasteShown;

    protected BrowserController browser;
    protected FileOperationHelper selection;
    protected OptionMenuPresenter presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PanelProvider) {
            selection = ((PanelProvider) context).getPrimaryPanel();
            browser = ((PanelProvider) context).getSecondaryPanel();
            presenter = ((PanelProvider) context).getTabPanel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phone;
    }

    @Override
    protected int getTitleId() {
        return R.string.phone_mode;
    }

    @Override
    protected void initViews(Bundle savedInstanceState, View view) {
        initViews(view, R.id.phone_toolbar, R.id.phone_edit_bar, R.id.phone_paste_bar, EDIT_BUTTONS, PASTE_BUTTONS,
                R.id.phone_content_container);
    }

    /**
     * The tool bar, the two bars with their buttons and the content list, under the ids of the
     * mode's layout.
     */
    protected void initViews(View view, int toolBarId, int editBarId, int pasteBarId, int[] editButtons,
                             int[] pasteButtons, int contentId) {
        toolBar = (PhoneToolBar) view.findViewById(toolBarId);
        toolBar.setFragmentBase(this);
        editBar = view.findViewById(editBarId);
        pasteBar = view.findViewById(pasteBarId);
        for (int id : editButtons) {
            view.findViewById(id).setOnClickListener(this);
        }
        for (int id : pasteButtons) {
            view.findViewById(id).setOnClickListener(this);
        }
        content = FragmentPhoneContent.newInstance();
        content.setCallback(this);
        content.setToolBar(toolBar);
        getChildFragmentManager().beginTransaction().add(contentId, content).commit();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                openStartNode();
            }
        });
    }

    /**
     * A file handed to the activity opens first; else the folder of the previous mode, else the
     * home page.
     */
    private void openStartNode() {
        if (browser == null) {
            return;
        }
        String filePath = getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).getFilePath() : null;
        if (filePath != null) {
            browser.navigateTo(FileSystemObject.createFromPath(filePath), true);
        } else if (pendingNode != null) {
            browser.navigateTo(pendingNode, true);
        } else {
            browser.returnHomeReplacing(getActivity(), true);
        }
        pendingNode = null;
    }

    /**
     * Shown again by the tab bar: opens the folder the other mode was in.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pendingNode != null && browser != null) {
            browser.navigateTo(pendingNode, true);
            pendingNode = null;
        }
    }

    /**
     * The classical roots become their phone pages.
     */
    @Override
    public void setPendingNode(FileSystemObject node) {
        if (node instanceof HomeFolder && !(node instanceof PhoneHomePage)) {
            node = new PhoneHomePage();
        } else if (node != null && node.getClass() == CategoryFolder.class && node.getCategoryId() == 1) {
            node = new ProxyCategoryFolder();
        }
        super.setPendingNode(node);
    }

    @Override
    public void onNodeChanged(FileSystemObject node) {
        if (toolBar == null) {
            return;
        }
        toolBar.refreshTitleBar();
        toolBar.hideWaitingTips();
        if (content != null && content.getView() != null) {
            content.requestContentFocus();
        }
    }

    @Override
    public void showProgress(int textRes) {
        if (toolBar != null) {
            toolBar.showWaitingTips();
        }
    }

    @Override
    public void hideProgress() {
        if (toolBar != null) {
            toolBar.hideWaitingTips();
        }
    }

    /**
     * Arrow keys that reach the fragment move the focus into the list.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            EventBus.getInstance().post(new FocusEvent(1));
        }
        return false;
    }

    /**
     * Back closes the search field, then the edit bar, then goes to the previous folder, then
     * home; false at the home page, where the activity asks to exit. The paste bar stays, so the
     * clipboard can be pasted in the folder back goes to.
     */
    @Override
    public boolean handleBack() {
        if (toolBar != null && toolBar.dismissSearchBar()) {
            return true;
        }
        if (presenter != null && presenter.dismissOpenMenu()) {
            return true;
        }
        if (browser == null) {
            return false;
        }
        if (browser.goBack()) {
            return true;
        }
        if (!(browser.getCurrentNode() instanceof PhoneHomePage)) {
            browser.returnHomeReplacing(getActivity(), true);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            presenter.onOptionSelected(new NavEntry(v.getId(), ""));
        }
    }

    private void showBars() {
        if (editBar != null) {
            editBar.setVisibility(editShown ? View.VISIBLE : View.GONE);
            pasteBar.setVisibility(pasteShown ? View.VISIBLE : View.GONE);
        }
        if (selection != null) {
            selection.refresh();
        }
    }

    @Override
    public void startAction() {
        editShown = true;
        pasteShown = false;
        showBars();
    }

    @Override
    public void finishAction() {
        editShown = false;
        if (selection != null) {
            selection.clearSelection();
        }
        showBars();
    }

    @Override
    public void clearSelection() {
        editShown = false;
        if (selection != null) {
            selection.resetPage();
        }
        showBars();
    }

    @Override
    public boolean hasSelection() {
        return editShown;
    }

    /**
     * Shows the paste bar, after a copy or cut.
     */
    @Override
    public void selectAll() {
        pasteShown = true;
        showBars();
    }

    /**
     * Hides the paste bar, once the paste started.
     */
    @Override
    public void invertSelection() {
        pasteShown = false;
        showBars();
    }

    @Override
    public boolean isAllSelected() {
        return pasteShown;
    }

    @Override
    public boolean canPaste() {
        return pasteShown && !Clipboard.isEmpty();
    }

    /**
     * Leaves edit mode and lists the folder again.
     */
    @Override
    public void paste() {
        editShown = false;
        pasteShown = false;
        if (selection != null) {
            selection.clearSelection();
        }
        showBars();
        if (browser != null) {
            browser.reload(false);
        }
    }

    @Override
    public void cut() {
        editShown = false;
        pasteShown = false;
        showBars();
    }

    @Override
    public boolean isBusy() {
        return editShown;
    }
}
