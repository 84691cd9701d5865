package com.umeng.socialize.media;

/**
 * Stand-in for Umeng share's web page (not served by any registry): it keeps what would be shared.
 */
public class UMWeb {

    private final String mUrl;
    private String mTitle;
    private String mDescription;
    private UMImage mThumb;

    public UMWeb(String url) {
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    @Override
    public String toString() {
        return mTitle + "\n" + mDescription + "\n" + mUrl + "\n" + mThumb;
    }
}
