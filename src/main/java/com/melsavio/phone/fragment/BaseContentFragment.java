package com.melsavio.phone.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.f.a.e_2;
import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.dragdrop.ViewPair;
import com.melsavio.filemanager.model.IdViewPair;
import com.melsavio.filemanager.model.NavEntry;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phoenix_one.widget.callback.FileSelectListener;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.browser.OptionMenuPresenter;
import com.melsavio.phone.views.PRecyclerView;
import com.melsavio.television.receivers.TVReceiverPackageChange;

/**
 * Base of the content panes of the phone/TV and Phoenix One modes: it takes the panels of the
 * host activity, the key and item events of its PRecyclerView, and the clicks of the popup menus
 * shown over it.
 */
public abstract class BaseContentFragment extends Fragment implements PRecyclerView.OnKeyEventListener,
        com.f.a.a_2, FileSelectListener {

    protected Activity context;
    protected BrowserController navigator;
    protected FileOperationHelper listData;
    protected OptionMenuPresenter fileOperator;
    protected TVReceiverPackageChange packageReceiver;
    protected SelectionController selectionController = new SelectionController();

    // The same panels under the names the phone content pane uses.
    protected Activity activity;
    protected BrowserController pathNavigator;
    protected FileOperationHelper selection;
    protected SelectionController focusHelper = selectionController;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.context = (Activity) context;
            activity = this.context;
        }
        if (context instanceof PanelProvider) {
            listData = ((PanelProvider) context).getPrimaryPanel();
            navigator = ((PanelProvider) context).getSecondaryPanel();
            fileOperator = ((PanelProvider) context).getTabPanel();
            selectionController.listData = listData;
            selection = listData;
            pathNavigator = navigator;
        }
    }

    /**
     * The mode fragment whose bars show the selection.
     */
    public void setCallback(ActionModeHandler callback) {
        selectionController.callback = callback;
    }

    /**
     * The folder a home page opened, the root of the crumbs.
     */
    public void setCurrentFolder(FileSystemObject folder) {
    }

    @Override
    public void onItemSelected(FileSystemObject file) {
        setCurrentFolder(file);
    }

    /**
     * A layout item of a menu was picked: grid_view, list_view, double_line_view or detail_view.
     */
    protected void onViewTypeSelected(int itemId) {
        onViewModeMenuItem(itemId);
    }

    protected void onViewModeMenuItem(int itemId) {
    }

    /**
     * The search item of the "more" menu was picked.
     */
    protected void onContentUnloaded() {
        hideToolBar();
    }

    protected void hideToolBar() {
    }

    public void scrollToIndex(int position) {
        scrollToPosition(position);
    }

    public void scrollToPosition(int position) {
    }

    /**
     * Redraws the list after the selection moved.
     */
    public void requestContentFocus() {
        updateSelection();
    }

    public void updateSelection() {
    }

    public IdViewPair getItemAt(float x, float y) {
        return null;
    }

    public ViewPair getViewPairAt(float x, float y) {
        return null;
    }

    @Override
    public boolean onDirectionKey(int direction) {
        return onKeyNavigate(direction);
    }

    @Override
    public boolean onEnterKey() {
        return onKeyEnter();
    }

    @Override
    public boolean onDeleteKey() {
        return onKeyDelete();
    }

    @Override
    public boolean onBackKey() {
        return onKeyCancel();
    }

    @Override
    public boolean onSpaceKey() {
        return onKeyBackspace();
    }

    public boolean onKeyNavigate(int direction) {
        return false;
    }

    public boolean onKeyEnter() {
        return false;
    }

    public boolean onKeyDelete() {
        return false;
    }

    public boolean onKeyCancel() {
        return false;
    }

    public boolean onKeyBackspace() {
        return false;
    }

    /**
     * A tap on a row: in edit mode it checks or unchecks the item, otherwise it opens it.
     */
    public void onItemClick(View view, int position) {
        if (listData == null || !listData.isValidPosition(position)) {
            return;
        }
        if (selectionController.hasSelection()) {
            listData.toggleChecked(position);
            listData.refresh();
        } else {
            listData.setSelectedPosition(position);
            listData.getFiles().get(position).onClick(view);
        }
    }

    /**
     * A long press checks the item and starts edit mode.
     */
    public boolean onItemLongClick(View view, int position) {
        if (listData == null || !listData.isValidPosition(position) || navigator == null || !navigator.isSelectable()) {
            return false;
        }
        if (!listData.isSelected(position)) {
            listData.toggleChecked(position);
        }
        if (!selectionController.hasSelection()) {
            selectionController.startAction();
        }
        listData.refresh();
        return true;
    }

    /**
     * Clicks of the "more" and status bar menus: layout items change the layout, search opens the
     * search field, every other item is an action of the option presenter.
     */
    @Override
    public void a(View view, e_2 item) {
        int id = item.c();
        if (id == R.id.grid_view || id == R.id.list_view || id == R.id.double_line_view || id == R.id.detail_view) {
            onViewTypeSelected(id);
        } else if (id == R.id.search) {
            onContentUnloaded();
        } else if (fileOperator != null) {
            fileOperator.onOptionSelected(new NavEntry(id, ""));
        }
    }

    /**
     * The selection state of a content pane: the mode fragment's bars (callback) and the
     * multi-select mode the keys start, in which a cursor moves over the list.
     */
    public static class SelectionController implements ActionModeHandler {
        ActionModeHandler callback;
        FileOperationHelper listData;
        private boolean multiSelect;

        public boolean isMultiSelectMode() {
            return multiSelect;
        }

        public boolean isSecondaryFocus() {
            return isMultiSelectMode();
        }

        public void clearFocus() {
            enterMultiSelectMode();
        }

        public void focusContent() {
            notifySelectionChanged();
        }

        public void resetFocus() {
            exitMultiSelectMode();
        }

        public boolean isFocusLocked() {
            return isPickMode();
        }

        public boolean isFocused() {
            return hasPendingOperation();
        }

        public void enterMultiSelectMode() {
            multiSelect = true;
        }

        /**
         * Shows the edit bar for the selection, once.
         */
        public void notifySelectionChanged() {
            if (callback != null && !callback.hasSelection()) {
                callback.startAction();
            }
        }

        /**
         * Drops the checks and the cursor; the focus stays on the item it was on.
         */
        public void exitMultiSelectMode() {
            multiSelect = false;
            int focus = listData == null ? -1 : listData.getSelectedPosition();
            if (listData != null) {
                listData.clearCursor();
            }
            if (callback != null && callback.hasSelection()) {
                callback.clearSelection();
            }
            if (listData != null) {
                listData.setSelectedPosition(focus);
            }
        }

        /**
         * True while the paste bar holds the focus on the list.
         */
        public boolean isPickMode() {
            return callback != null && callback.isAllSelected();
        }

        public boolean hasPendingOperation() {
            return multiSelect || (callback != null && callback.hasSelection());
        }

        public void cancelPendingOperation() {
            exitMultiSelectMode();
        }

        @Override
        public void startAction() {
            if (callback != null) {
                callback.startAction();
            }
        }

        @Override
        public void finishAction() {
            if (callback != null) {
                callback.finishAction();
            }
        }

        @Override
        public void clearSelection() {
            if (callback != null) {
                callback.clearSelection();
            }
        }

        @Override
        public boolean hasSelection() {
            return multiSelect || (callback != null && callback.hasSelection());
        }

        @Override
        public void selectAll() {
            if (callback != null) {
                callback.selectAll();
            }
        }

        @Override
        public void invertSelection() {
            if (callback != null) {
                callback.invertSelection();
            }
        }

        @Override
        public boolean isAllSelected() {
            return callback != null && callback.isAllSelected();
        }

        @Override
        public boolean canPaste() {
            return callback != null && callback.canPaste();
        }

        @Override
        public void paste() {
            if (callback != null) {
                callback.paste();
            }
        }

        @Override
        public void cut() {
            if (callback != null) {
                callback.cut();
            }
        }

        @Override
        public boolean isBusy() {
            return callback != null && callback.isBusy();
        }
    }
}
