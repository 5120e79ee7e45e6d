/*
 * An ImageView driven by a Matrix lies under a square frame inset 20 dp from the shorter side. A
 * one-finger drag moves the matrix and a pinch scales it around the fingers. After each change,
 * applyMatrix scales the image up and shifts it so it still covers the frame. dispatchDraw dims
 * everything outside the frame and outlines the frame above the image. clip() replays the same
 * matrix onto a bitmap the size of the frame, so the output matches what the frame shows on
 * screen.
 */
package com.brivolix.patient.view.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪: 图片在正方形框下, 可拖动与双指缩放; clip() 取框内部分
 */
public class ClipImageLayout extends RelativeLayout {

    private final ImageView mImageView;
    private final Matrix mMatrix = new Matrix();
    private final RectF mFrame = new RectF();
    private final Paint mMask = new Paint();
    private final Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    private float mLastX, mLastY;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMask.setColor(0xaa000000);
        mBorder.setStyle(Paint.Style.STROKE);
        mBorder.setColor(Color.WHITE);
        mBorder.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // A pinch can shrink the image below the frame for a moment, but applyMatrix then
                // scales it back up, so zooming out stops once the image just covers the frame.
                mMatrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float margin = 20 * getResources().getDisplayMetrics().density;
        float side = Math.min(w, h) - 2 * margin;
        // Example: a 1080x1920 view at density 3 gives a 60 px margin, a 960 px side, and a frame
        // from (60,480) to (1020,1440).
        mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        resetMatrix();
    }

    /** 图片铺满裁剪框并居中 */
    private void resetMatrix() {
        // Nothing happens until both a bitmap and a laid-out frame exist, because the steps below
        // divide by sizes from both.
        if (mBitmap == null || mFrame.isEmpty()) {
            return;
        }
        // Taking the larger ratio makes the shorter side fill the frame. For example, a 400x800
        // bitmap in a 960 frame gets scale 2.4, becomes 960x1920, and is then shifted so its
        // centre meets the frame's centre.
        float scale = Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2,
                mFrame.centerY() - mBitmap.getHeight() * scale / 2);
        applyMatrix();
    }

    /** 保证图片始终盖住裁剪框 */
    private void applyMatrix() {
        RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(r);
        // If the image became narrower or shorter than the frame, it is scaled about the frame
        // centre by the larger shortfall ratio, and its bounds are mapped again.
        if (r.width() < mFrame.width() || r.height() < mFrame.height()) {
            float s = Math.max(mFrame.width() / r.width(), mFrame.height() / r.height());
            mMatrix.postScale(s, s, mFrame.centerX(), mFrame.centerY());
            r.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(r);
        }
        // Any edge that has moved inside the frame is pulled back out to it. The image is at least
        // as large as the frame by now, so at most one branch per axis applies.
        float dx = r.left > mFrame.left ? mFrame.left - r.left : (r.right < mFrame.right ? mFrame.right - r.right : 0);
        float dy = r.top > mFrame.top ? mFrame.top - r.top : (r.bottom < mFrame.bottom ? mFrame.bottom - r.bottom : 0);
        mMatrix.postTranslate(dx, dy);
        mImageView.setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The scale detector sees every event first, and panning happens only while no pinch is in
        // progress.
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
            mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            applyMatrix();
        }
        if (action == MotionEvent.ACTION_POINTER_UP) {
            // When a finger lifts, the last point comes from a finger that stays down. Otherwise
            // the next one-finger move would jump by the distance between the two fingers.
            int i = event.getActionIndex() == 0 ? 1 : 0;
            mLastX = event.getX(i);
            mLastY = event.getY(i);
        } else {
            mLastX = event.getX();
            mLastY = event.getY();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The mask is drawn after the children so it lies above the image. The four rectangles
        // cover the strips above, below, left and right of the frame.
        super.dispatchDraw(canvas);
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, mFrame.top, mMask);
        canvas.drawRect(0, mFrame.bottom, w, h, mMask);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mMask);
        canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mMask);
        canvas.drawRect(mFrame, mBorder);
    }

    /** 框内部分, 按屏幕上的大小 */
    public Bitmap clip() {
        // The output has the frame's size in screen pixels, not the bitmap's own resolution.
        // Translating by the frame's top-left corner and then applying the view's matrix puts that
        // corner at the output's origin.
        Bitmap out = Bitmap.createBitmap((int) mFrame.width(), (int) mFrame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(-mFrame.left, -mFrame.top);
        canvas.concat(mMatrix);
        canvas.drawBitmap(mBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
