/*
 * Read-only holder for a banner; bannerContent is an untyped map, so callers must cast its values,
 * such as the "url" entry.
 */
package com.fendevel.book.entity;

import java.util.Map;

/**
 * Banner：名称、图片及内容(其"url"为跳转地址)
 */
public class QTBanner {

    private String bannerName;
    private String bannerImg;
    private Map<String, Object> bannerContent;

    public String getBannerName() {
        return bannerName;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    public Map<String, Object> getBannerContent() {
        return bannerContent;
    }
}
