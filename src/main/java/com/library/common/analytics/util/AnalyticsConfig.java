/*
 * Constant names for the analytics SharedPreferences file and its keys; the meaning of each value
 * rests with the code that reads and writes it.
 */
package com.library.common.analytics.util;

/**
 * 统计配置：SharedPreferences 的文件名与键名
 */
public class AnalyticsConfig {

    public static final String prefsName = "analytics_config";

    /**
     * These three keys stand alone, outside the count and limit pairs below.
     */
    public static final String mobileDcKey = "mobile_dc";
    public static final String mobileUploadKey = "mobile_upload";
    public static final String activeUserInterKey = "active_user_inter";

    /**
     * Keys come in count and limit pairs, one pair per record kind: login, app, use, flow, status,
     * op and root.
     */
    public static final String loginCountKey = "login_count";
    public static final String loginLimitKey = "login_limit";
    public static final String appCountKey = "app_count";
    public static final String appLimitKey = "app_limit";
    public static final String useCountKey = "use_count";
    public static final String useLimitKey = "use_limit";
    public static final String flowCountKey = "flow_count";
    public static final String flowLimitKey = "flow_limit";
    public static final String statusCountKey = "status_count";
    public static final String statusLimitKey = "status_limit";
    public static final String opCountKey = "op_count";
    public static final String opLimitKey = "op_limit";
    public static final String rootCountKey = "root_count";
    public static final String rootLimitKey = "root_limit";
}
