/*
 * A LinearLayout that shows or hides the title view (status_item_title) of each StatusItemView
 * child, based on a visibility mode and on its own activated state. Mode 0 shows titles always,
 * mode 1 only while the layout is activated, and any other value never; init sets mode 2. Every
 * measure pass collects the titles again into infoViews and applies the rule to them. A change in
 * activation applies the rule again to the titles collected by the last pass.
 */
package com.melsavio.phoenix_one.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melsavio.filemanager.phoenixos.R;

import java.util.ArrayList;

public class StatusExpandLayout extends LinearLayout {

    public static final String TAG = StatusExpandLayout.class.getName();
    private int detailVisiType;
    /**
     * setActivated sets this to the new activation state, and setShowingDetail can overwrite it;
     * the visibility rule does not depend on it.
     */
    private boolean showingDetail;

    /**
     * Rebuilt from scratch in each onMeasure, so children added since the last measure are missed
     * by setActivated until the next measure.
     */
    ArrayList<View> infoViews;

    public StatusExpandLayout(Context context) {
        super(context);
        init(context);
    }

    public StatusExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusExpandLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout takes focus itself only when none of its children accepts it.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        detailVisiType = 2;
        infoViews = new ArrayList<>();
    }

    public int getDetailVisiType() {
        return detailVisiType;
    }

    /**
     * set the detail visibility type.
     *
     * @param detailVisiType descript as follows:
     *                       0-->always show detail
     *                       1-->show detail only while activated
     *                       any other value-->never show detail
     */
    public void setDetailVisiType(int detailVisiType) {
        this.detailVisiType = detailVisiType;
    }

    public void setShowingDetail(boolean showingDetail) {
        this.showingDetail = showingDetail;
    }

    @Override
    public void setActivated(boolean activated) {
        // Acts only on a real change, so repeated calls with the same value do nothing.
        if (activated != isActivated()) {
            super.setActivated(activated);
            showingDetail = activated;
            updateVisibility(isActivated());
        }
    }

    /**
     * The result comes from detailVisiType and isActivated(); it is applied only to the views
     * already in infoViews.
     */
    private void updateVisibility(boolean value) {
        setInfoViewVisibility(shouldShowDetail(detailVisiType));
    }

    /**
     * Case 0 sets true and falls through to case 2's break, so it returns true. Case 1 returns
     * isActivated(). Type 2, and any value that matches no case, returns false. For example, type
     * 1 on an activated layout returns true.
     */
    private boolean shouldShowDetail(int type) {
        boolean detail = false;
        switch (type) {
            case 0:
                detail = true;
            case 2:
                break;
            case 1:
                detail = isActivated();
        }
        return detail;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after the default measure, so the child list is complete before the titles are
        // collected.
        refreshInfoViews();

    }

    private void refreshInfoViews() {
        infoViews.clear();
        int itemCount = getChildCount();
        final boolean shouldShowDetail = shouldShowDetail(detailVisiType);
        for (int index = 0; index < itemCount; ++index) {
            View child = getChildAt(index);
            // Only StatusItemView children that contain a title are collected; other children keep
            // their visibility.
            if (child != null
                    && child instanceof StatusItemView) {
                View titleView = child.findViewById(R.id.status_item_title);
                if (titleView != null) {
                    infoViews.add(titleView);
                    titleView.setVisibility(shouldShowDetail ? VISIBLE : GONE);
                }
            }
        }
    }

    private void setInfoViewVisibility(boolean visible) {
        int visiValue = visible ? VISIBLE : GONE;
        for (int i = 0; i < infoViews.size(); ++i) {
            infoViews.get(i).setVisibility(visiValue);
        }
    }
}
