/*
 * Base contract for fragments that show TransferTask items: set items, report emptiness, refresh.
 */
package com.melsavio.phone.fragment;

import com.melsavio.filemanager.model.TransferTask;

import java.util.List;

public abstract class BaseListFragment extends BaseFragment {

    public abstract void setItems(List<TransferTask> items);

    public abstract boolean isEmpty();

    public abstract void refresh();
}
