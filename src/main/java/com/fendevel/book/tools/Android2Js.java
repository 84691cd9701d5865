/*
 * Bridge object exposed to JavaScript in a WebView page. Its methods let the page open the
 * now-playing screen, query and pause playback, and close the hosting activity. The methods read
 * the application's shared music manager, looked up once in the constructor. The private helper
 * calls a named JavaScript function back on the main thread through the Handler.
 */
package com.fendevel.book.tools;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fendevel.book.QTApplication;
import com.fendevel.book.activity.QTBookDisplayActivity;
import com.fendevel.book.activity.QTWebViewActivity;
import com.fendevel.book.entity.QTBook;
import com.fendevel.book.media.QTBaseServiceManager;

public class Android2Js {

    private final QTWebViewActivity mActivity;
    private final WebView mWebView;
    private Handler mHandler;
    private QTBaseServiceManager mManager;

    public Android2Js(QTWebViewActivity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
        // Bound to the main looper so posted work runs on the UI thread, where the WebView must be
        // used. JavascriptInterface methods are called on a WebView background thread.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mManager = ((QTApplication)mActivity.getApplication()).getMusicManager();
    }

    /**
     * 调用JS方法
     * @param functionName JS方法名
     */
    private void executeJSFunction(final String functionName) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked at run time, not at post time, because the activity may finish before
                // the posted task runs.
                if (mActivity.isFinishing() || mWebView == null) {
                    return;
                }
                // For example, functionName "refresh" loads "javascript:refresh()", a call with no
                // arguments.
                mWebView.loadUrl("javascript:" + functionName + "()");
            }
        });
    }

    /**
     * 跳转到当前播放页面
     */
    @JavascriptInterface
    public boolean toPlayingActivity() {
        QTBook b = mManager.getPlayBook();
        // Returns false when nothing has been selected for playback, so the page can react without
        // a screen opening.
        if (b == null)
            return false;

        Intent intent = new Intent(mActivity, QTBookDisplayActivity.class);
        intent.putExtra("intent_book",b);
        mActivity.startActivity(intent);
        return true;
    }

    /**
     * 当前是否正在播放音乐
     */
    @JavascriptInterface
    public boolean isPlaying() {
        return mManager.getPlayState() == QTBaseServiceManager.MPS_PLAY;
    }

    /**
     * 暂停音乐
     */
    @JavascriptInterface
    public void pause() {
        // Pauses only when currently playing, so calling this from the page while stopped or
        // paused has no effect.
        if (mManager != null && isPlaying())
            mManager.pause();
    }

    /**
     * finish当前WebView所在页面
     */
    @JavascriptInterface
    public void finish(){
        mActivity.finish();
    }
}
