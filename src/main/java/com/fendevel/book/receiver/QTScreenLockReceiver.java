/*
 * Opens the lock-screen activity whenever this broadcast arrives while the shared music manager
 * reports the playing state. In any other state the broadcast is ignored.
 */
package com.fendevel.book.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendevel.book.QTApplication;
import com.fendevel.book.activity.QTLockedActivity;
import com.fendevel.book.media.QTBaseServiceManager;
import com.fendevel.book.media.imp.QTMusicServiceManager;

public class QTScreenLockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        QTApplication app = (QTApplication) context.getApplicationContext();
        QTMusicServiceManager manager = app.getMusicManager();
        // 仅在正在播放时显示锁屏页
        if (manager.getPlayState() != QTBaseServiceManager.MPS_PLAY)
            return;
        Intent lockIntent = new Intent(context, QTLockedActivity.class);
        // A receiver context has no task of its own, so the activity must be started in a new
        // task.
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(lockIntent);
    }
}
