package sharedata.mobiletransfer.copyfile.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class AppCleaner {

    /**
     * The Wi-Fi address in dotted form, "0.0.0.0" when not connected. WifiInfo keeps the address
     * with the first byte lowest, so 192.168.43.1 is read from 0x012BA8C0.
     */
    public static String getIpAddress(Context context) {
        // The application context is used, so the Wi-Fi service holds on to no activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // Each byte is shifted down and masked, so the sign bit of a high byte never yields a
        // negative part.
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }
}
