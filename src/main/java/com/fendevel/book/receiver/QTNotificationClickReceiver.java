/*
 * On a notification tap, closes the lock-screen activity if it is on top, then opens the book
 * display screen for the book the shared music manager is playing.
 */
package com.fendevel.book.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendevel.book.QTAppManager;
import com.fendevel.book.QTApplication;
import com.fendevel.book.activity.QTBookDisplayActivity;
import com.fendevel.book.activity.QTLockedActivity;

public class QTNotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Activity activity = QTAppManager.getInstance().getTopActivity();
        // Only the top activity is checked, so a lock screen lower in the stack stays open.
        if (activity != null && activity instanceof QTLockedActivity)
            activity.finish();
        Intent i = new Intent(context, QTBookDisplayActivity.class);
        i.putExtra("intent_book", ((QTApplication) context.getApplicationContext()).getMusicManager().getPlayBook());
        // Needed because the start comes from a receiver context, not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
