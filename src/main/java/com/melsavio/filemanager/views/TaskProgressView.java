/*
 * Wraps one inflated task-progress layout so callers can fill its text lines and progress bar
 * without knowing which views that layout holds. Every setter checks its view for null first, and
 * the text setters hide a line whose text is empty. The title is also copied onto the optional
 * Dialog. Clicks on the abort, background and cancel buttons all go through the one onClick, which
 * turns them into calls on the ProgressViewListener; clicks that come before setListener are
 * dropped.
 */
package com.melsavio.filemanager.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.filemanager.phoenixos.R;

/**
 * The view of one task's progress, inflated from a task_progress_* layout: title, subtitle,
 * description, source and target paths, a progress bar with its speed and time left, and the
 * buttons the layout has (abort, background, cancel). Views the layout lacks are skipped.
 */
public class TaskProgressView implements View.OnClickListener {

    /**
     * Every callback defaults to doing nothing, so a listener overrides only the buttons it cares
     * about.
     */
    public interface ProgressViewListener {
        default void onAbortClicked(TaskProgressView view) {
        }

        default void onBackgroundClicked(TaskProgressView view) {
        }

        default void onCancelRequested(TaskProgressView view) {
        }

        default void onRetryRequested(TaskProgressView view) {
        }
    }

    /**
     * The layout is inflated with no parent, so its root layout params are not applied and the
     * caller must attach the view that getView returns.
     */
    private final View view;
    /**
     * May be null, and then the title shows only inside the view.
     */
    private final Dialog dialog;
    /**
     * Any of these stays null when the layout has no view with that id, and each setter below
     * checks for that.
     */
    private final TextView titleView, subtitleView, descriptionView, sourceView, targetView, speedView, leftTimeView;
    private final ProgressBar progressBar;
    private ProgressViewListener listener;

    public TaskProgressView(Context context, int layoutRes, Dialog dialog) {
        this.dialog = dialog;
        view = LayoutInflater.from(context).inflate(layoutRes, null);
        titleView = (TextView) view.findViewById(R.id.task_title);
        subtitleView = (TextView) view.findViewById(R.id.task_subtitle);
        descriptionView = (TextView) view.findViewById(R.id.task_description);
        sourceView = (TextView) view.findViewById(R.id.task_source);
        targetView = (TextView) view.findViewById(R.id.task_target);
        speedView = (TextView) view.findViewById(R.id.progress_tips);
        leftTimeView = (TextView) view.findViewById(R.id.progress_left_time_tips);
        progressBar = (ProgressBar) view.findViewById(R.id.task_progress);
        // Only the buttons this layout has get a click listener, so a layout without, say, a
        // background button works unchanged.
        for (int id : new int[]{R.id.btn_abort_task, R.id.btn_move_task_to_bg, R.id.btn_cancel_task}) {
            View button = view.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

    public View getView() {
        return view;
    }

    public void setListener(ProgressViewListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String title) {
        setText(titleView, title);
        // The dialog title is set even when the layout has no title view.
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    /**
     * The title with an icon before it (none when null).
     */
    public void setTitle(String title, Drawable icon) {
        setTitleText(title);
        if (titleView != null) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }

    public void setSubtitle(String subtitle) {
        setText(subtitleView, subtitle);
    }

    public void setSubtitle(int textRes) {
        // The resource is looked up through the inflated view's context.
        setSubtitle(view.getContext().getString(textRes));
    }

    public void setDescription(String description) {
        setText(descriptionView, description);
    }

    public void setPaths(String source, String target) {
        setText(sourceView, source);
        setText(targetView, target);
    }

    public void setProgress(int percent) {
        if (progressBar != null) {
            // The value goes to the bar unchanged, so it is a percent only while the bar's max is
            // 100, which is the ProgressBar default unless the layout sets another.
            progressBar.setProgress(percent);
        }
    }

    public void updateProgress(int percent) {
        setProgress(percent);
    }

    /**
     * The percent with the time left and the speed, as AbstractFileTask reports them.
     */
    public void setProgressDetails(int percent, String leftTime, String speed) {
        setProgress(percent);
        // Unlike setText, these two lines keep their visibility, so an empty string blanks them
        // but they stay visible.
        if (leftTimeView != null) {
            leftTimeView.setText(leftTime);
        }
        if (speedView != null) {
            speedView.setText(speed);
        }
    }

    public void setProgressInfo(int percent, String leftTime, String speed) {
        setProgressDetails(percent, leftTime, speed);
    }

    /**
     * The line of a task that no longer runs: info on the left, and extra or else the label of
     * the task's kind on the right.
     */
    public void setProgressInfo(String info, String extra, int labelRes) {
        // The bar drops to 0. For example, an extra of "" or null shows the string of labelRes on
        // the right, while an extra of "3 files" shows "3 files".
        setProgressDetails(0, info, TextUtils.isEmpty(extra) ? view.getContext().getString(labelRes) : extra);
    }

    public void setProgressDrawable(Drawable drawable) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(drawable);
        }
    }

    /**
     * An empty text hides its line.
     */
    private static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
            // A null or "" text sets GONE, so the line takes no space. Any other text makes it
            // VISIBLE again.
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing is forwarded until setListener has been called.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_abort_task) {
            listener.onAbortClicked(this);
        } else if (id == R.id.btn_move_task_to_bg) {
            listener.onBackgroundClicked(this);
        } else if (id == R.id.btn_cancel_task) {
            listener.onCancelRequested(this);
        }
    }
}
