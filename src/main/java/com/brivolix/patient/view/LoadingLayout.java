/*
 * Takes the single child declared in XML as the content, then adds three inflated state views
 * beside it once inflation finishes. Each show call makes one of the four views visible and sets
 * the others to GONE. The error text written in the layout is saved, so showError can restore it
 * after showErrorByText has replaced it. The setters and show calls need onFinishInflate to have
 * run, because the state views and their text views are null before then.
 */
package com.brivolix.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivolix.patient.R;

/**
 * 包住一个内容子控件, 在加载中、内容、空数据、出错四种视图间切换
 */
public class LoadingLayout extends FrameLayout {

    private View mContent, mLoading, mEmpty, mError;
    private TextView mEmptyTv, mEmptyBtn, mErrorTv;
    private CharSequence mErrorText;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first declared child is the content. If the layout declares none, mContent stays
        // null, show() skips it, and showContent hides every state view.
        mContent = getChildAt(0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mLoading = inflater.inflate(R.layout.view_loading, this, false);
        mEmpty = inflater.inflate(R.layout.view_loading_empty, this, false);
        mError = inflater.inflate(R.layout.view_loading_error, this, false);
        addView(mLoading);
        addView(mEmpty);
        addView(mError);
        mEmptyTv = (TextView) mEmpty.findViewById(R.id.tv_empty_content);
        mEmptyBtn = (TextView) mEmpty.findViewById(R.id.btn_empty_retry);
        mErrorTv = (TextView) mError.findViewById(R.id.tv_error_content);
        // Kept as the default error message, because showErrorByText overwrites this text view.
        mErrorText = mErrorTv.getText();
        // The content starts visible and all three state views start hidden.
        showContent();
    }

    private void show(View v) {
        if (mContent != null) {
            mContent.setVisibility(v == mContent ? VISIBLE : GONE);
        }
        mLoading.setVisibility(v == mLoading ? VISIBLE : GONE);
        mEmpty.setVisibility(v == mEmpty ? VISIBLE : GONE);
        mError.setVisibility(v == mError ? VISIBLE : GONE);
    }

    public void showLoading() {
        show(mLoading);
    }

    public void showContent() {
        show(mContent);
    }

    public void showEmpty() {
        show(mEmpty);
    }

    public void showError() {
        showErrorByText(mErrorText.toString());
    }

    public void showErrorByText(String text) {
        mErrorTv.setText(text);
        show(mError);
    }

    public void setOnRetryClickListener(OnClickListener l) {
        // The retry button is looked up on every call instead of being kept in a field.
        mError.findViewById(R.id.btn_error_retry).setOnClickListener(l);
    }

    public void setOnEmptyClickListener(OnClickListener l) {
        mEmptyBtn.setOnClickListener(l);
    }

    public void setEmptyTvContent(String text) {
        mEmptyTv.setText(text);
    }

    public void setEmptyBtnContent(String text) {
        mEmptyBtn.setText(text);
    }
}
