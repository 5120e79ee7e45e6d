/*
 * A vertical LinearLayout that watches touches going to its scrolling child. When a downward drag
 * starts while the child reports that it is at its top, this view takes over the gesture and grows
 * a header to half the drag distance. Letting go at or past a 60 dp threshold holds the header at
 * that height with a progress view and calls the listener; a shorter pull collapses it. While a
 * refresh is running, touches pass through, and the header stays until onRefreshComplete is
 * called.
 */
package com.brivolix.patient.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolix.patient.R;

/**
 * 下拉刷新: 在顶部下拉超过阈值松手后回调 onRefresh, 头部显示"正在刷新"直到 onRefreshComplete
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final FrameLayout mHeader;
    protected final T mRefreshableView;
    private final View mHeaderContent, mHeaderProgress;
    private final TextView mHeaderText;
    private final int mTouchSlop, mThreshold;
    private OnRefreshListener<T> mListener;
    private boolean mPulling, mRefreshing;
    private float mDownX, mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels. At density 3 this is 180 px, which takes a 360 px drag because the
        // header grows by half the finger's travel.
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        // 头部外包一层, 收起时内容隐藏, 在 ListView 里也是 0 高
        mHeader = new FrameLayout(context);
        mHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = LayoutInflater.from(context).inflate(R.layout.view_pull_refresh_header_vertical, mHeader, false);
        // The content is bottom-aligned, so it shows from the bottom edge upward as the wrapper
        // grows.
        mHeader.addView(mHeaderContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mHeaderText = (TextView) mHeaderContent.findViewById(R.id.pull_to_refresh_text);
        mHeaderProgress = mHeaderContent.findViewById(R.id.pull_to_refresh_progress);
        // Runs after mHeader exists so the subclass can place it. It runs before any subclass
        // field initializer or constructor body, so the subclass must not depend on its own fields
        // here.
        mRefreshableView = createRefreshableView(context, attrs);
        setHeaderHeight(0);
    }

    /** 建出可刷新的控件, 并把 mHeader 放到它的顶部 */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容已在顶部 */
    protected abstract boolean isReadyForPull();

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int h) {
        mHeader.getLayoutParams().height = h;
        // Hiding the content at zero height keeps the collapsed header from measuring or drawing
        // it.
        mHeaderContent.setVisibility(h > 0 ? VISIBLE : GONE);
        mHeader.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, nothing is intercepted, so the child keeps scrolling normally.
        if (mRefreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling) {
            float dy = ev.getY() - mDownY;
            // The gesture is taken only when it is downward, past the touch slop, more vertical
            // than horizontal, and the child is at its top. mDownY moves to this point so the
            // header grows from zero instead of jumping by the slop.
            if (dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && isReadyForPull()) {
                mPulling = true;
                mDownY = ev.getY();
            }
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return false;
        }
        // Half the finger travel since the takeover point, never negative. Pulling 300 px gives a
        // 150 px header, and dragging back above the start gives 0.
        int h = Math.max(0, (int) ((ev.getY() - mDownY) / 2));
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            mHeaderProgress.setVisibility(GONE);
            mHeaderText.setText(h >= mThreshold ? "松开刷新" : "下拉刷新");
            setHeaderHeight(h);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mPulling = false;
            // Only a real finger lift past the threshold starts a refresh. A cancel or a short
            // pull collapses the header.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && h >= mThreshold) {
                mRefreshing = true;
                mHeaderProgress.setVisibility(VISIBLE);
                mHeaderText.setText("正在刷新");
                // During a refresh the header is exactly the threshold height, however far it was
                // pulled. Without a listener it still stays in this state until onRefreshComplete.
                setHeaderHeight(mThreshold);
                if (mListener != null) {
                    mListener.onRefresh(this);
                }
            } else {
                setHeaderHeight(0);
            }
            break;
        }
        return true;
    }
}
