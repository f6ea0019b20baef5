/*
 * On each connectivity broadcast, counts the app's bytes since the last reading and adds them to
 * the Wi-Fi or mobile total of its traffic record. loadAppTraffic finds the record by package name
 * or starts a new one at the current reading. uidTraffic sums received and sent bytes from
 * TrafficStats, and saveAppTraffic updates or inserts the row. The Wi-Fi state receiver reuses
 * load and save for its timestamps.
 */
package com.library.common.analytics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;

import com.library.common.analytics.beans.TrafficBean;
import com.library.common.analytics.database.TrafficRecords;
import com.library.common.analytics.util.DeviceInfo;
import com.library.common.analytics.util.DeviceUtils;
import com.library.common.analytics.util.Logger;

/**
 * 网络变化时，把上次记录以来本应用的流量计入WiFi或移动网络
 */
public class ConnectivityChangeDynamicReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            TrafficBean bean = loadAppTraffic(context);
            // Example: curRecord 1000 and total 1500 give used 500; total 200 after a reboot gives
            // used 200.
            long total = uidTraffic(bean.uid);
            // after a reboot the reading starts again from 0, so a lower one is all new traffic
            long used = total < bean.curRecord ? total : total - bean.curRecord;
            // Bytes go to whichever type DeviceInfo reports when the broadcast arrives; any value
            // other than "WIFI" counts as mobile.
            if ("WIFI".equals(DeviceInfo.getNetworkType(context))) {
                bean.trafficWifi += used;
            } else {
                bean.trafficMobile += used;
            }
            // Storing the new reading makes the next broadcast count only traffic after this one.
            bean.curRecord = total;
            saveAppTraffic(context, bean);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 本应用已收发的字节数
     */
    static long uidTraffic(int uid) {
        return TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
    }

    /**
     * 读取本应用的流量记录，没有时从当前流量读数开始一条新记录
     */
    static TrafficBean loadAppTraffic(Context context) {
        String packName = context.getPackageName();
        for (TrafficBean bean : TrafficRecords.loadAll(context)) {
            if (packName.equals(bean.packName)) {
                return bean;
            }
        }
        TrafficBean bean = new TrafficBean();
        bean.packName = packName;
        bean.uid = DeviceUtils.getAppUid(context, packName);
        bean.curRecord = uidTraffic(bean.uid);
        return bean;
    }

    static void saveAppTraffic(Context context, TrafficBean bean) {
        if (TrafficRecords.exists(context, bean.packName)) {
            TrafficRecords.update(context, bean);
        } else {
            TrafficRecords.insert(context, bean);
        }
    }
}
