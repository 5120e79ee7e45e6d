/*
 * Wraps any adapter so that each row becomes a MenuRow, which holds the original row view and a
 * menu of image buttons placed just past the row's right edge. dispatchTouchEvent handles the
 * swipe before the list sees it. A mostly horizontal drag slides the content and menu together,
 * the list gets a cancel, and on release the row snaps fully open or closed at the halfway point.
 * Only one row is tracked as open, in mOpenRow, and a touch anywhere except its menu closes it and
 * consumes that whole gesture. Recycled rows are reset to closed in getView.
 */
package com.brivolix.patient.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可侧滑的 ListView: 行向左滑出右侧的菜单, 点菜单项回调监听者; setNoScorwArray 中的位置不滑动。
 * 在 ScrollView 里(高度不限)时按全部行的高度显示。
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** 返回 false 关闭菜单 */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mCreator;
    private OnMenuItemClickListener mMenuListener;
    /**
     * Positions that never swipe. Empty by default, so every row with a menu can swipe.
     */
    private int[] mNoScrow = new int[0];
    private final int mTouchSlop;
    private float mDownX, mDownY, mStart;
    private MenuRow mTouchRow, mOpenRow;
    private boolean mSwiping, mSwallow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
        mMenuListener = l;
    }

    public void setNoScorwArray(int[] positions) {
        // Kept as given and compared against positions from pointToPosition.
        mNoScrow = positions;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new adapter clears the open row, because its views are about to be replaced.
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // An UNSPECIFIED height, as inside a ScrollView, becomes AT_MOST with a very large
            // limit, so ListView measures every row and reports their total height. Shifting right
            // by 2 keeps the size within the bits a MeasureSpec allows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean canSwipe(int position) {
        for (int p : mNoScrow) {
            if (p == position) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            int pos = pointToPosition((int) mDownX, (int) mDownY);
            // Between or below rows, pointToPosition gives -1. The child index is then out of
            // range, getChildAt returns null, and mTouchRow becomes null.
            View v = getChildAt(pos - getFirstVisiblePosition());
            // Only a MenuRow with a non-empty menu at a swipeable position can be dragged. Header
            // and footer views fail the instanceof check.
            mTouchRow = v instanceof MenuRow && ((MenuRow) v).menuWidth > 0 && canSwipe(pos) ? (MenuRow) v : null;
            // 有菜单开着时, 点在它的菜单以外只把它关上
            mSwallow = mOpenRow != null && (mOpenRow != mTouchRow || mDownX < getWidth() - mOpenRow.menuWidth);
            // Example: in a 480 px wide list with an open menu 160 px wide, a touch on that row at
            // x=300 is left of 320. The menu closes, and the down, moves and up of this gesture
            // are all consumed.
            if (mSwallow) {
                mOpenRow.setOffset(0);
                mOpenRow = null;
                return true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mSwallow) {
                return true;
            }
            float dx = ev.getX() - mDownX;
            // A swipe starts once the horizontal travel passes the slop and is larger than the
            // vertical travel.
            if (!mSwiping && mTouchRow != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                mSwiping = true;
                // mStart is chosen so that mStart + dx equals the current translation. The row
                // then continues from where it is, 0 when closed or -menuWidth when open, without
                // jumping by the slop.
                mStart = mTouchRow.content.getTranslationX() - dx;
                // Parents such as a ScrollView stop intercepting. The list itself gets a cancel so
                // it drops any press or scroll it had started.
                getParent().requestDisallowInterceptTouchEvent(true);
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            if (mSwiping) {
                // From here on the list does not see this gesture, and setOffset keeps the drag
                // between -menuWidth and 0.
                mTouchRow.setOffset(mStart + dx);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mSwallow) {
                return true;
            }
            if (mSwiping) {
                mSwiping = false;
                // The row opens if more than half the menu is showing. With a 160 px menu, a
                // translation of -90 opens fully to -160, while -70 closes to 0.
                boolean open = mTouchRow.content.getTranslationX() < -mTouchRow.menuWidth / 2f;
                mTouchRow.setOffset(open ? -mTouchRow.menuWidth : 0);
                // A swipe that closes the open row also clears mOpenRow.
                mOpenRow = open ? mTouchRow : null;
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 一行: 内容铺满, 菜单紧挨在它右侧(滑动前在行外) */
    private class MenuRow extends FrameLayout implements OnClickListener {
        final View content;
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout menuView;
        /**
         * getView sets position each time the row is bound. menuWidth is the sum of the item
         * widths and is fixed when the row is built.
         */
        int position, menuWidth;

        MenuRow(View content) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            addView(content);
            // The creator runs once for each row that is built, not each time a row is bound. Each
            // row gets its own SwipeMenu, and a recycled row keeps the menu made for it.
            if (mCreator != null) {
                mCreator.create(menu);
            }
            menuView = new LinearLayout(getContext());
            for (SwipeMenuItem item : menu.getMenuItems()) {
                ImageView iv = new ImageView(getContext());
                iv.setBackgroundResource(item.background);
                iv.setImageResource(item.icon);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                // The tag is the item's index in the menu and is passed to the listener on click.
                iv.setTag(menuView.getChildCount());
                iv.setOnClickListener(this);
                menuView.addView(iv, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            // The menu is right-aligned, and setOffset(0) then moves it right by its own width so
            // it starts just outside the row.
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            setOffset(0);
        }

        void setOffset(float x) {
            // The offset is limited to between -menuWidth and 0. The menu moves by the same amount
            // as the content, so its left edge always meets the content's right edge.
            x = Math.max(-menuWidth, Math.min(0, x));
            content.setTranslationX(x);
            menuView.setTranslationX(menuWidth + x);
        }

        @Override
        public void onClick(View v) {
            // A listener that returns true leaves the menu open. A false result, or no listener,
            // closes it and clears mOpenRow if this row was the open one.
            if (mMenuListener == null || !mMenuListener.onMenuItemClick(position, menu, (Integer) v.getTag())) {
                setOffset(0);
                if (mOpenRow == this) {
                    mOpenRow = null;
                }
            }
        }
    }

    /** 把适配器的每一行包进 MenuRow */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Passes change and invalidation notices from the wrapped adapter on to the list.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through unchanged, so a recycled MenuRow wraps content of the same
            // type.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any convertView here is a MenuRow, because the list only recycles views that this
            // adapter returned.
            MenuRow row = (MenuRow) convertView;
            // The wrapped adapter is offered the old row's inner view for reuse. If it returns
            // that same view, the MenuRow is kept; otherwise a new MenuRow wraps the view it
            // returned.
            View content = mAdapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                row = new MenuRow(content);
            }
            // A recycled row may be the open one. It is closed and no longer tracked, because it
            // now shows a different position.
            if (mOpenRow == row) {
                mOpenRow = null;
            }
            row.setOffset(0);
            row.position = position;
            return row;
        }
    }
}
