/*
 * Singleton that reads and writes QTDbCache rows in the "qt_book.db" database (version 1) through
 * xUtils. Each call gets its DbManager from x.getDb with the same config. Database errors are
 * printed and swallowed, so callers see null or no effect.
 */
package com.fendevel.book.db;

import com.fendevel.book.entity.QTDbCache;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 数据库帮助类：以键值对缓存服务器数据
 */
public class DBHelper {

    private static DBHelper instance;

    /**
     * One shared config, so every call opens the same database.
     */
    private final DbManager.DaoConfig mDaoConfig = new DbManager.DaoConfig()
            .setDbName("qt_book.db")
            .setDbVersion(1);

    private DBHelper() {
    }

    public static DBHelper getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    /**
     * 查找缓存，没有或出错时返回null
     */
    public QTDbCache findKeyValue(String key) {
        try {
            // findById matches key against the cache_key id column.
            return x.getDb(mDaoConfig).findById(QTDbCache.class, key);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存缓存，替换同一key之前的值
     */
    public void saveKeyValue(QTDbCache cache) {
        try {
            x.getDb(mDaoConfig).saveOrUpdate(cache);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
