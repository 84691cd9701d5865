package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for Umeng share's WeChat callback page (not served by any registry). WeChat starts it
 * only to hand back the result of a share, so it passes the start on to onResp.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onResp(new BaseResp() {
        });
    }

    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp resp) {
    }
}
