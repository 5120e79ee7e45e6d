/*
 * Shows one communication option as an inflated row of type, price and image. Its selected state
 * is forwarded to each direct child of that row so their state drawables follow it.
 */
package com.brivolix.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolix.patient.R;

/**
 * <p>
 * 选择哪种沟通方式 选择后的界面view
 */
public class ImageTextLayout extends LinearLayout {

    LinearLayout incold_imagetextmoney = null;

    public ImageTextLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflated with a null root, so the row's root layout params are dropped and addView
        // applies defaults.
        incold_imagetextmoney = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.incold_imagetextmoney, null);
        addView(incold_imagetextmoney);
    }


    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        for (int i = 0; i < incold_imagetextmoney.getChildCount(); i++) {
            View itemview = incold_imagetextmoney.getChildAt(i);
            itemview.setSelected(selected);
        }

    }


    /**
     * The price gets a per-use suffix, so "30" shows as "30元/次"; res becomes the image view's
     * background.
     */
    public void setText(String type, String money, int res) {
        ((TextView) incold_imagetextmoney.findViewById(R.id.type)).setText(type);
        ((TextView) incold_imagetextmoney.findViewById(R.id.money)).setText(money + "元/次");
        ((TextView) incold_imagetextmoney.findViewById(R.id.image)).setBackgroundResource(res);
    }
}
