/*
 * xUtils row in table "db_cache" holding one string value under a caller-chosen string key;
 * because autoGen is false, the key is never generated and must be set before saving.
 */
package com.fendevel.book.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 数据缓存：以key为主键保存一个值
 */
@Table(name = "db_cache")
public class QTDbCache {

    @Column(name = "cache_key", isId = true, autoGen = false)
    private String key;

    @Column(name = "cache_value")
    private String value;

    /**
     * Needed by xUtils to create rows when reading.
     */
    public QTDbCache() {
    }

    public QTDbCache(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
