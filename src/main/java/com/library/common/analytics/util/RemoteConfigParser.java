/*
 * Applies a JSON configuration string to the shared preferences named by
 * AnalyticsConfig.prefsName. The top-level "json" field holds a nested JSON string with interval
 * values, floored at 24, and "count#limit" pairs that saveIntPair splits. A non-empty "whitelist"
 * string is stored as is. The preferences handle is cached in a static field from the first
 * context passed in. A parse error stops processing at that point, and keys already written before
 * it stay changed.
 */
package com.library.common.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

public class RemoteConfigParser {

    /**
     * Cached once from the first context passed in; later calls reuse it whatever context they
     * pass.
     */
    private static SharedPreferences prefs = null;

    public static void applyRemoteConfig(Context context, String result) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(AnalyticsConfig.prefsName, Context.MODE_PRIVATE);
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("json")) {
                // The "json" value is itself a JSON-encoded string, so it is parsed a second time.
                JSONObject childrenObj = new JSONObject(json.getString("json"));

                // mobileDcKey
                if (childrenObj.has("mobiledc")) {
                    int i = childrenObj.getInt("mobiledc");
                    // Every interval is floored at 24: a configured 12 is stored as 24, while 48
                    // is stored as 48. The same rule applies to mobileupload and activeUserInter
                    // below.
                    if (i <= 24) {
                        prefs.edit().putInt(AnalyticsConfig.mobileDcKey, 24).apply();
                    } else {
                        prefs.edit().putInt(AnalyticsConfig.mobileDcKey, i).apply();
                    }
                }

                if (childrenObj.has("mobileupload")) {
                    int i = childrenObj.getInt("mobileupload");
                    if (i <= 24) {
                        prefs.edit().putInt(AnalyticsConfig.mobileUploadKey, 24).apply();
                    } else {
                        prefs.edit().putInt(AnalyticsConfig.mobileUploadKey, i).apply();
                    }
                }

                // activeUserInterKey
                if (childrenObj.has("activeUserInter")) {
                    int i = childrenObj.getInt("activeUserInter");
                    if (i <= 24) {
                        prefs.edit().putInt(AnalyticsConfig.activeUserInterKey, 24).apply();
                    } else {
                        prefs.edit().putInt(AnalyticsConfig.activeUserInterKey, i).apply();
                    }
                }

                if (childrenObj.has("dc_login")) {
                    // Each dc_ value is a "count#limit" string that saveIntPair splits into two
                    // stored integers.
                    saveIntPair(prefs, AnalyticsConfig.loginCountKey, AnalyticsConfig.loginLimitKey, childrenObj.getString("dc_login"));
                }
                if (childrenObj.has("dc_app")) {
                    saveIntPair(prefs, AnalyticsConfig.appCountKey, AnalyticsConfig.appLimitKey, childrenObj.getString("dc_app"));
                }
                if (childrenObj.has("dc_use")) {
                    saveIntPair(prefs, AnalyticsConfig.useCountKey, AnalyticsConfig.useLimitKey, childrenObj.getString("dc_use"));
                }
                if (childrenObj.has("dc_flow")) {
                    saveIntPair(prefs, AnalyticsConfig.flowCountKey, AnalyticsConfig.flowLimitKey, childrenObj.getString("dc_flow"));
                }
                if (childrenObj.has("dc_status")) {
                    saveIntPair(prefs, AnalyticsConfig.statusCountKey, AnalyticsConfig.statusLimitKey, childrenObj.getString("dc_status"));
                }

                if (childrenObj.has("dc_op")) {
                    saveIntPair(prefs, AnalyticsConfig.opCountKey, AnalyticsConfig.opLimitKey, childrenObj.getString("dc_op"));
                }

                if (childrenObj.has("dc_root")) {
                    saveIntPair(prefs, AnalyticsConfig.rootCountKey, AnalyticsConfig.rootLimitKey, childrenObj.getString("dc_root"));
                }
            }
            if (json.has("whitelist")) {
                String whitelist = json.getString("whitelist");
                // An empty whitelist does not overwrite the previously stored one.
                if (!TextUtils.isEmpty(whitelist)) {
                    //更新加白列表
                    prefs.edit().putString("white_list", whitelist).apply();
                }
            }
            if (json.has("pubkey") && !TextUtils.isEmpty(json.getString("pubkey"))) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits s on '#', stores the first part as the count unchanged and the second as the limit
     * floored at 24. For example, "5#48" stores 5 and 48, and "5#10" stores 5 and 24. Without a
     * '#', the count is still saved, the arr[1] access throws, and the exception is caught, so the
     * limit keeps its old value.
     */
    private static void saveIntPair(SharedPreferences mPrefs, String countKey, String limitKey, String s) {
        try {

            String[] arr = s.split("#");
            if (arr.length > 0) {
                int count = Integer.parseInt(arr[0]);
                mPrefs.edit().putInt(countKey, count).apply();
                count = Integer.parseInt(arr[1]);
                if (count <= 24) {
                    mPrefs.edit().putInt(limitKey, 24).apply();
                } else {
                    mPrefs.edit().putInt(limitKey, count).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
