/*
 * Splash screen that starts Baidu statistics, turns off Umeng's automatic page-duration tracking
 * and sets the market image for the build's channel. It then posts a delayed message to a handler
 * that holds the activity only through a weak reference. After 3000 ms the handler opens the main
 * screen and finishes the splash, unless the splash is already finishing.
 */
package com.fendevel.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.fendevel.book.QTApplication;
import com.fendevel.book.QTBaseActivity;
import com.fendevel.book.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 欢迎界面
 */
@ContentView(R.layout.activity_welcome)
public class QTWelcomeActivity extends QTBaseActivity
{
    @ViewInject(R.id.welcome_market)
    private ImageView mMarketIv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // 初始化百度统计
        StatService.start(this);

        // 关闭页面停等时长自动统计功能
        MobclickAgent.openActivityDurationTrack(false);

        // 添加市场图标
        addMarketIcon();

        MyHandler handler = new MyHandler(this);
        // The message's what value is ignored; any message sent to this handler triggers the
        // switch to the main screen.
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * 跳转至主界面
     */
    private void toMainActivity()
    {
        Intent intent = new Intent(this, QTMainActivity.class);
        startActivity(intent);
        // Finishing the splash takes it off the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    /**
     * 添加市场图标
     */
    private void addMarketIcon()
    {
        // The image is hidden before the switch, so a channel id with no case leaves it hidden
        // with its layout default.
        mMarketIv.setVisibility(View.GONE);

        switch (QTApplication.CHANNEL_ID)
        {
            case 1: // 应用宝
                mMarketIv.setImageResource(R.drawable.ic_market_tx);
                mMarketIv.setVisibility(View.GONE);
                break;
            case 5: // 360
                mMarketIv.setImageResource(R.drawable.ic_market_360);
                mMarketIv.setVisibility(View.GONE);
                break;
            case 6: // 小米
                mMarketIv.setImageResource(R.drawable.ic_market_mi);
                mMarketIv.setVisibility(View.GONE);
                break;
            case 14: // PP助手
                mMarketIv.setImageResource(R.drawable.ic_market_pp);
                mMarketIv.setVisibility(View.GONE);
                break;
            case 21: // 金立
                mMarketIv.setImageResource(R.drawable.ic_market_jinli);
                mMarketIv.setVisibility(View.GONE);
                break;
            case 37: // 搜狗
                mMarketIv.setImageResource(R.drawable.ic_market_sougou);
                mMarketIv.setVisibility(View.GONE);
                break;
        }
    }

    private static class MyHandler extends Handler
    {
        private final WeakReference<QTWelcomeActivity> mActivity;

        public MyHandler(QTWelcomeActivity activity)
        {
            mActivity = new WeakReference<QTWelcomeActivity>(activity);
        }

        public void handleMessage(Message msg)
        {
            QTWelcomeActivity activity = mActivity.get();
            // The isFinishing check stops the main screen from opening if the splash was closed
            // during the 3 s wait.
            if (activity != null && !activity.isFinishing())
            {
                activity.toMainActivity();
            }
        }
    }
}
