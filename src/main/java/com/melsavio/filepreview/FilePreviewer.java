/*
 * Base class for file previews that wraps a subclass-made previewer view in an inflated container
 * holding a progress indicator. createView builds that container once, asks createPreviewer for
 * the previewer, tags it with a fixed id and adds it to the container, then calls the
 * onViewCreated hook. Text-based subclasses fill the text field and call showText, which shows the
 * text on the UI thread and then hides the progress indicator. showProgress and hideProgress rely
 * on the progress view that createView looks up, so createView must run before either of them.
 */
package com.melsavio.filepreview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.res.AppResources;
import com.melsavio.filepreview.docFileViewer.DocFileView;

public abstract class FilePreviewer {
    protected final String filePath;
    protected Previewer previewer;
    private ViewGroup container;
    private View progressView;
    protected Context context;
    protected String text;

    protected FilePreviewer(Context context, final String filePath) {
        // Only the application context is kept. The context passed to createView is used for
        // inflation and is not stored.
        this.context = context.getApplicationContext();
        this.filePath = filePath;
    }

    @SuppressLint("InflateParams")
    public View createView(Context context) {
        // The container and progress view are inflated once, so repeated calls return the same
        // container.
        if (container == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // No parent is given because the caller attaches the returned container itself.
            container = (ViewGroup) inflater.inflate(AppResources.LayoutRes.lib_preview_container, null);
            progressView = container.findViewById(AppResources.IdRes.preview_progress);
        }

        if (previewer == null) {
            previewer = createPreviewer(context);
        }

        View retView = null;
        // If the previewer is null or not a View, the method returns null and onViewCreated is
        // skipped, although the container has already been inflated.
        if (previewer != null && previewer instanceof View) {
            View previewerView = (View) previewer;
            // The fixed id lets PreviewManager find the previewer inside the container with
            // findViewById.
            previewerView.setId(AppResources.IdRes.previewer_id);
            // On a repeat call the previewer is already attached to the container, and adding it
            // again would throw.
            if (previewerView.getParent() == null) {
                // Index 0 puts the previewer first among the container's children, so the other
                // children are drawn after it.
                container.addView(previewerView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // This runs on every createView call that has a View previewer, not only the first
            // one.
            onViewCreated(context);
            retView = container;
        }
        return retView;
    }

    public void onShow() {

    }

    public void onHide() {

    }

    protected void onViewCreated(Context context) {
    }

    protected abstract Previewer createPreviewer(Context context);


    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public void showText(final Context context, final DocFileView docFileView) {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (text == null) {
                    docFileView.setText(context
                            .getString(AppResources.StringRes.error_in_loading));
                } else {
                    // Long texts are cut to the first 10240 characters
                    if (text.length() > 10240) {
                        docFileView.setIsSizeTooLong(true);
                        // The field itself is cut, so later calls see the shortened text. For
                        // example, 15000 characters become the first 10240 and the "too long" flag
                        // is set.
                        text = text.substring(0, 10240);
                        docFileView.setText(text);
                    } else {
                        docFileView.setText(text);
                    }
                }

                // The progress indicator is hidden in both the error case and the success case.
                hideProgress();
            }
        });
    }

    /**
     * Needs createView to have run first, because progressView is null until then.
     */
    protected void showProgress() {
        if (progressView.getVisibility() != View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (progressView.getVisibility() == View.VISIBLE) {
            // GONE rather than INVISIBLE, so the indicator stops taking layout space.
            progressView.setVisibility(View.GONE);
        }
    }
}
