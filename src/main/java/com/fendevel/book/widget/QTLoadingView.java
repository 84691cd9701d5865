/*
 * Full-screen placeholder that shows an animated icon with a tip line while content loads, and can
 * switch to an offline message. Each constructor inflates the layout and sets this view's
 * orientation, centring, size and background in init, then starts the icon's animation. setLoading
 * and setNetworkUnreachable later swap the icon image and the tip text.
 */
package com.fendevel.book.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.book.R;

/**
 * 数据空缺-缺省页
 */
public class QTLoadingView extends LinearLayout {
    /**
     * Assigned in each constructor before init runs, because init inflates through it.
     */
    private final LayoutInflater mInflater;
    private QTAnimView mLoadingImage;
    private TextView mLoadingTips;

    public QTLoadingView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public QTLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public QTLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        init();
    }

    private void init() {
        mInflater.inflate(R.layout.view_loading, this);

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);
        this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(getResources().getColor(R.color.head_bg_color));

        mLoadingImage = findViewById(R.id.loading_icon);
        mLoadingTips = findViewById(R.id.loading_tips);

        // Starts whatever drawable the inflated layout put on the icon; this only has effect if
        // that drawable is an AnimationDrawable.
        mLoadingImage.startDisplayAnimation();
    }

    /**
     * 设置为正在加载提示语
     */
    public void setLoading() {
        mLoadingImage.setImageResource(R.drawable.anim_loading);
        mLoadingTips.setText(R.string.loading_tip_text);
        // The restart is needed because the drawable just set has not been started by any earlier
        // call.
        mLoadingImage.startDisplayAnimation();
    }

    /**
     * 设置为离线提示语
     */
    public void setNetworkUnreachable() {
        mLoadingImage.setImageResource(R.drawable.ic_network_fail);
        mLoadingTips.setText(R.string.loading_network_unreachable_tips);
    }
}
