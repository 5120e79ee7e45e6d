/*
 * Builds a themed dialog with a title, a message and ok/cancel buttons. A type constant picks the
 * layout, and a caller's view can be appended into a custom container. Each constructor inflates a
 * layout and caches the views that the setters later write to. Callers attach their own button
 * listeners, and each button carries the dialog as its tag.
 */
package com.brivolix.patient.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolix.patient.R;

/**
 * <middle_title>公用dialog</middle_title>
 * <outline>
 * 1，内容 标题 确定与取消按钮的基本内容控制
 * 2，如果需要扩展，可通过 CommonDialog(Context, View, int) 加入自定义布局，
 * 并用 setCancleBtnGone() / setDialogContentGone() 隐藏不需要的部分
 * </outline>
 */
public class CommonDialog extends Dialog {

    /**
     * Type codes read by the two typed constructors; DIALOG_CUSTOM takes exactly the same path as
     * DIALOG_NORAML.
     */
    public static final int DIALOG_NORAML = 0;
    public static final int DIALOG_NOTITLE = 1;
    public static final int DIALOG_CUSTOM = 2;
    private TextView title, content;
    private ImageView mBottomLine;
    private TextView okBtn, cancleBtn;

    public CommonDialog(Context context) {
        super(context, R.style.MyDialog);

        setContentView(R.layout.view_common_dialog);

        content = (TextView) findViewById(R.id.content);
        title = (TextView) findViewById(R.id.title);
        cancleBtn = (TextView) findViewById(R.id.cancle);
        mBottomLine = (ImageView) findViewById(R.id.line_iv);
        okBtn = (TextView) findViewById(R.id.ok);
        // Tagging both buttons with the dialog lets one shared OnClickListener call getTag() on
        // the clicked view to reach and dismiss the right dialog.
        okBtn.setTag(this);
        cancleBtn.setTag(this);
    }

    /**
     * DIALOG_NORAML and DIALOG_CUSTOM use the standard layout; DIALOG_NOTITLE uses one whose
     * content view is hidden.
     */
    public CommonDialog(Context context, int type) {
        super(context, R.style.MyDialog);
        // content is looked up inside each branch because the layouts are different resources; the
        // other views are found afterwards by ids the two layouts share.
        if (type == DIALOG_NORAML || type == DIALOG_CUSTOM) {

            setContentView(R.layout.view_common_dialog);
            content = (TextView) findViewById(R.id.content);
        } else if (type == DIALOG_NOTITLE) {

            setContentView(R.layout.view_common_dialog_notitle);
            content = (TextView) findViewById(R.id.content);

        }
        title = (TextView) findViewById(R.id.title);
        cancleBtn = (TextView) findViewById(R.id.cancle);
        mBottomLine = (ImageView) findViewById(R.id.line_iv);
        okBtn = (TextView) findViewById(R.id.ok);
        okBtn.setTag(this);
        cancleBtn.setTag(this);
    }


    /**
     * Hides the message text and appends the given view to custom_layout, so the chosen layout
     * must contain a LinearLayout with that id.
     */
    public CommonDialog(Context context, View view, int type) {
        super(context, R.style.MyDialog);
        if (type == DIALOG_NORAML || type == DIALOG_CUSTOM) {

            setContentView(R.layout.view_common_dialog);
            content = (TextView) findViewById(R.id.content);
        } else if (type == DIALOG_NOTITLE) {

            setContentView(R.layout.view_common_dialog_notitle);

        }
        // Looked up after the branch so that the no-title layout also gets its content view before
        // it is hidden.
        content = (TextView) findViewById(R.id.content);
        content.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title);
        cancleBtn = (TextView) findViewById(R.id.cancle);
        mBottomLine = (ImageView) findViewById(R.id.line_iv);
        okBtn = (TextView) findViewById(R.id.ok);
        okBtn.setTag(this);
        cancleBtn.setTag(this);
        LinearLayout customLayout = (LinearLayout) findViewById(R.id.custom_layout);
        // The view must not already have a parent, or addView throws IllegalStateException.
        customLayout.addView(view);

    }

    /**
     * 用于外接使用的更改
     */
    public TextView getDialogTitleView() {
        return title;
    }

    public TextView getDialogContentView() {
        return content;
    }


    public void setDialogTitle(String text) {
        title.setText(text);
    }

    public void setDialogContent(String text) {
        // Skips the write when no content view was found, so the text is then silently dropped.
        if (content != null) {
            content.setText(text);
        }
    }

    public void setOkBtnContent(String text) {
        okBtn.setText(text);
    }

    public void setCancleBtnContent(String text) {
        cancleBtn.setText(text);
    }


    public void setOkClickListener(View.OnClickListener listener) {
        okBtn.setOnClickListener(listener);
    }

    public void setCancleClickListener(View.OnClickListener listener) {
        cancleBtn.setOnClickListener(listener);
    }

    public void setCancleBtnGone() {
        // With one button left, ok takes the single-button background, and the line image is
        // hidden along with cancel.
        okBtn.setBackgroundResource(R.drawable.about_me_dialog_onlyok_bg);
        cancleBtn.setVisibility(View.GONE);
        mBottomLine.setVisibility(View.GONE);
    }

    public void setDialogContentGone() {
        // GONE rather than INVISIBLE, so the empty message area takes no space.
        content.setVisibility(View.GONE);
    }

}
