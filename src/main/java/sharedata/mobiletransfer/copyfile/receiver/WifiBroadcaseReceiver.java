/*
 * Turns Wi-Fi broadcasts into five abstract callbacks that a subclass implements. Wi-Fi state
 * changes become onWifiEnabled or onWifiDisabled, new scan results become onScanResults, and
 * network state changes become onConnected or onDisconnected. Scan results and the connected SSID
 * are read afresh through WifiHelper2 for each broadcast rather than taken from the intent. States
 * in between, such as enabling, disabling or connecting, produce no callback.
 */
package sharedata.mobiletransfer.copyfile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import sharedata.mobiletransfer.copyfile.wifitools.WifiHelper2;

public abstract class WifiBroadcaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // wifi状态改变
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra reads as 0, which is neither ENABLED nor DISABLED, so no
                // callback fires; the in-between states are ignored the same way.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    onWifiEnabled();
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    onWifiDisabled();
                }
            }
            // 扫描结果更新
            else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                WifiHelper2 wifiHelper = new WifiHelper2(context);
                List<ScanResult> list = wifiHelper.getSortedScanResults();
                // Subclasses only hear about a scan while Wi-Fi is on and at least one network was
                // found; an empty list is dropped without a callback.
                if (wifiHelper.isWifiEnabled() && list.size() > 0) {
                    onScanResults(list);
                }
            }
            // 连接状态变化
            else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                        WifiHelper2 wifiHandler = new WifiHelper2(context);
                        // The SSID comes from the helper's view of the current connection, not
                        // from the NetworkInfo carried by the broadcast.
                        String connectedSSID = wifiHandler.getConnectedSsid();
                        onConnected(connectedSSID);
                    } else if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                        onDisconnected();
                    }
                }
            }
        }
    }

    /**
     * wifi打开
     */
    public abstract void onWifiEnabled();

    /**
     * wifi关闭
     */
    public abstract void onWifiDisabled();

    /**
     * 有信号
     *
     * @param scanResults 信号列表
     */
    public abstract void onScanResults(List<ScanResult> scanResults);

    /**
     * 连接成功时回调
     *
     * @param ssid ssid
     */
    public abstract void onConnected(String ssid);

    /**
     * 连接断开时回调
     */
    public abstract void onDisconnected();
}
