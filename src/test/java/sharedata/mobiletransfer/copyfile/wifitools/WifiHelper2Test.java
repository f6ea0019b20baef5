/*
 * Tests Wi-Fi event handling under Robolectric. The first test calls a WifiBroadcaseReceiver
 * directly, and that receiver records each callback as a string in an ordered log. The second test
 * drives WifiHelper2.disconnectNetwork. The shadow WifiManager supplies the scan results, the
 * connection info and the saved networks that the code under test reads, so each test first sets
 * up that state and then sends intents.
 */
package sharedata.mobiletransfer.copyfile.wifitools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sharedata.mobiletransfer.copyfile.receiver.WifiBroadcaseReceiver;

@RunWith(RobolectricTestRunner.class)
public class WifiHelper2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * JUnit 4 builds a new test instance for each test method, so this log starts empty in every
     * test. The first test's single assertEquals checks both which callbacks ran and their order.
     */
    private final List<String> calls = new ArrayList<>();
    private final WifiBroadcaseReceiver receiver = new WifiBroadcaseReceiver() {
        @Override
        public void onWifiEnabled() {
            calls.add("enabled");
        }

        @Override
        public void onWifiDisabled() {
            calls.add("disabled");
        }

        @Override
        public void onScanResults(List<ScanResult> results) {
            List<String> names = new ArrayList<>();
            for (ScanResult result : results) {
                names.add(result.SSID);
            }
            calls.add("scan " + names);
        }

        @Override
        public void onConnected(String ssid) {
            calls.add("connected " + ssid);
        }

        @Override
        public void onDisconnected() {
            calls.add("disconnected");
        }
    };

    /**
     * Rules: scans keep named networks stronger than -80 dBm, strongest first, and reach
     * onScanResults only when some are left and Wi-Fi is on; Wi-Fi state and network broadcasts
     * reach their callbacks only for ENABLED / DISABLED and CONNECTED / DISCONNECTED.
     */
    @Test
    public void broadcastsReachTheirCallbacksWithFilteredSortedScans() {
        // Three of these fail the filter: "edge" is exactly -80 and so not stronger, "" has no
        // name, and "weak" is -90. The rest sorted strongest first give a(-30), c(-50), b(-70).
        shadowOf(wifi).setScanResults(Arrays.asList(scan("edge", -80), scan("b", -70), scan("", -20),
                scan("a", -30), scan("c", -50), scan("weak", -90)));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        // onConnected can only get the SSID from this connection info, because the CONNECTED
        // intent below carries no name.
        shadowOf(wifi).setConnectionInfo(info);

        // ENABLING is included to prove that a state other than ENABLED or DISABLED reaches no
        // callback.
        for (int state : new int[]{WifiManager.WIFI_STATE_ENABLED, WifiManager.WIFI_STATE_ENABLING,
                WifiManager.WIFI_STATE_DISABLED}) {
            receive(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        }
        receive(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        for (NetworkInfo.State state : new NetworkInfo.State[]{NetworkInfo.State.CONNECTED,
                NetworkInfo.State.CONNECTING, NetworkInfo.State.DISCONNECTED}) {
            NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.IDLE,
                    ConnectivityManager.TYPE_WIFI, 0, true, state);
            receive(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        }
        // This broadcast has no EXTRA_NETWORK_INFO, and it must produce no callback.
        receive(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // With Wi-Fi off, the scan broadcast after this must not reach onScanResults even though
        // scan results are still set.
        wifi.setWifiEnabled(false);
        receive(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifi.setWifiEnabled(true);
        // Both results are filtered out, so this checks that an empty filtered list calls no
        // callback.
        shadowOf(wifi).setScanResults(Arrays.asList(scan("edge", -80), scan("", -20)));
        receive(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // Five entries: CONNECTING, the extra-less intent and both later scans left nothing in the
        // log.
        assertEquals(Arrays.asList("enabled", "disabled", "scan [a, c, b]", "connected \"home\"", "disconnected"), calls);
    }

    /** Rule: leaving a network disables the saved one of that name, bare or quoted, and no other. */
    @Test
    public void disconnectDisablesOnlyTheNamedSavedNetwork() {
        // One name is saved quoted and one bare, so the test covers matching both ways.
        int home = saved("\"home\"");
        int work = saved("work");
        WifiHelper2 helper = new WifiHelper2(app);
        // "cafe" matches no saved network, so the call returns false and leaves "home" enabled.
        assertFalse(helper.disconnectNetwork("\"cafe\""));
        assertTrue(shadowOf(wifi).isNetworkEnabled(home));
        // The bare name must match the network saved as "\"home\"".
        helper.disconnectNetwork("home");
        assertFalse(shadowOf(wifi).isNetworkEnabled(home));
        assertTrue(shadowOf(wifi).isNetworkEnabled(work));
    }

    private int saved(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        int id = wifi.addNetwork(config);
        // Enabling first makes the later isNetworkEnabled(home) false a real change of state.
        wifi.enableNetwork(id, false);
        return id;
    }

    private void receive(Intent intent) {
        // The receiver is called directly, with no registration and no looper, so callbacks run at
        // once on the test thread.
        receiver.onReceive(app, intent);
    }

    private static ScanResult scan(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = "[ESS]";
        result.level = level;
        return result;
    }
}
