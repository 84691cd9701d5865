/*
 * Wraps an ImageView whose drawable may be a frame animation and gives callers start, stop and
 * jump-to-frame controls over it. Each control reads the current drawable at call time, so it acts
 * on whatever image was set last. It does nothing when that drawable is missing or is not an
 * AnimationDrawable.
 */
package com.fendevel.book.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义ImageView，用于控制帧动画开始与停止
 *
 */
public class QTAnimView extends ImageView {
    private Context mContext;

    public QTAnimView(Context context) {
        super(context);
        this.mContext = context;
    }

    public QTAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public QTAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * 设置默认Drawable
     *
     * @param pos
     */
    public void setSelection(int pos) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            // Stopping first keeps the chosen frame on screen; a running animation would move past
            // it on its next frame.
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }

            animationDrawable.selectDrawable(pos);
        }
    }

    /**
     * 开始播放动画
     */
    public void startDisplayAnimation() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }
    }

    /**
     * 停止播放动画
     */
    public void stopDisplayAnimation() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            // Rewinding to frame 0 before stopping leaves the view on the first frame rather than
            // wherever playback halted.
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
        }
    }
}
