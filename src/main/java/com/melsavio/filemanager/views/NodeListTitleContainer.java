/*
 * Title row for the node list. On every size change it hands its new width to the NodeListFragment
 * set through setFragmentContent, but only while that fragment type is the content of the hosting
 * activity's current fragment.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.fragments.NodeListFragment;

public class NodeListTitleContainer extends LinearLayout {
    private Context context;
    private NodeListFragment fragmentContent;

    public NodeListTitleContainer(Context context) {
        this(context, null);
    }

    public NodeListTitleContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NodeListTitleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setFragmentContent(NodeListFragment fragmentContent) {
        this.fragmentContent = fragmentContent;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (context instanceof ActivityWithTmp) {
            if (((ActivityWithTmp) context).currentFragment.getContent()
                    instanceof NodeListFragment) {
                // setFragmentContent must have been called before the first resize that reaches
                // this line.
                fragmentContent.updateWidth(w);
            }
        }
    }
}
