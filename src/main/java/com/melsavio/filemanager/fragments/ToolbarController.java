/*
 * Drives the status bar under the browser: a text, a spinner, a task progress bar, and the option
 * and paste button rows that onCreateView finds. Loading keys from any caller are kept in a set,
 * and the spinner shows while the set is not empty. The task callbacks reset byte counters when a
 * task starts and turn them into a percent for the progress bar. Spinner, progress and error
 * updates are posted to the main looper so tasks can call them from other threads. Button clicks
 * become operations for the current option listener, except the more button, which opens a file
 * menu for the browser's current page.
 */
package com.melsavio.filemanager.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.menu.OptionMenu;
import com.melsavio.filemanager.menus.FileMenuProvider;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PopupMenuHelper;
import com.melsavio.filemanager.model.NavEntry;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.tasks.TaskListener;

import java.util.HashSet;
import java.util.Set;

/**
 * The status bar under the classical browser. It shows a summary or status text, a spinner
 * while anything loads, the progress of a file being fetched, and in select, copy or move mode
 * the buttons of that mode, whose operations go to the page on show.
 */
public class ToolbarController extends Fragment implements View.OnClickListener, TaskListener, TaskCallback,
        ToolbarHost {
    /**
     * These are the ids of the buttons in the option and paste rows. Each button gets this
     * fragment as its click listener, and a click passes its id to the option listener.
     */
    private static final int[] OPTION_IDS = {R.id.choose1, R.id.copy, R.id.move, R.id.delete, R.id.rename,
            R.id.share, R.id.exit1, R.id.paste, R.id.exit2, R.id.exit3};

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keys that are loading now. Because this is a set, adding the same key twice counts once, and
     * a single removal clears it.
     */
    private final Set<Object> loading = new HashSet<>();
    private OptionMenu.OptionMenuListener optionListener;
    private ClassicalFragment browser;
    private TextView statusText;
    private ProgressBar loadingView;
    private ProgressBar taskProgress;
    private View optionBar;
    private View pasteBar;
    /**
     * The text is kept here so a status set before the view exists is shown once onCreateView
     * runs.
     */
    private String status = "";

    /**
     * Task state read back through the TaskListener and TaskCallback methods. onTaskStart resets
     * keepRunning, cancelled and both byte counters before each task.
     */
    private boolean keepRunning = true;
    private boolean cancelled;
    private long totalBytes;
    private long doneBytes;

    public ToolbarController() {
    }

    /**
     * Operations go to this page until another one is set.
     */
    public ToolbarController(BaseFileFragment defaultPage) {
        this.optionListener = defaultPage;
    }

    public void setListener(ClassicalFragment browser) {
        this.browser = browser;
    }

    public void setOptionMenuListener(OptionMenu.OptionMenuListener listener) {
        this.optionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_bar, container, false);
        statusText = (TextView) view.findViewById(R.id.status_text);
        loadingView = (ProgressBar) view.findViewById(R.id.status_loading);
        taskProgress = (ProgressBar) view.findViewById(R.id.task_progress);
        optionBar = view.findViewById(R.id.option_bar);
        pasteBar = view.findViewById(R.id.paste_bar);
        for (int id : OPTION_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.status_more).setOnClickListener(this);
        // Applies the status text stored before the view existed, and the spinner state for keys
        // added earlier.
        statusText.setText(status);
        updateLoading();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.status_more) {
            if (browser != null && browser.getCurrentFragment() != null) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The popup opens at the button's left edge, just below it: its screen y plus its
                // height.
                PopupMenuHelper.show(getActivity(), v, location[0], location[1] + v.getHeight(),
                        browser.getCurrentFragment(), new FileMenuProvider(getActivity(), browser));
            }
        } else if (optionListener != null) {
            // The operation carries the clicked button's id; the second value is 0 for every
            // button.
            optionListener.onOperation(new NavEntry(v.getId(), 0));
        }
    }

    // ------------------------------------------------------------------ status

    public void setStatusText(String text) {
        // Null becomes an empty text, so the stored status is never null.
        status = text == null ? "" : text;
        if (statusText != null) {
            statusText.setText(status);
        }
    }

    @Override
    public void setSummary(String summary) {
        setStatusText(summary);
    }

    /**
     * Home shows the storage summary set before; the buttons of any mode go away.
     */
    public void showHomeStatus() {
        showBars(false, false);
    }

    public void showFileShareStatus() {
        showBars(false, false);
    }

    @Override
    public void setSingleSelection(boolean single) {
        // Rename is enabled only when exactly one node is selected. Before the view exists this
        // call has no effect.
        if (getView() != null) {
            getView().findViewById(R.id.rename).setEnabled(single);
        }
    }

    // ------------------------------------------------------------------ modes

    private void showBars(boolean options, boolean paste) {
        // Both rows are set together in onCreateView, so one check covers both. Before that, mode
        // changes are ignored.
        if (optionBar != null) {
            optionBar.setVisibility(options ? View.VISIBLE : View.GONE);
            pasteBar.setVisibility(paste ? View.VISIBLE : View.GONE);
        }
    }

    public void enterSelectMode(boolean show) {
        // Select mode shows the option row only when show is true; the paste row stays hidden
        // either way.
        showBars(show, false);
    }

    public void exitSelectMode() {
        showBars(false, false);
    }

    public void enterCopyMode() {
        // Copy and move share the paste row and differ only in which cancel button is visible:
        // exit2 for copy, exit3 for move.
        showBars(false, true);
        showCancel(R.id.exit2, R.id.exit3);
    }

    private void showCancel(int shown, int hidden) {
        if (getView() != null) {
            getView().findViewById(shown).setVisibility(View.VISIBLE);
            getView().findViewById(hidden).setVisibility(View.GONE);
        }
    }

    public void exitCopyMode() {
        showBars(false, false);
    }

    public void enterMoveMode() {
        showBars(false, true);
        showCancel(R.id.exit3, R.id.exit2);
    }

    public void exitMoveMode() {
        showBars(false, false);
    }

    // ------------------------------------------------------------------ loading

    /**
     * The spinner shows while any key is loading.
     */
    public void addLoading(Object key) {
        loading.add(key);
        updateLoading();
    }

    public void removeLoading(Object key) {
        loading.remove(key);
        updateLoading();
    }

    @Override
    public void addLoading(TaskHandle task) {
        addLoading((Object) task);
    }

    @Override
    public void removeLoading(TaskHandle task) {
        removeLoading((Object) task);
    }

    public boolean isLoading(Object key) {
        return loading.contains(key);
    }

    private void updateLoading() {
        // Posted to the main looper because the set may change on a task thread. The set is read
        // when the post runs, so several quick changes settle on its latest state.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(loading.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    // ------------------------------------------------------------------ task progress

    private void showProgress(final boolean visible, final int percent) {
        // Visibility and percent are applied together on the main thread, in the order they were
        // posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (taskProgress != null) {
                    taskProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
                    taskProgress.setProgress(percent);
                }
            }
        });
    }

    @Override
    public void onTaskStart() {
        // The counters are cleared so bytes from an earlier task do not count toward this one.
        cancelled = false;
        keepRunning = true;
        totalBytes = 0;
        doneBytes = 0;
        showProgress(true, 0);
    }

    @Override
    public void onCancel() {
        showProgress(false, 0);
    }

    @Override
    public void onError2(final Exception err) {
        // The bar hides first. The alert is posted to the main thread and shows only if the
        // fragment is still attached to an activity.
        showProgress(false, 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    LogUtils.showAlert(getActivity(), err);
                }
            }
        });
    }

    @Override
    public boolean isKeepRunning() {
        return keepRunning;
    }

    @Override
    public void setKeepRunning(boolean keepRunning) {
        this.keepRunning = keepRunning;
    }

    @Override
    public void addTotal(long bytes) {
        // Totals add up, so a task can announce its size in several parts before or while it
        // copies.
        totalBytes += bytes;
    }

    @Override
    public void addBytes(long bytes) {
        doneBytes += bytes;
        // No percent is shown until some total is known, which also avoids dividing by zero. For
        // example, 500 of 2000 bytes gives 500 * 100 / 2000 = 25.
        if (totalBytes > 0) {
            setPercent((int) (doneBytes * 100 / totalBytes));
        }
    }

    @Override
    public void setTaskProgress(int progress) {
        setPercent(progress);
    }

    @Override
    public void setPercent(int percent) {
        showProgress(true, percent);
    }

    @Override
    public boolean isCancelled2() {
        return cancelled;
    }

    /**
     * The bar hides on onCancel, which ends every task, finished or not.
     */
    @Override
    public void setFinished(boolean finished) {
    }
}
