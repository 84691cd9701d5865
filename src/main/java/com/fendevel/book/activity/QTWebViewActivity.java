/*
 * Shows a web page from the "intent_url" extra in a WebView, with the app's head view shown or
 * hidden by what QmttUriParse.showAppHead says about that URL. onCreate injects the views first,
 * then turns on JavaScript, exposes an Android2Js bridge to page scripts under the name "android",
 * and installs a chrome client that copies each page title into the head. The URL is loaded last,
 * so all these hooks are in place before the page runs.
 */
package com.fendevel.book.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendevel.book.QTBaseActivity;
import com.fendevel.book.R;
import com.fendevel.book.tools.Android2Js;
import com.fendevel.book.tools.QmttUriParse;
import com.fendevel.book.widget.QTHeadView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 网页界面：打开intent_url，按QmttUriParse决定是否显示应用标题栏，并提供JS接口Android2Js
 */
@ContentView(R.layout.activity_web_view)
public class QTWebViewActivity extends QTBaseActivity {

    @ViewInject(R.id.web_head)
    private QTHeadView mHead;

    @ViewInject(R.id.web_view)
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // x.view().inject fills mHead and mWebView from the layout; both are null until this call.
        x.view().inject(this);

        String url = getIntent().getStringExtra("intent_url");
        mHead.setVisibility(new QmttUriParse().showAppHead(url) ? View.VISIBLE : View.GONE);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new Android2Js(this, mWebView), "android");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title is written to mHead even when the head is GONE.
                mHead.setTitle(title);
            }
        });
        mWebView.loadUrl(url);
    }
}
