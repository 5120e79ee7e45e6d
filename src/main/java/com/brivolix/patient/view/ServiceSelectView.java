/*
 * Implements a toggleable tile of an image over two text lines that swaps background, image and
 * text colours between an unchecked and a checked look. The constructor inflates the tile, reads
 * image resources and texts from raw attributes and colours from styled attributes, then applies
 * the unchecked look. Each touch release toggles the state and then calls the listener stored by
 * setOnClickListener, which can read the new state with getCheckedState.
 */
package com.brivolix.patient.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivolix.patient.R;

/**
 * <para>
 * 可选中的服务选择控件，由图片和上下两行文字组成
 */

public class ServiceSelectView extends RelativeLayout {
    private String mBottomText;
    private String mTopText;
    private int mTopTextColor;// 上部文字颜色
    private int mBottomTextColor;// 下部文字颜色
    private int mTopTextColorChecked;// 上部文字被选中后颜色
    private int mBottomTextColorChecked;// 下部文字被选中后颜色
    private int mImg;
    private int mImgChecked;
    private ImageView mImage;
    // 是否选中
    private boolean mChecked = false;
    private RelativeLayout mView;
    private TextView mTextTop;
    private TextView mTextBottom;
    /**
     * Raw attributes are read from the res-auto namespace, so XML must set img, imgChecked,
     * topText and bottomText under that prefix.
     */
    private static final String NAMESPACE = "http://schemas.android.com/apk/res-auto";

    @SuppressLint("Recycle")
    public ServiceSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initView must run before initData writes into the views it finds; the attribute reads in
        // between only fill fields.
        initView();
        if (attrs != null) {
            mImg = attrs.getAttributeResourceValue(NAMESPACE, "img",
                    android.R.drawable.btn_star_big_off);
            mImgChecked = attrs.getAttributeResourceValue(NAMESPACE, "imgChecked",
                    android.R.drawable.btn_star_big_on);
            mTopText = attrs.getAttributeValue(NAMESPACE, "topText");
            mBottomText = attrs.getAttributeValue(NAMESPACE, "bottomText");
        } else {
            // With no attributes, as from the one-argument constructor, the star drawables are
            // used and both texts stay null.
            mImg = android.R.drawable.btn_star_big_off;
            mImgChecked = android.R.drawable.btn_star_big_on;
        }
        // A null set is accepted here, and every colour then falls back: black for the top text
        // and yellow for the bottom, in both states.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ServiceSelectView);
        mTopTextColor = typedArray.getColor(R.styleable.ServiceSelectView_topTextColor,
                Color.BLACK);
        mBottomTextColor = typedArray.getColor(R.styleable.ServiceSelectView_bottomTextColor,
                Color.YELLOW);
        mTopTextColorChecked = typedArray.getColor(R.styleable.ServiceSelectView_topTextColorChecked,
                Color.BLACK);
        mBottomTextColorChecked = typedArray.getColor(R.styleable.ServiceSelectView_bottomTextColorChecked,
                Color.YELLOW);
        typedArray.recycle();
        initData();
    }

    public ServiceSelectView(Context context) {
        this(context, null);
    }

    public ServiceSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        mView = (RelativeLayout) View.inflate(getContext(),
                R.layout.item_serveice_view, null);
        addView(mView);
        mTextTop = (TextView) mView.findViewById(R.id.tv_top);
        // These lookups go through this view rather than mView, which works because mView was
        // added as a child just above.
        mImage = (ImageView) findViewById(R.id.iv_img);
        mTextBottom = (TextView) findViewById(R.id.tv_bottom);
    }

    private void initData() {
        mTextTop.setText(mTopText);
        mTextBottom.setText(mBottomText);
        setUnChecked();
    }

    public void setUnChecked() {
        mView.setBackgroundColor(getResources().getColor(R.color.serviceselectview_normal));
        mImage.setImageResource(mImg);
        mChecked = false;
        mTextTop.setTextColor(mTopTextColor);
        mTextBottom.setTextColor(mBottomTextColor);
        invalidate();
    }

    public void setChecked() {
        mView.setBackgroundColor(getResources().getColor(R.color.serviceselectview_selected));
        mImage.setImageResource(mImgChecked);
        mTextTop.setTextColor(mTopTextColorChecked);
        mTextBottom.setTextColor(mBottomTextColorChecked);
        mChecked = true;
        invalidate();
    }

    /**
     * Toggles the state. setChecked and setUnChecked already update mChecked, so the flag matches
     * the visuals after either branch.
     */
    public void click() {
        if (mChecked) {
            setUnChecked();
            mChecked = false;
        } else {
            setChecked();

            mChecked = true;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The toggle runs before the listener, so getCheckedState inside onClick already
                // returns the new value.
                click();
                if (clickListener != null) {
                    clickListener.onClick(this);
                }
                break;
        }
        // Returning true for every action, ACTION_DOWN included, makes the framework deliver the
        // later ACTION_UP; View's own click handling never runs.
        return true;
    }

    public void setTopText(String text) {
        mTextTop.setText(text);
    }

    public void setBottomText(String text) {
        mTextBottom.setText(text);
    }

    public String getTopText() {
        // Returns the text currently shown, so it reflects setTopText calls rather than the
        // attribute value.
        return mTextTop.getText().toString();
    }

    public String getBottomText() {
        return mTextBottom.getText().toString();
    }

    public boolean getCheckedState() {
        return mChecked;
    }

    private OnClickListener clickListener;

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Kept here instead of passed to the superclass, so it fires only from onTouchEvent and
        // setting it does not mark the view clickable.
        clickListener = listener;
    }
}
