/*
 * Watches each touch sequence from down to up. When the finger moved mostly sideways by more than
 * 50dp, it reports a left or right swipe instead of letting the children finish the gesture.
 * Shorter or mostly vertical moves pass through unchanged, so taps still reach the children.
 */
package com.brivolix.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 识别左右滑动的布局; 点击仍交给子控件
 */
public class DetectTouchGestureLayout extends LinearLayout {

    public interface onSwipeGestureListener {
        void onLeftSwipe();

        void onRightSwipe();
    }

    private onSwipeGestureListener mListener;
    private float mDownX, mDownY;
    private final float mMinDistance;

    public DetectTouchGestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The threshold is in pixels: 50dp is 100px at density 2.
        mMinDistance = 50 * getResources().getDisplayMetrics().density;
    }

    public void setSwipeGestureListener(onSwipeGestureListener l) {
        mListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records the start point; the event is still dispatched normally below.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
            float dx = ev.getX() - mDownX;
            // The horizontal distance must beat both the threshold and the vertical distance: at
            // density 2, a dx of -120px with a dy of 40px is a left swipe.
            if (Math.abs(dx) > mMinDistance && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                // 滑动不算点击: 子控件收到取消
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                // Negative dx means the finger moved left.
                if (dx < 0) {
                    mListener.onLeftSwipe();
                } else {
                    mListener.onRightSwipe();
                }
                // The up event is not passed on, so no child sees it after the cancel.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 接住按下事件, 才能收到后续的移动与抬起
        return true;
    }
}
