package com.melsavio.filemanager.callbacks;

import android.view.KeyEvent;
import android.view.View;

import java.util.List;

/**
 * Broad view contract covering lifecycle pairs (start/stop and onStart/onStop), item actions by
 * index, enable state and key input.
 */
public interface FileListView {
    void collapse();

    void expand();

    void show();

    void hide();

    boolean isMultiSelect();

    void openMenu();

    void closeMenu();

    void reload();

    boolean isActive();

    void start();

    void stop();

    void pause();

    void resume();

    void selectItem(int index);

    /**
     * Click callbacks pass an action code, an id, an index and the clicked View.
     */
    void onItemLongClicked(int action, boolean region, int id, int idx, View v);

    void onItemClicked(int action, int id, int idx, View v);

    /**
     * Range selection reports start, end and from values plus a list of Integer positions.
     */
    void onRangeSelected(int action, int start, int end, int from, List<Integer> to);

    void scrollToTop();

    void setVisible(boolean visible);

    void removeAt(int index);

    void moveTo(int index);

    void openAt(int index);

    boolean canOpen(int index);

    boolean canSelect(int index);

    boolean canDrag(int index);

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onRelease();

    void onRefresh();

    void onUpdate();

    void onReset();

    void onClose();

    int getCount();

    void onKeyEvent(KeyEvent event);

    void setEnabled(boolean enabled);
}
