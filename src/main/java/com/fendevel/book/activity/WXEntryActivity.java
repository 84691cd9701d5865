/*
 * WeChat callback activity that lets the Umeng callback base handle each request or response and
 * then finishes, so it never stays open.
 */
package com.fendevel.book.activity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信分享回调
 */
public class WXEntryActivity extends WXCallbackActivity
{
    @Override
    public void onReq(final BaseReq req)
    {
        super.onReq(req);
        finish();
    }

    @Override
    public void onResp(final BaseResp resp)
    {
        super.onResp(resp);
        finish();
    }
}
