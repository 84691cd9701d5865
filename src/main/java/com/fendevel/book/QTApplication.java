/*
 * In onCreate the application object initialises the xUtils library and the sharing and analytics
 * SDKs. It creates the music service manager that activities fetch through getMusicManager. It
 * then fills the static channel, version and lyric-path fields and starts the lock-screen service.
 */
package com.fendevel.book;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.fendevel.book.media.imp.QTMusicServiceManager;
import com.fendevel.book.service.QTLockScreenService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareAPI;

import java.io.File;

import org.xutils.x;

/**
 * QTApplication
 */
public class QTApplication extends Application {

    /**
     * Stays -1 unless the manifest's application meta-data exists; when meta-data exists but has
     * no UMENG_CHANNEL key, Bundle.getInt yields 0.
     */
    public static int CHANNEL_ID = -1;
    public static String VERSION_NAME = "1.0";
    /**
     * Holds only the relative suffix until initPath prefixes it with the storage root.
     */
    public static String lrcPath = "/lrc";

    private QTMusicServiceManager mMusicManager;

    @Override
    public void onCreate() {
        super.onCreate();

        //xUtils3初始化
        x.Ext.init(this);

        //初始化友盟SDK
        UMShareAPI.get(this);
        Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
        MobclickAgent.setDebugMode(true);  //打开友盟统计debug模式

        // Built before the init methods run, so getMusicManager returns this instance to any
        // activity started after onCreate.
        mMusicManager = new QTMusicServiceManager(this);

        initChannelID();
        initVersion();
        initPath();

        //启动锁屏服务
        startService(new Intent(this, QTLockScreenService.class));
    }


    /**
     * 初始化版本信息
     */
    private void initVersion() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            VERSION_NAME = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化渠道ID
     */
    private void initChannelID() {
        try {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                ApplicationInfo info = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null)
                    CHANNEL_ID = info.metaData.getInt("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化存储路径
     */
    private void initPath() {
        String ROOT = "";
        // When external storage is not mounted, ROOT stays empty and the path becomes
        // /QTStory/lrc; otherwise it is the storage root plus /QTStory/lrc. The directory and its
        // parents are created when missing, and the mkdirs result is not checked.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ROOT = Environment.getExternalStorageDirectory().getPath();
        }
        ROOT = ROOT + "/QTStory";
        lrcPath = ROOT + lrcPath;
        File f = new File(lrcPath);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    public QTMusicServiceManager getMusicManager() {
        return mMusicManager;
    }
}
