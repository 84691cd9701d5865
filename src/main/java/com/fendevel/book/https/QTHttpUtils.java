/*
 * Sends asynchronous HTTP requests for the picture-book backend through the xUtils library and
 * hands the raw string reply to the caller's callback. A static block picks BASE_URL from
 * QTApplication.CHANNEL_ID once, when the class loads. The public request methods put their
 * parameters into a ContentValues and pass it to the private get helper, which adds the os and v
 * query parameters before sending. Results arrive only in the callback, so callers must not expect
 * data when a method returns.
 */
package com.fendevel.book.https;

import android.content.ContentValues;

import com.fendevel.book.QTApplication;
import com.fendevel.book.entity.QTCommonCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Filename: QTHttpUtils.java{绘本内容请求类，包含所有的绘本相关的请求信息}
 * <p/>
 */
public class QTHttpUtils {

    /**
     * This initial value is always replaced by the static block, because every branch assigns
     * BASE_URL. The field is public and not final, so other code can still change it after the
     * class loads.
     */
    public static String BASE_URL = "http://203.0.113.10:8081/api";

    static {
        // Channels 9900 and 0, and every channel other than 9901, end up with the same base URL.
        // Only 9901 gets a different one.
        if (QTApplication.CHANNEL_ID == 9900 || QTApplication.CHANNEL_ID == 0) {
            BASE_URL = "http://api.picbook.example";    //正式服
        } else if (QTApplication.CHANNEL_ID == 9901) {
            BASE_URL = "http://192.168.1.107:8080/api";
        } else {
            BASE_URL = "http://api.picbook.example";
        }
    }

    /**
     * Get工具类
     */
    private static void get(String url, ContentValues paramsValue, Callback.CommonCallback<String> callback) {
        RequestParams requestParams = new RequestParams(url);
        // Every GET carries os=android and the app version as v, ahead of the caller's own
        // parameters. A null paramsValue sends only these two.
        requestParams.addQueryStringParameter("os", "android");
        requestParams.addQueryStringParameter("v", QTApplication.VERSION_NAME);
        if (paramsValue != null) {
            for (String key : paramsValue.keySet()) {
                // getAsString turns each stored value into text, so an int such as pageNo goes out
                // in decimal form.
                requestParams.addQueryStringParameter(key, paramsValue.getAsString(key));
            }
        }

        x.http().get(requestParams, callback);
    }

    private static void post(String url, ContentValues paramsValue, Callback.CommonCallback<String> callback) {
        RequestParams requestParams = new RequestParams(url);
        // This helper differs from the GET helper in one way: keys whose value is null are skipped
        // here instead of being passed on.
        requestParams.setAsJsonContent(true);
        requestParams.addQueryStringParameter("os", "android");
        requestParams.addQueryStringParameter("v", QTApplication.VERSION_NAME);

        if (paramsValue != null) {
            for (String key : paramsValue.keySet()) {
                if (paramsValue.get(key) != null)
                    requestParams.addQueryStringParameter(key, paramsValue.get(key).toString());
            }
        }

        x.http().post(requestParams, callback);
    }

    /**
     * This helper builds a multipart upload. Plain values go on the query string, and each file
     * becomes a body part labelled image/jpeg under its map key, with the file's own name.
     */
    private static void post(String url, ContentValues paramsValue, HashMap<String, File> paramsFile, Callback.CommonCallback<String> callback) {
        try {
            RequestParams requestParams = new RequestParams(url);
            requestParams.setMultipart(true);
            requestParams.addQueryStringParameter("os", "android");
            requestParams.addQueryStringParameter("v", QTApplication.VERSION_NAME);


            if (paramsValue != null) {
                for (String key : paramsValue.keySet()) {
                    requestParams.addQueryStringParameter(key, paramsValue.getAsString(key));
                }
            }
            if (paramsFile != null) {
                for (String key : paramsFile.keySet()) {
                    // Each file is opened as a stream here. A missing file throws
                    // FileNotFoundException, which jumps to the catch below before the request is
                    // sent.
                    requestParams.addBodyParameter(key, new FileInputStream(paramsFile.get(key)), "image/jpeg", paramsFile.get(key).getName());
                }
            }
            x.http().post(requestParams, callback);
        } catch (FileNotFoundException e) {
            // The exception is only printed, so in that case the callback is never called at all.
            e.printStackTrace();
        }
    }

    /**
     * GEt请求工具类
     */
    private static void get(String url, Callback.CommonCallback<String> callback) {
        get(url, null, callback);
    }


    /**
     * 获取绘本的内容
     */
    public static void getBookCategories(QTCommonCallback callback) {
        // An empty ContentValues means the request carries only os and v.
        ContentValues paramsValue = new ContentValues();
        get(BASE_URL + "/book/categoryList", paramsValue, callback);
    }

    /**
     * 获取绘本的某个类型的数内容
     */
    public static void getCategoryBooks(int userId, int pageNo, String catIds, QTCommonCallback callback) {
        ContentValues paramsValue = new ContentValues();
        // catIds is sent as a single string, exactly as the caller passed it, and appName is fixed
        // to book.
        paramsValue.put("likeUserId", userId);
        paramsValue.put("pageNo", pageNo);
        paramsValue.put("catIds", catIds);
        paramsValue.put("appName", "book");
        get(BASE_URL + "/books", paramsValue, callback);
    }

    /**
     * 根据id获取相应的数据内容
     */
    public static void getSongById(long songId, QTCommonCallback callback) {
        // The song id is part of the path, so the query string holds only os and v.
        ContentValues paramsValue = new ContentValues();
        get(BASE_URL + "/song/" + songId, paramsValue, callback);
    }

    /**
     * 获取banner信息
     */
    public static void getBanners(QTCommonCallback callback) {
        ContentValues paramsValue = new ContentValues();
        paramsValue.put("location", "6");  //根据location参入相应的banner类型
        get(BASE_URL + "/banners", paramsValue, callback);
    }


}
