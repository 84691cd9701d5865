package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for Umeng share's image (not served by any registry): it keeps the image's url.
 */
public class UMImage {

    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        return mUrl;
    }
}
