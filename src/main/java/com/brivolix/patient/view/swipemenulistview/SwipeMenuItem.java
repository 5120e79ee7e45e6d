/*
 * Holds a background drawable, a width in pixels and an icon drawable, all zero until set. The
 * list reads these directly through package access.
 */
package com.brivolix.patient.view.swipemenulistview;

import android.content.Context;

/**
 * 侧滑菜单项: 背景、宽度(像素)与图标
 */
public class SwipeMenuItem {

    int background, width, icon;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(int drawableRes) {
        background = drawableRes;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int drawableRes) {
        icon = drawableRes;
    }
}
