package sharedata.mobiletransfer.copyfile.wifitools;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Hotspot helpers for the receiving side. WifiManager keeps the hotspot methods hidden, so they
 * are called by reflection; where the system does not offer them (newer Android, a test host)
 * the calls report false instead of throwing.
 */
public final class WifiHelper {

    private static WifiManager getWifiManager(Context context) {
        // The application context keeps the manager from holding on to an activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The hotspot and the Wi-Fi client cannot run together, so Wi-Fi is turned off first.
     */
    public static void prepareHotSpot(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    public static boolean isHotSpotEnabled(Context context) {
        try {
            Method method = WifiManager.class.getMethod("isWifiApEnabled");
            // invoke returns the boxed Boolean; if the method is missing, the
            // NoSuchMethodException is caught below and the answer is false.
            return (Boolean) method.invoke(getWifiManager(context));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void closeHotSpot(Context context) {
        // No configuration is passed when closing. A failure is printed and swallowed.
        setWifiApEnabled(getWifiManager(context), null, false);
    }

    /**
     * Starts a WPA2 hotspot with the given name and password; the result is whether the system
     * accepted the request, and the enabled broadcast follows once it is up.
     */
    public static boolean createHotSpot(Context context, String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = password;
        // The pre-shared key only applies with WPA_PSK in the key management set.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return setWifiApEnabled(getWifiManager(context), config, true);
    }

    /**
     * Brings Wi-Fi back to its usual state after a transfer: Wi-Fi on, the saved networks that
     * joining the transfer network disabled enabled again, and a reconnect.
     */
    public static void resetWifi(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks can return null, for example while Wi-Fi is still coming up, so a
        // null list skips re-enabling.
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // false leaves the other networks enabled, so every saved network ends up enabled,
                // not just the last one.
                wifiManager.enableNetwork(config.networkId, false);
            }
        }
        wifiManager.reconnect();
    }

    private static boolean setWifiApEnabled(WifiManager wifiManager, WifiConfiguration config, boolean enabled) {
        try {
            // The lookup needs the exact parameter types: primitive boolean.class, since
            // Boolean.class would not match.
            Method method = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) method.invoke(wifiManager, config, enabled);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
