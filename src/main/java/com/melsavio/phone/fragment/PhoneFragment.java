package com.melsavio.phone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.PendingHolder;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.core.PhoneHomePage;

/**
 * Base of every UI mode fragment that FragmentSwitcher shows. It inflates getLayoutId(), hands
 * the view to initViews, and answers the activity's navigation and key calls.
 */
public abstract class PhoneFragment extends Fragment {

    /**
     * The folder to open when the fragment is shown, handed on from the previous mode.
     */
    public FileSystemObject pendingNode;

    public PendingHolder pendingHolder = new PendingHolder();

    /**
     * Pages of a mode fragment that want to hear when they are shown.
     */
    public interface FileHomeCallback {
        void refreshIfNeeded();

        void onPageSelected(int position);
    }

    protected int getLayoutId() {
        return getLayoutRes();
    }

    protected int getLayoutRes() {
        return 0;
    }

    protected abstract void initViews(Bundle savedInstanceState, View view);

    public int getTitleRes() {
        return getTitleId();
    }

    protected int getTitleId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(savedInstanceState, view);
        return view;
    }

    /**
     * The navigator of the host activity, or null while detached.
     */
    protected BrowserController getBrowser() {
        return getActivity() instanceof PanelProvider ? ((PanelProvider) getActivity()).getSecondaryPanel() : null;
    }

    public FileSystemObject getCurrentNode() {
        BrowserController browser = getBrowser();
        return browser == null || browser.getCurrentNode() == null ? pendingNode : browser.getCurrentNode();
    }

    /**
     * The root the home button opens in this mode.
     */
    public FileSystemObject getHomeNode() {
        return new PhoneHomePage();
    }

    public FileSystemObject getCurrentDir() {
        return getCurrentNode();
    }

    public FileSystemObject getCurrentFolder() {
        return getCurrentNode();
    }

    public void setCurrentFolder(FileSystemObject folder) {
        setPendingNode(folder);
    }

    public void setPendingNode(FileSystemObject node) {
        pendingNode = node;
    }

    public void setCurrentFile(FileSystemObject file) {
        setPendingNode(file);
    }

    public void showFile(FileSystemObject file) {
        BrowserController browser = getBrowser();
        if (browser != null && file != null) {
            browser.navigateTo(file, true);
        }
    }

    /**
     * Called by the activity after the navigator loaded a folder.
     */
    public void onDirectoryLoaded(FileSystemObject folder) {
        onNodeChanged(folder);
    }

    public void onNodeChanged(FileSystemObject node) {
    }

    public void showProgress(int textRes) {
    }

    public void hideProgress() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Returns true when the fragment handled back itself; false lets the activity exit.
     */
    public boolean goBack() {
        return handleBack();
    }

    public boolean handleBack() {
        return false;
    }

    public int getPanelType() {
        return 0;
    }

    public void onPageSelected(int identifier) {
    }

    public void onPageDeselected() {
    }

    public void onPageUnused(FileSystemObject node) {
    }

    public boolean isBarShown() {
        return false;
    }
}
