/*
 * Registers two broadcast receivers at runtime, one for connectivity changes and one for Wi-Fi
 * state changes, and only in the app's main process. The static fields mark each receiver as
 * registered, so repeated calls do not register it twice; the class offers no way to unregister
 * them.
 */
package com.library.common.analytics.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.library.common.analytics.receiver.ConnectivityChangeDynamicReceiver;
import com.library.common.analytics.receiver.WifiStateChangedDynamicReceiver;

public class ReceiverRegistrar {

    private static ConnectivityChangeDynamicReceiver connectivityReceiver;
    private static WifiStateChangedDynamicReceiver wifiReceiver;


    /**
     * Each receiver is registered on the context passed to the first call that reaches it.
     */
    public static void registerReceivers(Context context) {
        if (DeviceUtils.isMainProcess(context)) {
            if (connectivityReceiver == null) {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                connectivityReceiver = new ConnectivityChangeDynamicReceiver();
                context.registerReceiver(connectivityReceiver, filter);
            }
            if (wifiReceiver == null) {
                IntentFilter wifiFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
                wifiReceiver = new WifiStateChangedDynamicReceiver();
                context.registerReceiver(wifiReceiver, wifiFilter);
            }
        }
    }

}
