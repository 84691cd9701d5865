/*
 * Base activity that registers each instance with QTAppManager and with a local receiver for four
 * music-state actions. Each broadcast becomes an overridable hook, and each subclass is reported
 * to two analytics SDKs under its simple class name. Registrations made in onCreate are undone in
 * onDestroy.
 */
package com.fendevel.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.fendevel.book.entity.QTBook;
import com.umeng.analytics.MobclickAgent;

public class QTBaseActivity extends AppCompatActivity {

    /**
     * Reads the intent_book extra for every action, including broadcast_music_none, whose hook
     * takes no book; actions other than these four are ignored.
     */
    private BroadcastReceiver mMusicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            QTBook book = intent.getParcelableExtra("intent_book");

            if ("broadcast_music_pause".equals(action)) {
                onMusicPause(book);
            } else if ("broadcast_music_play".equals(action)) {
                onMusicPlay(book);
            } else if ("broadcast_music_prepare".equals(action)) {
                onMusicPrepare(book);
            } else if ("broadcast_music_none".equals(action)) {
                onMusicNone();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        QTAppManager.getInstance().addActivity(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_music_pause");
        filter.addAction("broadcast_music_play");
        filter.addAction("broadcast_music_prepare");
        filter.addAction("broadcast_music_none");
        // LocalBroadcastManager delivers only broadcasts sent within this process, so only in-app
        // senders reach these hooks.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMusicReceiver, filter);
    }

    /**
     * 提供给子类更新播放状态（准备状态）
     */
    protected void onMusicPrepare(QTBook book) {
    }

    /**
     * 提供给子类更新播放状态（暂停状态）
     */
    protected void onMusicPause(QTBook book) {
    }

    /**
     * 提供给子类更新播放状态（播放状态）
     */
    protected void onMusicPlay(QTBook book) {
    }

    /**
     * 提供给子类更新播放状态（没有状态）
     */
    protected void onMusicNone() {
    }

    /**
     * 百度及友盟页面统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Page names come from getClass().getSimpleName(), so each subclass is reported under its
        // own name rather than QTBaseActivity.
        StatService.onPageStart(this, getClass().getSimpleName());
        StatService.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    /**
     * 百度及友盟页面统计
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, getClass().getSimpleName());
        StatService.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity from the manager's list and unregisters the receiver, pairing with
        // onCreate so no hook is called on a destroyed page.
        QTAppManager.getInstance().removeActivity(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMusicReceiver);
    }
}
