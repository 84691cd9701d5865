/*
 * Drives a drag-to-close gesture on a child view. setTouchView installs this layout as the child's
 * touch listener. onTouch records the raw X on down, moves the child by the rightward distance,
 * and on release or cancel animates it off or back. The width that decides the outcome is this
 * layout's own width, not the child's.
 */
package com.fendevel.book.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 向右滑动关闭的布局：拖动触摸View时内容跟随手指，松手时超过一半宽度则滑出并回调
 * onSlidingFinish，否则滑回原位
 */
public class QTSlidingFinishLayout extends RelativeLayout implements View.OnTouchListener {

    private View mTouchView;
    /**
     * Raw screen X of the last ACTION_DOWN; every move is measured from it.
     */
    private float mDownX;
    private OnSlidingFinishListener mOnSlidingFinishListener;

    public QTSlidingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlidingFinishListener(OnSlidingFinishListener onSlidingFinishListener) {
        mOnSlidingFinishListener = onSlidingFinishListener;
    }

    /**
     * 设置接收滑动的View，它随手指移动
     */
    public void setTouchView(View touchView) {
        mTouchView = touchView;
        // Replaces any touch listener the view already had.
        mTouchView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw (screen) X is used so the offset stays right while the view moves under the
                // finger.
                mDownX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 只能向右滑动
                mTouchView.setTranslationX(Math.max(0, event.getRawX() - mDownX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // getWidth() / 2 is integer division. Example: width 720, released at 400 px gives
                // 400 > 360, so the view slides to 720 and then notifies the listener; released at
                // 300 px, it slides back to 0.
                if (mTouchView.getTranslationX() > getWidth() / 2) {
                    // withEndAction runs after the animation ends, so the listener fires only once
                    // the view has moved its full width.
                    mTouchView.animate().translationX(getWidth()).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnSlidingFinishListener != null) {
                                mOnSlidingFinishListener.onSlidingFinish();
                            }
                        }
                    });
                } else {
                    mTouchView.animate().translationX(0);
                }
                break;
        }
        // Consuming every event keeps MOVE and UP coming to this listener.
        return true;
    }

    public interface OnSlidingFinishListener {
        void onSlidingFinish();
    }
}
