package sharedata.mobiletransfer.copyfile.wifitools;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins Wi-Fi networks through WifiManager's saved configurations: a new network is added and
 * saved, and a saved one is enabled (turning the others off) and connected to.
 */
public final class WifiConnector {

    /**
     * Security types are the names "OPEN", "WEP", "PSK" and "EAP".
     */
    public static final class WifiHelper {

        public static String getSecurity(ScanResult scanResult) {
            String capabilities = scanResult.capabilities;
            // Order matters: WEP is tested before PSK, and PSK before EAP. Capabilities that list
            // both PSK and EAP count as PSK.
            if (capabilities.contains("WEP")) {
                return "WEP";
            } else if (capabilities.contains("PSK")) {
                return "PSK";
            } else if (capabilities.contains("EAP")) {
                return "EAP";
            }
            // With none of those markers the network counts as open.
            return "OPEN";
        }

        public static boolean isOpen(String security) {
            return "OPEN".equals(security);
        }
    }

    /**
     * The saved configuration with the scan result's name and the given security, or null.
     */
    public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager, ScanResult scanResult, String security) {
        // Saved SSIDs are kept in double quotes, so the scan name is quoted before comparing.
        String ssid = "\"" + scanResult.SSID + "\"";
        // Can be null, for example while Wi-Fi is off; that is treated as nothing saved.
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Name and security must both match; the same name saved with other security is
                // not returned.
                if (ssid.equals(config.SSID) && security.equals(getSecurity(config))) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Saves a configuration for the network and connects to it. Adding an open network first
     * removes earlier saved open networks, so at most numOpenNetworksKept stay saved. EAP
     * networks need an identity, which is never asked for, so they are not joined.
     */
    public static boolean connectToNewNetwork(Context context, WifiManager wifiManager, ScanResult scanResult, String password, int numOpenNetworksKept) {
        String security = WifiHelper.getSecurity(scanResult);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + scanResult.SSID + "\"";
        if (WifiHelper.isOpen(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // keep - 1 leaves room for the network being added: 3 kept means old ones are removed
            // until 2 remain. This runs before addNetwork, so it happens even if adding then
            // fails.
            removeOldOpenNetworks(wifiManager, numOpenNetworksKept - 1);
        } else if ("WEP".equals(security)) {
            // WEP also uses key management NONE; getSecurity below tells it from open by the key
            // in slot 0.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // The quotes mark the key as text rather than hex, as they do for preSharedKey below.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else if ("PSK".equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        } else {
            // EAP ends here before anything is added or saved.
            return false;
        }

        int networkId = wifiManager.addNetwork(config);
        // -1 means the network was not added; it must also be saved before connecting.
        if (networkId == -1 || !wifiManager.saveConfiguration()) {
            return false;
        }
        // The new id is stored in config for enableNetwork.
        config.networkId = networkId;
        // A new network is joined with reconnect, not reassociate.
        return connectToConfiguredNetwork(context, wifiManager, config, false);
    }

    /**
     * Enables only this network and connects; with reassociate the device reassociates even when
     * it is already connected.
     */
    public static boolean connectToConfiguredNetwork(Context context, WifiManager wifiManager, WifiConfiguration config, boolean reassociate) {
        // true disables every other saved network, so the device does not fall back to them.
        if (!wifiManager.enableNetwork(config.networkId, true)) {
            return false;
        }
        return reassociate ? wifiManager.reassociate() : wifiManager.reconnect();
    }

    private static String getSecurity(WifiConfiguration config) {
        // PSK is tested first; a config with none of these key types and no WEP key counts as
        // open.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return "PSK";
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return "EAP";
        } else if (config.wepKeys[0] != null) {
            return "WEP";
        }
        return "OPEN";
    }

    /**
     * Saved open networks are removed, in the order WifiManager lists them, until at most keep
     * remain.
     */
    private static void removeOldOpenNetworks(WifiManager wifiManager, int keep) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        List<WifiConfiguration> openConfigs = new ArrayList<>();
        for (WifiConfiguration config : configs) {
            if (WifiHelper.isOpen(getSecurity(config))) {
                openConfigs.add(config);
            }
        }
        // With 5 open networks and keep 2, the first 3 listed are removed; if keep is already met,
        // nothing is removed.
        for (int i = 0; i < openConfigs.size() - keep; i++) {
            wifiManager.removeNetwork(openConfigs.get(i).networkId);
        }
    }
}
