/*
 * Draws a dashed ring: a translucent full circle as the track, with a white arc over it whose
 * sweep follows a value clamped to 0..100.
 */
package com.brivolix.patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 虚线圆环进度, 值为 0 到 100
 */
public class DashedCircularProgress extends View {

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mValue;

    public DashedCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(6 * d);
        mBgPaint.setColor(0x66ffffff);
        // Dashes are 2dp on and 3dp off, scaled by density.
        mBgPaint.setPathEffect(new DashPathEffect(new float[] { 2 * d, 3 * d }, 0));
        // Copies the track's style, width and dash so only the colour differs.
        mPaint.set(mBgPaint);
        mPaint.setColor(Color.WHITE);
    }

    public void setValue(int value) {
        // Out-of-range values are clamped, so 150 shows a full ring.
        mValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the thick line stays inside the view.
        float half = mBgPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // Centres the largest square in the view, so a 200x100 view draws a 100-pixel ring centred
        // horizontally.
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        mOval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(mOval, 0, 360, false, mBgPaint);
        // Starts at -90, the top, and sweeps clockwise; a value of 25 gives 90 degrees.
        canvas.drawArc(mOval, -90, 360 * mValue / 100f, false, mPaint);
    }
}
