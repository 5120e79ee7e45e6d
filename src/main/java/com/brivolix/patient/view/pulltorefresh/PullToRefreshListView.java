/*
 * Builds the inner ListView from the same XML attributes and adds the pull header as its first,
 * unselectable header view. The list counts as ready to pull when its first row sits at the top
 * edge. Adapter and item-click calls go straight to the inner list.
 */
package com.brivolix.patient.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView; 刷新头是列表的第一个 header, 故点击位置比适配器下标大 1
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // 布局里写的列表属性(如 divider)用于内部的 ListView
        ListView lv = new ListView(context, attrs);
        // This outer view keeps the id from XML, and the inner list drops it so the two views do
        // not share one id.
        lv.setId(NO_ID);
        lv.addHeaderView(mHeader, null, false);
        lv.setHeaderDividersEnabled(false);
        addView(lv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return lv;
    }

    @Override
    protected boolean isReadyForPull() {
        // Ready when position 0 is visible and either there are no children or the top child has
        // not scrolled above the edge.
        return mRefreshableView.getFirstVisiblePosition() == 0
                && (mRefreshableView.getChildCount() == 0 || mRefreshableView.getChildAt(0).getTop() >= 0);
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }
}
