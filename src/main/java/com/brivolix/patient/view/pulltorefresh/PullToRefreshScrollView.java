/*
 * Adds the header and an inner ScrollView to this layout during construction. After inflation it
 * moves the child declared in XML into the ScrollView, which is ready to pull only when fully
 * scrolled to its top.
 */
package com.brivolix.patient.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * 可下拉刷新的 ScrollView; 布局里的唯一子控件放进内部的 ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView sv = new ScrollView(context);
        addView(mHeader);
        addView(sv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return sv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from XML are added after the constructor, so the declared child sits at index
        // 2, after the header and the ScrollView. It is moved into the ScrollView at full width
        // and its own height. Any further declared children stay where they are.
        if (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            mRefreshableView.addView(child, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected boolean isReadyForPull() {
        return mRefreshableView.getScrollY() == 0;
    }
}
