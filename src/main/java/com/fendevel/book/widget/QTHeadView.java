/*
 * Builds a title bar from an inflated layout holding a back button, a title, an animated icon and
 * a state banner, and exposes setters for each. The icon calls pass straight through to the
 * QTAnimView controls. showHeadStateAnim plays an enter animation and then an exit animation on
 * the banner. When the exit ends, it reports through the registered OnAnimationCallback, if one is
 * set. Clicking the back button finishes the hosting Activity.
 */
package com.fendevel.book.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevel.book.R;

/**
 * 自定义头布局
 *
 */
public class QTHeadView extends RelativeLayout implements View.OnClickListener {
    private ImageView mBackIv;
    private TextView mTitleTv;
    private QTAnimView mAnimIv;
    private TextView mStateTv;

    public QTHeadView(Context context) {
        this(context, null);
    }

    public QTHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QTHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 初始化View
     *
     * @param context
     */
    private void initView(Context context) {
        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // lookups below search this view's own subtree; they must follow the inflate or they find
        // nothing.
        LayoutInflater.from(context).inflate(R.layout.view_head, this);
        mBackIv = findViewById(R.id.head_back);
        mTitleTv = findViewById(R.id.head_title);
        mAnimIv = findViewById(R.id.head_anim);
        mStateTv = findViewById(R.id.head_state);
        // Only the back button is wired to onClick; the other children take no clicks here.
        mBackIv.setOnClickListener(this);
    }

    /**
     * 设置标题文本
     *
     * @param title
     */
    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    /**
     * 动画结束回调
     */
    private OnAnimationCallback onAnimationCallback;
    public interface OnAnimationCallback {
        void onAnimationEnd();
    }
    /**
     * Replaces any earlier listener; passing null turns the end notification off.
     */
    public void setOnAnimationCallback(OnAnimationCallback onAnimationCallback) {
        this.onAnimationCallback = onAnimationCallback;
    }

    /**
     * 设置返回按钮的显隐
     *
     * @param visibility
     */
    public void setBackVisibility(int visibility) {
        mBackIv.setVisibility(visibility);
    }

    /**
     * 设置返回按钮的图片资源
     *
     * @param resId
     */
    public void setBackDrawable(int resId) {
        mBackIv.setImageResource(resId);
    }

    /**
     * 设置标题右侧动画图片资源
     *
     * @param resId
     */
    public void setAnimDrawable(int resId) {
        mAnimIv.setImageResource(resId);
    }

    /**
     * 开始标题右侧动画
     */
    public void startDisplayAnimation() {
        mAnimIv.startDisplayAnimation();
    }

    /**
     * 停止播放标题右侧动画
     */
    public void stopDisplayAnimation() {
        mAnimIv.stopDisplayAnimation();
    }

    public void showHeadStateAnim(int drawableResId, int bgColorId, String text) {
        // Drops any animation still attached to the banner before its icon, colour and text are
        // replaced.
        mStateTv.clearAnimation();

        Drawable drawable = getContext().getResources().getDrawable(drawableResId);
        mStateTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mStateTv.setBackgroundColor(getResources().getColor(bgColorId));
        mStateTv.setText(text);

        final Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_head_tips_in);
        final Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_head_tips_out);
        // The exit animation waits 500 ms after it is started, so the banner stays fully shown for
        // half a second between enter and exit.
        outAnimation.setStartOffset(500);

        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chaining here means the exit runs only after the enter completes, and both run
                // on the same banner view.
                mStateTv.startAnimation(outAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The callback is optional; with none registered the sequence simply ends.
                if (onAnimationCallback != null)
                    onAnimationCallback.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mStateTv.startAnimation(inAnimation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                // Assumes the view's context is the Activity itself, since the cast needs it.
                Activity activity = (Activity) getContext();
                activity.finish();
                break;
        }
    }
}
