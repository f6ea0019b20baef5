/*
 * Holds one key-value parameter for a request body; null keys and values are stored as "".
 * toString encodes only the value.
 */
package com.library.common.analytics.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL参数设置以及格式化
 *
 */
public class UrlParam {
    /**
     * 参数的键
     */
    private String key;
    /**
     * 参数的值
     */
    private String value;

    /**
     * 设置参数的值
     */
    public void setValue(String value) {
        if (value == null) {
            this.value = "";
        } else {
            this.value = value;
        }
    }

    /**
     * 设置参数的键
     */
    public void setKey(String key) {
        if (key == null) {
            this.key = "";
        } else {
            this.key = key;
        }
    }

    /**
     * 构造方法
     *
     * @param key   参数的键
     * @param value 参数的值
     */
    public UrlParam(String key, String value) {
        this.setKey(key);
        this.setValue(value);
    }

    @Override
    public String toString() {
        String param = null;
        try {
            // The value is URL-encoded as UTF-8 and the key is inserted unchanged, e.g. key "q"
            // with value "a b&c" gives "q=a+b%26c". null is returned only if UTF-8 is unsupported,
            // which the Java platform requires to be available.
            param = this.key + "=" + URLEncoder.encode(this.value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return param;
    }

}
