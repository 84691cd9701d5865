/*
 * Opens a share panel for a book with Umeng's ShareAction, limited to the WeChat and WeChat
 * Moments targets. The activity given to the constructor hosts the panel and loads the thumbnail
 * image.
 */
package com.fendevel.book.controller;

import android.app.Activity;

import com.fendevel.book.entity.QTBook;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享控制：通过友盟分享到微信及朋友圈
 */
public class QTShareController {

    private final Activity mActivity;

    public QTShareController(Activity activity) {
        mActivity = activity;
    }

    /**
     * 打开分享面板，分享书籍的名称、内容、链接及封面
     */
    public void showShareDialog(QTBook book) {
        // The web card carries the book's URL, its name as title, its content as description and
        // its cover as thumb.
        UMWeb web = new UMWeb(book.getUrl());
        web.setTitle(book.getBookName());
        web.setDescription(book.getContent());
        web.setThumb(new UMImage(mActivity, book.getPressBookImg()));
        new ShareAction(mActivity)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .open();
    }
}
