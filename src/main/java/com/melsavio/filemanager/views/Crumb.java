/*
 * Renders a breadcrumb path bar. setPath rebuilds a row of clickable text items inside a
 * horizontal scroll view, then scrolls to the last one. Clicking an item reports its path, and the
 * chain of items leading to it, to the DirectoryView set through setListener. The scroll view
 * calls the four gradient methods as it reaches or leaves an edge, so the left and right fade
 * views track whether crumbs are hidden on that side.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.adapters.FileListAdapter;
import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.misc.ContextUtils;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.phoenixos.R;

import java.lang.reflect.Method;
import java.util.List;

public class Crumb extends LinearLayout implements PHorizontalScrollView.OnScrollToEdgeListener {

    private PHorizontalScrollView scrollView;
    private LinearLayout boxLayout;
    private DirectoryView listener;
    private View rightGradient, leftGradient;
    private Context context;
    /**
     * Created with the view, so delayed scroll runnables run on the looper of the thread that
     * built this view.
     */
    public Handler handler = new Handler();

    /**
     * One breadcrumb entry. This view reads only name and path; fileInfo travels along inside the
     * list handed back to the listener.
     */
    public static class CrumbItem {
        public String name;
        public String path;
        public FileListAdapter.Item fileInfo;
        public CrumbItem(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public CrumbItem(String name, String path, FileListAdapter.Item fileInfo) {
            this(name, path);
            this.fileInfo = fileInfo;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("CrumbItem{");
            builder.append("mName='")
                    .append(name)
                    .append("', mPath='")
                    .append(path)
                    .append("', mDi=")
                    .append(fileInfo);
            builder.append('}');
            return builder.toString();
        }
    }

    public Crumb(Context context) {
        this(context, null);
    }

    public Crumb(Context context, AttributeSet attrs) {
        super(context, attrs);

        ContextUtils.init(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.crumb, this, true);
        // The scroll view and its inner row come from the inflated crumb layout, and every later
        // method assumes both exist.
        boxLayout = (LinearLayout) findViewById(R.id.qpath_box_layout);
        scrollView = (PHorizontalScrollView) findViewById(R.id.qpath_hscroll_view);

        // Disable over-scrolling (mode 2) through reflection
        try {
            Method method = HorizontalScrollView.class.getMethod("setOverScrollMode", int.class);
            method.setAccessible(true);
            method.invoke(scrollView, 2);
        } catch (Exception e) {
            // On failure the call is only logged, and the scroll view keeps its default
            // over-scroll behaviour.
            LogUtils.logException(e);
        }
        scrollView.setOnScrollToEdgeListener(this);

        leftGradient = findViewById(R.id.gradient_left);
        rightGradient = findViewById(R.id.gradient_right);
    }

    /**
     * A null list leaves the current crumbs untouched, while an empty list clears the bar.
     */
    public void setPath(final List<CrumbItem> items) {
        if (items == null) {
            return;
        }
        boxLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addCrumbItem(items , i);
        }
        scrollToEnd();
    }

    @SuppressLint("InflateParams")
    private void addCrumbItem(final List<CrumbItem> items , final int index) {
        String name = items.get(index).name;
        final String path = items.get(index).path;
        if (!TextUtils.isEmpty(name)) {
            // When "@" appears after the first character, only the text after the first "@" is
            // shown: "user@host" shows "host", while "@host" stays as it is.
            final int at = name.indexOf("@");
            if (at > 0) {
                name = name.substring(at + 1);
            }

            View item = LayoutInflater.from(context).inflate(R.layout.crumb_item, null);
            TextView text = (TextView) item.findViewById(R.id.crumb_item_text);
            text.setText(name);
            text.setTextColor(context.getResources().getColor(R.color.classical_crumb_text));
            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        Analytics.logEvent("ClassicalClickAddressBar");
                        // Index 0, or an index no longer inside the list, sends a null chain.
                        // Otherwise the chain is items 1 through index inclusive, dropping the
                        // first entry. For items [root, a, b], clicking b (index 2) sends
                        // subList(1, 3), that is [a, b].
                        if (index > 0 && index < items.size()) {
                            listener.setPath(path, items.subList(1, index+1));
                        } else {
                            listener.setPath(path, null);
                        }
                    }
                }
            });
            boxLayout.addView(item);
        }
    }

    private void scrollToEnd() {
        // Runs 30 ms later rather than at once, after the newly added children have had a chance
        // to be laid out, so boxLayout.getRight() reflects the full row.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollView.scrollTo(boxLayout.getRight(), 0);
                // checkEdges lets the scroll view re-evaluate the fades after the jump, and the
                // right gradient is then forced hidden because the view now sits at its right end.
                scrollView.checkEdges();
                rightGradient.setVisibility(View.GONE);
            }
        } , 30);
    }

    public void setListener(DirectoryView listener) {
        this.listener = listener;
    }

    @Override
    public void hideLeftGradient() {
        leftGradient.setVisibility(View.GONE);
    }

    @Override
    public void hideRightGradient() {
        rightGradient.setVisibility(View.GONE);
    }

    @Override
    public void showLeftGradient() {
        leftGradient.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRightGradient() {
        rightGradient.setVisibility(View.VISIBLE);
    }
}
