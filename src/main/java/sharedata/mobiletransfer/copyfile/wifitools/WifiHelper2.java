/*
 * Wraps the system WifiManager to switch Wi-Fi on, scan, list nearby networks by signal strength,
 * and join or leave a network by SSID. The list returned by getSortedScanResults is the input that
 * connectToNetwork searches for the wanted SSID. connectToNetwork relies on WifiConnector to find
 * or create a saved configuration and to connect. disconnectNetwork matches saved configurations
 * by SSID, bare or quoted, before disabling one and dropping the link. All methods share the
 * single WifiManager fetched in the constructor.
 */
package sharedata.mobiletransfer.copyfile.wifitools;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WifiHelper2 {

    private Context context;
    private WifiManager wifiManager;

    public WifiHelper2(Context context) {
        this.context = context;

        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Asks for Wi-Fi only when it is off and ignores the boolean from setWifiEnabled, so the
     * caller cannot tell from this method whether the request took effect.
     */
    public final void enableWifi() {
        //
        // WiFi not enabled ?
        //
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public final boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public final boolean startScan() {
        // The short-circuit means no scan is requested while Wi-Fi is off, and false is returned
        // in that case.
        return wifiManager.isWifiEnabled() && wifiManager.startScan();
    }

    public final List<ScanResult> getSortedScanResults() {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        // Filtered results are always copied into a new list, so the returned list is never null.
        List<ScanResult> sortedScanResults = new ArrayList<>();

        if (scanResults != null) {

            // keep named networks with a signal stronger than -80 dBm
            for (ScanResult result : scanResults) {
                // For example, a network at -75 dBm is kept, one at exactly -80 dBm is dropped,
                // and a network with an empty SSID is dropped whatever its level.
                if (!TextUtils.isEmpty(result.SSID) && result.level > -80) {
                    sortedScanResults.add(result);
                }
            }

            // sort by signal level, strongest first
            for (int i = 0; i < sortedScanResults.size(); i++) {
                // Both loops cover the whole list, and the pair is swapped whenever the entry at i
                // is stronger than the one at j. With levels [-70, -50], only i=1, j=0 swaps,
                // giving [-50, -70]. Equal levels are never swapped, and the cost grows with the
                // square of the list size.
                for (int j = 0; j < sortedScanResults.size(); j++) {
                    if (sortedScanResults.get(i).level > sortedScanResults.get(j).level) {
                        ScanResult temp = sortedScanResults.get(i);
                        sortedScanResults.set(i, sortedScanResults.get(j));
                        sortedScanResults.set(j, temp);
                    }
                }
            }

        }

        return sortedScanResults;
    }

    public final String getConnectedSsid() {
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // Returns the SSID in the connection-info form, which is quoted, so it does not equal a
        // bare scan-result SSID without adjustment.
        return connectionInfo.getSSID();
    }

    public final boolean connectToNetwork(String ssid, String password, List<ScanResult> sortedResults) throws InterruptedException {
        boolean connected = false;

        // A null or empty list returns false without touching the Wi-Fi state.
        if (sortedResults != null && sortedResults.size() != 0) {

            ScanResult selectedScanResult = null;

            for (ScanResult result : sortedResults) {
                // The comparison is exact and case sensitive, and the first match wins. On a list
                // sorted strongest first, that is the strongest access point with this SSID.
                if (result.SSID.equals(ssid)) {
                    selectedScanResult = result;
                    break;
                }
            }

            if (selectedScanResult != null) {

                // capabilities string of the selected scan result
                String capabilities = selectedScanResult.capabilities;

                // are we connecting to an Ad Hoc device ?
                boolean isAdhoc = capabilities.indexOf("IBSS") != -1;
                // Networks whose capabilities contain IBSS are never joined, and false is returned
                // for them.
                if (!isAdhoc) {

                    String security = WifiConnector.WifiHelper.getSecurity(selectedScanResult);

                    WifiConfiguration conf = WifiConnector.getWifiConfiguration(wifiManager, selectedScanResult, security);

                    // With no saved configuration, a new one is created and its connect result is
                    // returned directly, so the status checks below are skipped.
                    if (conf == null) {
                        // Number of open networks the device keeps configured
                        int wifiConfigSize = android.provider.Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);

                        String selectedSecurity = WifiConnector.WifiHelper.getSecurity(selectedScanResult);

                        // is this an open network ?
                        boolean isOpen = WifiConnector.WifiHelper.isOpen(selectedSecurity);
                        // Open networks get a null password, so any password the caller passed is
                        // ignored for them.
                        if (!isOpen) {

                            // otherwise, create a new one, passing the password
                            return WifiConnector.connectToNewNetwork(context, wifiManager, selectedScanResult, password, wifiConfigSize);
                        } else {

                            return WifiConnector.connectToNewNetwork(context, wifiManager, selectedScanResult, null, wifiConfigSize);
                        }
                    }

                    boolean isCurrent = conf.status == WifiConfiguration.Status.CURRENT;

                    boolean isConnected = false;
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    // Being on the network counts only when both SSID and BSSID match the selected
                    // access point; the connection info gives the SSID in quotes, a scan result bare.
                    if (connectionInfo != null
                            && TextUtils.equals(connectionInfo.getSSID(), "\"" + selectedScanResult.SSID + "\"")
                            && TextUtils.equals(connectionInfo.getBSSID(), selectedScanResult.BSSID)) {
                        isConnected = true;
                    }

                    // When the configuration is already current or the device is on this access
                    // point, true is returned without reconnecting. Otherwise the configuration is
                    // looked up again and handed to connectToConfiguredNetwork.
                    if (!isCurrent && !isConnected) {

                        String selectedSecurity = WifiConnector.WifiHelper.getSecurity(selectedScanResult);

                        WifiConfiguration config = WifiConnector.getWifiConfiguration(wifiManager, selectedScanResult, selectedSecurity);

                        connected = config != null && WifiConnector.connectToConfiguredNetwork(context, wifiManager, config, false);
                    } else {

                        connected = true;
                    }
                } else {

                    connected = false;
                }
            }
        }

        return connected;
    }

    public final boolean disconnectNetwork(String ssid) {
        boolean success = false;

        // Stays -1 when the SSID is empty or no saved configuration matches; disabling it then
        // fails, and no network is touched.
        int networkId = -1;

        if (!TextUtils.isEmpty(ssid)) {
            List<WifiConfiguration> list = this.wifiManager.getConfiguredNetworks();
            WifiConfiguration configuration = null;

            if (list != null && list.size() > 0) {
                Iterator<WifiConfiguration> it = list.iterator();
                do {
                    if (!it.hasNext()) {
                        break;
                    }

                    configuration = it.next();

                    // Saved SSIDs may be stored quoted, so both forms are tried. For example, Home
                    // matches a stored Home or "Home". Only the first matching entry is used.
                    if (configuration.SSID.equals(ssid) || configuration.SSID.equals("\"" + ssid + "\"")) {
                        break;
                    }

                    configuration = null;
                } while (true);
            }

            if (configuration != null) {
                networkId = configuration.networkId;
            }
        }

        // The short-circuit calls disconnect only after disableNetwork succeeds. With a networkId
        // of -1, false is returned and the current connection is left as it is.
        if (this.wifiManager.disableNetwork(networkId) && this.wifiManager.disconnect()) {
            success = true;
        }

        return success;
    }
}
