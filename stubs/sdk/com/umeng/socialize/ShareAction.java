package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.Arrays;

/**
 * Stand-in for Umeng share's share board (not served by any registry): open() shows a plain
 * dialog naming what would be shared and where, and sends nothing.
 */
public class ShareAction {

    private final Activity mActivity;
    private UMWeb mWeb;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public void open() {
        new AlertDialog.Builder(mActivity)
                .setTitle("Share to " + Arrays.toString(mDisplayList))
                .setMessage(String.valueOf(mWeb))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
