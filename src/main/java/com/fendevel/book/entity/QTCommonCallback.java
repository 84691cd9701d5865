/*
 * Implements the xUtils request and progress callbacks. It logs the result, errors and
 * cancellations under the "QMTT" tag, and the remaining lifecycle and progress methods do nothing.
 * The constructor chosen decides whether the stored context is the application context or the one
 * passed in.
 */
package com.fendevel.book.entity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import org.xutils.common.Callback;

public class QTCommonCallback implements Callback.CommonCallback<String>,Callback.ProgressCallback<String> {
    private Context mContext;
    /**
     * @param context    applicationContext
     */
    public QTCommonCallback(Context context){
        // The application context is never a FragmentActivity, so objects built here never match
        // the finishing-activity check in onSuccess.
        this.mContext = context.getApplicationContext();
    }

    /**
     * @param context    Activity
     * @param waitingStr    未使用
     */
    public QTCommonCallback(Context context, String waitingStr){
        // Keeps the given context as is; waitingStr is ignored.
        this.mContext = context;
    }

    @Override
    public void onSuccess(String result) {
        Log.d("QMTT", result);
        // Returns early only when the context is a FragmentActivity that is finishing.
        if (mContext != null && mContext instanceof FragmentActivity && ((FragmentActivity) mContext).isFinishing())
            return;
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.d("QMTT", "onError--------"+ex.toString());
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        Log.d("QMTT", "onCancelled-------"+cex.toString());
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {

    }

}
