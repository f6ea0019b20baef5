/*
 * Stamps the app's traffic record with the current time when Wi-Fi finishes turning on or off. It
 * reuses the connectivity receiver's load and save, so both receivers edit the same row.
 */
package com.library.common.analytics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.library.common.analytics.beans.TrafficBean;
import com.library.common.analytics.util.Logger;

/**
 * WiFi打开/关闭时，记下本应用流量记录的时间
 */
public class WifiStateChangedDynamicReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            // Intermediate enabling and disabling states, and an unknown or missing extra, leave
            // the record untouched.
            if (state != WifiManager.WIFI_STATE_ENABLED && state != WifiManager.WIFI_STATE_DISABLED) {
                return;
            }
            TrafficBean bean = ConnectivityChangeDynamicReceiver.loadAppTraffic(context);
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                bean.lastOpenWifi = System.currentTimeMillis();
            } else {
                bean.lastCloseWifi = System.currentTimeMillis();
            }
            // Only one of the two times changes per broadcast; the other keeps its stored value.
            ConnectivityChangeDynamicReceiver.saveAppTraffic(context, bean);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
