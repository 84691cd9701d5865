package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base class (not served by any registry).
 */
public abstract class BaseResp {
}
