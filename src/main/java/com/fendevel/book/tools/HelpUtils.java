/*
 * Static helpers shared by screens: linear lookups in song and book lists by id, screen width,
 * network and asset image binding through xUtils, screen-width bucketing, weekday names and
 * analytics event reporting. The image helpers store the URL in the ImageView tag so a repeated
 * bind of the same URL is skipped.
 */
package com.fendevel.book.tools;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.fendevel.book.constant.QTConstant;
import com.fendevel.book.entity.QTBook;
import com.fendevel.book.entity.QTSong;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 常用的帮助方法
 *
 */
public class HelpUtils {

    /**
     * Linear scan that returns the first song with the id, or null when none match. The list
     * itself must not be null.
     */
    public static QTSong findSong(List<QTSong> songs, int songId){
        for (QTSong s : songs) {
            if (s.getSongId() == songId) {
                return s;
            }
        }
        return null;
    }

    public static QTBook findBook(List<QTBook> books, int bookId){
        for(QTBook b : books){
            if(b.getBookId() == bookId){
                return b;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first entry with the same song id, compared by id rather than
     * identity. Returns -1 for a null song or no match.
     */
    public static int findSongIndex(List<QTSong> songs, QTSong song){
        if(song != null){
            for(int i=0 ; i<songs.size() ; i++){
                if(songs.get(i).getSongId() == song.getSongId())
                    return i;
            }
        }
        return -1;
    }

    /**
     * Same id-based search for books; -1 means a null book or no match.
     */
    public static int findBookIndex(List<QTBook> books, QTBook book){
        if(book != null) {
            for (int i = 0; i < books.size(); i++) {
                if (books.get(i).getBookId() == book.getBookId())
                    return i;
            }
        }
        return -1;
    }

    /**
     * Width in physical pixels of the default display at its current orientation.
     */
    public static int getPhoneWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Width, height and radius are in dp and converted to pixels. defRes shows while loading and
     * failRes on error.
     */
    public static void showNetPicture(String url, ImageView imageView, int radius, int width, int height, int defRes, int failRes) {
        //如果imageView的唯一标识不等于将要加载的网络图片地址,则进行重新加载
        if (imageView.getTag() == null || !imageView.getTag().toString().equals(url)) {
            imageView.setTag(url);
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setSize(DensityUtil.dip2px(width), DensityUtil.dip2px(height))
                    .setRadius(DensityUtil.dip2px(radius))
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setLoadingDrawableId(defRes)
                    .setFailureDrawableId(failRes)
                    .build();
            x.image().bind(imageView, url, imageOptions);
        }
    }

    /**
     * Same as the sized overload but lets the loader choose the decoded size.
     */
    public static void showNetPicture(String url, ImageView imageView, int radius, int defRes, int failRes) {
        //如果imageView的唯一标识不等于将要加载的网络图片地址,则进行重新加载
        if (imageView.getTag() == null || !imageView.getTag().toString().equals(url)) {
            imageView.setTag(url);
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setRadius(DensityUtil.dip2px(radius))
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setLoadingDrawableId(defRes)
                    .setFailureDrawableId(failRes)
                    .build();
            x.image().bind(imageView, url, imageOptions);
        }
    }

    /**
     * Variant with no size and no rounding.
     */
    public static void showNetPicture(String url, ImageView imageView, int defRes, int failRes) {
        //如果imageView的唯一标识不等于将要加载的网络图片地址,则进行重新加载
        if (imageView.getTag() == null || !imageView.getTag().toString().equals(url)) {
            imageView.setTag(url);
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setLoadingDrawableId(defRes)
                    .setFailureDrawableId(failRes)
                    .build();
            x.image().bind(imageView, url, imageOptions);
        }
    }

    public static void showRoundPicture(ImageView imageView, int radius,String assetUrl){
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(radius))
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();
        x.image().bind(imageView,"assets://"+assetUrl,imageOptions);
    }

    /**
     * 缩放适应当前屏
     *
     * <code>QTConstant.SCREEN_WIDTH_RES</code>中设置最适合自己的值
     */
    public static void checkScreenResolution(Activity activity) {
        // Picks the bucket among 480, 720, 1080 and 1536 that is closest to the pixel width. A
        // width of 1440 gives distances 960, 720, 360 and 96, so 1536 is chosen.
        int screenWidth = getPhoneWidth(activity);
        int cal480 = Math.abs(screenWidth - 480);
        int cal720 = Math.abs(screenWidth - 720);
        int cal1080 = Math.abs(screenWidth - 1080);
        int cal1536 = Math.abs(screenWidth - 1536);

        int min = cal480;
        min = (min > cal720) ? cal720 : min;
        min = (min > cal1080) ? cal1080 : min;
        min = (min > cal1536) ? cal1536 : min;

        // Ties go to the smaller bucket because the checks run in ascending order. A width of 900
        // is 180 from both 720 and 1080, and 720 wins.
        if (min == cal480) {
            // Writes a static field, so the result is global and lasts until this method runs
            // again.
            QTConstant.SCREEN_WIDTH_RES = 480;
        } else if (min == cal720) {
            QTConstant.SCREEN_WIDTH_RES = 720;
        } else if (min == cal1080) {
            QTConstant.SCREEN_WIDTH_RES = 1080;
        } else {
            QTConstant.SCREEN_WIDTH_RES = 1536;
        }
    }

    /**
     * Maps 1 to Monday through 7 to Sunday. Any other value returns an empty string.
     */
    public static String getCNWeekday(int weekDay){
        String dayOfWeek = "";
        switch (weekDay){
            case 1:dayOfWeek="星期一";break;
            case 2:dayOfWeek="星期二";break;
            case 3:dayOfWeek="星期三";break;
            case 4:dayOfWeek="星期四";break;
            case 5:dayOfWeek="星期五";break;
            case 6:dayOfWeek="星期六";break;
            case 7:dayOfWeek="星期日";break;
            default:break;
        }
        return dayOfWeek;
    }

    /**
     * Reports an event with a single value to StatService, using the xUtils application context.
     */
    public static void bPoint(String eventId ,String value){
        StatService.onEvent(x.app(),eventId,value);
    }

    /**
     * Reports the same kind of event to MobclickAgent, so callers wanting both services call both
     * helpers.
     */
    public static void uPoint(String eventId ,String value){
        MobclickAgent.onEvent(x.app(),eventId,value);
    }
}
