/*
 * Logs caught exceptions as warnings with their stack trace under one tag.
 */
package com.library.common.analytics.util;

import android.util.Log;

/**
 * 统计库的日志输出
 */
public class Logger {

    private static final String TAG = "analytics";

    public static void logException(Exception e) {
        Log.w(TAG, e);
    }
}
