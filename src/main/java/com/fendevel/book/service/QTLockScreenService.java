/*
 * Keeps one QTScreenLockReceiver for the whole service lifetime: it is registered in onCreate and
 * removed in onDestroy, both against the application context, so registration and removal match.
 */
package com.fendevel.book.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.fendevel.book.QTAppManager;
import com.fendevel.book.receiver.QTScreenLockReceiver;

/**
 * 锁屏服务：运行期间注册灭屏广播(只能动态注册)，灭屏时由QTScreenLockReceiver显示锁屏页。
 * 以Application注册，QTAppManager.exit(Application)也能移除它
 */
public class QTLockScreenService extends Service {

    private final QTScreenLockReceiver mReceiver = new QTScreenLockReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        QTAppManager.getInstance().addBroadcastReceiver(getApplicationContext(), mReceiver,
                new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null: the service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QTAppManager.getInstance().removeBroadcastReceiver(getApplicationContext(), mReceiver);
    }
}
