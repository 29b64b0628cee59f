/*
 * Returns four browser helpers: the primary panel as a FileOperationHelper, the secondary as a
 * BrowserController, the drawer as a ContextMenuHelper and the tab as an OptionMenuPresenter.
 */
package com.melsavio.filemanager.callbacks;

import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.browser.ContextMenuHelper;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.browser.OptionMenuPresenter;

public interface PanelProvider {

    FileOperationHelper getPrimaryPanel();

    BrowserController getSecondaryPanel();

    ContextMenuHelper getDrawerPanel();

    OptionMenuPresenter getTabPanel();
}
