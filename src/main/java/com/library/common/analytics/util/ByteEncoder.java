/*
 * Encodes bytes as Base64 on one line, since NO_WRAP leaves out line breaks.
 */
package com.library.common.analytics.util;

import android.util.Base64;

/**
 * 把字节数组编码成可传输的字符串（Base64）
 */
public class ByteEncoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
