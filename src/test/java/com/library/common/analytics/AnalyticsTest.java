/*
 * Drives the bundled analytics code under Robolectric: first end-to-end flows (the traffic row
 * kept from Wi-Fi and connectivity broadcasts, the status report, device info, remote config,
 * encryption and form posting), then the rules they rely on, such as the generated IMEI's check
 * digit. A custom TrafficStats shadow feeds chosen byte counts for the app's uid. Helper methods
 * set the active network, send Wi-Fi state broadcasts and read back the single traffic row. Before
 * each test the static singletons are reset by reflection, so state bound to one test's
 * application does not reach the next.
 */
package com.library.common.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.library.common.analytics.beans.TrafficBean;
import com.library.common.analytics.database.StatisticsDatabase;
import com.library.common.analytics.database.TrafficRecords;
import com.library.common.analytics.util.AnalyticsConfig;
import com.library.common.analytics.util.DesCipher;
import com.library.common.analytics.util.DeviceInfo;
import com.library.common.analytics.util.DeviceUtils;
import com.library.common.analytics.util.HttpUtils;
import com.library.common.analytics.util.ImeiGenerator;
import com.library.common.analytics.util.ReceiverRegistrar;
import com.library.common.analytics.util.RemoteConfigParser;
import com.library.common.analytics.util.StreamUtils;
import com.library.common.analytics.util.SystemInfoCollector;
import com.library.common.analytics.util.UrlParam;
import com.sun.net.httpserver.HttpServer;

import sharedata.mobiletransfer.copyfile.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The bundled analytics library (issue 8): its flows, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsTest.UidTraffic.class)
public class AnalyticsTest {

    /** Robolectric reads -1 for every uid; this gives the app's uid settable byte counts. */
    @Implements(TrafficStats.class)
    public static class UidTraffic {
        /**
         * The shadow reports rx and tx only for this uid and -1 for any other; each test sets it
         * to the application's uid before sending broadcasts.
         */
        static int uid;
        /**
         * Received and sent byte totals, shared through static fields; the test raises and lowers
         * them between broadcasts to play new traffic and a counter reset.
         */
        static long rx;
        static long tx;

        /**
         * Replaces TrafficStats.getUidRxBytes wherever it is called while this shadow is
         * configured on the test class.
         */
        @Implementation
        protected static long getUidRxBytes(int u) {
            return u == uid ? rx : -1;
        }

        @Implementation
        protected static long getUidTxBytes(int u) {
            return u == uid ? tx : -1;
        }
    }

    /**
     * Reassigned in each test, because Robolectric builds a new application for every test method.
     */
    private Application app;

    @Before
    public void resetStatics() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The database singleton and its handle are cleared, so the next getInstance call builds
        // them again for this test's application instead of reusing an earlier one.
        StatisticsDatabase.instance = null;
        StatisticsDatabase.database = null;
        // Cached preferences and the DeviceInfo singleton are dropped for the same reason;
        // setStatic reaches these private static fields by reflection.
        setStatic(RemoteConfigParser.class, "prefs", null);
        setStatic(DeviceInfo.class, "instance", null);
    }

    /** Job: after the start, Wi-Fi and connectivity broadcasts keep this app's trafic row. */
    @Test
    public void broadcastsKeepThisAppsTrafficRow() throws Exception {
        // An empty receiver list means the registrar's receivers are not on this application, so
        // both fields are nulled and onCreate runs again to register them afresh.
        if (shadowOf(app).getRegisteredReceivers().isEmpty()) {
            // ReceiverRegistrar's static receivers were registered with an earlier test's application
            setStatic(ReceiverRegistrar.class, "connectivityReceiver", null);
            setStatic(ReceiverRegistrar.class, "wifiReceiver", null);
            app.onCreate();
        }
        // Traffic starts at 1000 received plus 500 sent, on an active Wi-Fi network.
        UidTraffic.uid = app.getApplicationInfo().uid;
        UidTraffic.rx = 1000;
        UidTraffic.tx = 500;
        network(ConnectivityManager.TYPE_WIFI);

        // The first connectivity broadcast only records a baseline: curRecord holds the uid's
        // total, 1000 + 500 = 1500.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.idle();
        assertEquals(1500, appRow().curRecord);
        long before = System.currentTimeMillis();
        // Turning Wi-Fi on stamps lastOpenWifi between the two clock readings around it and leaves
        // lastCloseWifi at 0.
        wifi(WifiManager.WIFI_STATE_ENABLED);
        TrafficBean row = appRow();
        assertTrue(row.lastOpenWifi >= before && row.lastOpenWifi <= System.currentTimeMillis());
        assertEquals(UidTraffic.uid, row.uid);
        assertEquals(0, row.lastCloseWifi);

        // Totals rise to 3000 + 1000 = 4000, so the next broadcast adds 4000 - 1500 = 2500 to
        // trafficWifi, because Wi-Fi is active, and moves curRecord to 4000.
        UidTraffic.rx = 3000;
        UidTraffic.tx = 1000;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.idle();
        row = appRow();
        assertEquals(2500, row.trafficWifi);
        assertEquals(0, row.trafficMobile);
        assertEquals(4000, row.curRecord);

        // On a mobile network, 500 more received bytes make 4500, so 4500 - 4000 = 500 goes to
        // trafficMobile while Wi-Fi's 2500 stays.
        network(ConnectivityManager.TYPE_MOBILE);
        UidTraffic.rx = 3500;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.idle();
        // Turning Wi-Fi off sets lastCloseWifi and keeps the earlier open stamp.
        wifi(WifiManager.WIFI_STATE_DISABLED);
        TrafficBean last = appRow();
        assertEquals(500, last.trafficMobile);
        assertEquals(2500, last.trafficWifi);
        assertEquals(4500, last.curRecord);
        assertEquals(row.lastOpenWifi, last.lastOpenWifi);
        assertTrue(last.lastCloseWifi >= row.lastOpenWifi);

        // after a reboot the uid's counters start again from 0: the lower reading is all new
        UidTraffic.rx = 200;
        UidTraffic.tx = 50;
        // The total is now 200 + 50 = 250, below curRecord 4500, so all 250 is added:
        // trafficMobile becomes 500 + 250 = 750 and curRecord becomes 250.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.idle();
        last = appRow();
        assertEquals(750, last.trafficMobile);
        assertEquals(250, last.curRecord);
    }

    /** Job: SystemInfoCollector.report stores network type, storage, memory, partitions, root flag. */
    @Test
    public void reportStoresStatusRow() throws Exception {
        // The report runs with Wi-Fi active, so the title column reads WIFI.
        network(ConnectivityManager.TYPE_WIFI);
        // gb is the block count for one gigabyte. Data has a quarter free, the root directory is
        // half that size with a quarter of it free, and external storage is twice the size with
        // half free.
        int gb = 1 << 18;
        ShadowStatFs.registerStats(Environment.getDataDirectory(), gb, gb / 4, gb / 4);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), gb / 2, gb / 8, gb / 8);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 * gb, gb, gb);
        // Total memory is taken from the first line of the host's /proc/meminfo, a kB count with
        // its non-digits stripped and then multiplied by 1024; the final assertion shows the code
        // under test reports the same figure.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
        long total = Long.parseLong(memTotal) * 1024;
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // A quarter of memory is available, so the expected used figure is total minus total / 4.
        mi.availMem = total / 4;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);

        SystemInfoCollector.report(app);

        // Exactly one status row is expected, and each size column holds a total:used pair.
        try (Cursor c = StatisticsDatabase.getInstance(app).query("status", null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("WIFI", text(c, "title"));
            // Data storage: 1.00GB total with 256MB free leaves 768.00MB used.
            assertEquals("1.00GB:768.00MB", text(c, "content"));
            assertEquals(StreamUtils.formatSize(total) + ":" + StreamUtils.formatSize(total - total / 4),
                    text(c, "source"));
            // The root directory's 512.00MB with 128MB free gives 384.00MB used; external
            // storage's 2.00GB with 1.00GB free gives 1.00GB used.
            assertEquals("512.00MB:384.00MB", text(c, "code"));
            assertEquals("2.00GB:1.00GB", text(c, "detail"));
            // Time is stored as yyyy-MM-dd HH:mm:ss text, and count holds the root flag as an
            // integer.
            assertTrue(text(c, "time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            assertEquals(DeviceInfo.isRooted(), c.getInt(c.getColumnIndexOrThrow("count")));
        }
        assertEquals(StreamUtils.formatSize(total), DeviceInfo.getTotalMemory());
    }

    /** Job: DeviceInfo gives OS version, model, a saved pseudo-IMEI and the screen size; DeviceUtils the baseband. */
    @Test
    public void deviceInfoKeepsItsPseudoImei() {
        // The getters mirror Build values and the display metrics, with the resolution written as
        // width*height.
        DeviceInfo info = DeviceInfo.getInstance(app);
        assertEquals(Build.VERSION.RELEASE, info.getOsVersion());
        assertEquals(Build.MODEL, info.getModel());
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels + "*" + dm.heightPixels, info.getScreenResolution());
        // The IMEI must be 15 digits and differ from one fixed value. Reading it again through the
        // singleton, through a new instance and through ImeiGenerator shows it is saved and
        // reused, not made anew.
        String imei = info.getImei();
        assertTrue(imei, imei.matches("\\d{15}") && !imei.equals("999999999999999"));
        assertEquals(imei, DeviceInfo.getInstance(app).getImei());
        assertEquals(imei, new DeviceInfo(app).getImei());
        assertEquals(imei, ImeiGenerator.getImei(app));
        // The baseband comes from the gsm.version.baseband system property, overridden here.
        ShadowSystemProperties.override("gsm.version.baseband", "MPSS.AT.4.0");
        assertEquals("MPSS.AT.4.0", DeviceUtils.getBasebandVersion());
    }

    /** Job and rules: applyRemoteConfig stores its values, floors intervals and limits at 24. */
    @Test
    public void remoteConfigStoresValuesWithFloor() throws Exception {
        // The payload is JSON whose json field is itself a single-quoted JSON string. Each dc_
        // value is a count#limit pair that ends up in two separate keys.
        RemoteConfigParser.applyRemoteConfig(app, "{\"whitelist\":\"a.b,c.d\",\"json\":\"{"
                + "'mobiledc':25,'mobileupload':30,'activeUserInter':3,'dc_login':'3#48','dc_app':'0#24','dc_use':'7#25',"
                + "'dc_flow':'40#1','dc_status':'2#30','dc_op':'5#100','dc_root':'1#-3'}\"}");
        SharedPreferences p = app.getSharedPreferences(AnalyticsConfig.prefsName, 0);
        assertEquals("a.b,c.d", p.getString("white_list", null));
        assertEquals(25, p.getInt(AnalyticsConfig.mobileDcKey, 0));
        assertEquals(30, p.getInt(AnalyticsConfig.mobileUploadKey, 0));
        // An activeUserInter of 3 is raised to the floor of 24.
        assertEquals(24, p.getInt(AnalyticsConfig.activeUserInterKey, 0));
        // Each entry holds the count key, the limit key, the expected count and the expected
        // limit. The limits 1 for dc_flow and -3 for dc_root both become 24, while 48, 25, 30 and
        // 100 are kept.
        String[][] pairs = {
                {AnalyticsConfig.loginCountKey, AnalyticsConfig.loginLimitKey, "3", "48"},
                {AnalyticsConfig.appCountKey, AnalyticsConfig.appLimitKey, "0", "24"},
                {AnalyticsConfig.useCountKey, AnalyticsConfig.useLimitKey, "7", "25"},
                {AnalyticsConfig.flowCountKey, AnalyticsConfig.flowLimitKey, "40", "24"},
                {AnalyticsConfig.statusCountKey, AnalyticsConfig.statusLimitKey, "2", "30"},
                {AnalyticsConfig.opCountKey, AnalyticsConfig.opLimitKey, "5", "100"},
                {AnalyticsConfig.rootCountKey, AnalyticsConfig.rootLimitKey, "1", "24"}};
        for (String[] k : pairs) {
            // The default of -9 makes a missing key fail, instead of passing as a stored 0 would,
            // as dc_app's count is.
            assertEquals(k[0], Integer.parseInt(k[2]), p.getInt(k[0], -9));
            assertEquals(k[1], Integer.parseInt(k[3]), p.getInt(k[1], -9));
        }

        // In the second call mobiledc 3 is floored to 24, and activeUserInter 90 is kept because
        // it is above the floor.
        RemoteConfigParser.applyRemoteConfig(app, "{\"json\":\"{'mobiledc':3,'activeUserInter':90}\"}");
        assertEquals(24, p.getInt(AnalyticsConfig.mobileDcKey, 0));
        assertEquals(90, p.getInt(AnalyticsConfig.activeUserInterKey, 0));
    }

    /** Job: DesCipher.encrypt yields Base64 that DES/CBC with its key and IV decrypts to the input. */
    @Test
    public void desCipherRoundTrips() throws Exception {
        String plain = "imei=861234567890123&model=robolectric";
        // The test decrypts on its own with the JDK's DES in CBC mode with PKCS5 padding, using
        // the key and IV the cipher is expected to hold.
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec("CHANGEME".getBytes(StandardCharsets.US_ASCII), "DES"),
                new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        // The output must not contain the plain text, and it must Base64-decode without line
        // wrapping to exactly the input.
        String sent = DesCipher.encrypt(plain);
        assertFalse(sent.contains(plain));
        assertEquals(plain, new String(des.doFinal(Base64.decode(sent, Base64.NO_WRAP)), StandardCharsets.US_ASCII));
    }

    /** Job: postParams posts an encoded form and returns the body; a failed answer gives "". */
    @Test
    public void postParamsPostsFormToLocalServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String form;
            try (InputStream in = ex.getRequestBody()) {
                // The whole body is URL-decoded at once, and the decoded text is compared against
                // the expected pairs.
                form = URLDecoder.decode(new String(in.readAllBytes(), StandardCharsets.US_ASCII), "UTF-8");
            }
            // A path containing fail, a method other than POST, or any other form makes the server
            // answer 500; the body echoes the form either way.
            boolean ok = "POST".equals(ex.getRequestMethod()) && !ex.getRequestURI().getPath().contains("fail")
                    && form.equals("imei=8612&model=Pixel 8 & co");
            byte[] body = ("got " + form).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ok ? 200 : 500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            List<UrlParam> form = Arrays.asList(new UrlParam("imei", "8612"), new UrlParam("model", "Pixel 8 & co"));
            assertEquals("got imei=8612&model=Pixel 8 & co", HttpUtils.postParams(app, form, url + "/report"));
            // The 500 answer still carries a body, yet postParams returns the empty string.
            assertEquals("", HttpUtils.postParams(app, form, url + "/fail"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /** Rule: ImeiGenerator's 15-digit IMEI carries the country code and passes the Luhn check. */
    @Test
    public void generatedImeiPassesLuhn() {
        // For each SIM country the IMEI must start with that country's calling code; za has an
        // empty prefix, so any leading digits pass there.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        String[][] countries = {{"in", "91"}, {"bd", "880"}, {"za", ""}};
        for (String[] country : countries) {
            shadowOf(tm).setSimCountryIso(country[0]);
            for (int i = 0; i < 20; i++) {
                // Clearing the productimei preferences each round forces a new IMEI, so 20
                // generated numbers are checked per country.
                app.getSharedPreferences("productimei", 0).edit().clear().commit();
                String imei = ImeiGenerator.getImei(app);
                assertTrue(imei, imei.matches("\\d{15}") && imei.startsWith(country[1]));
                // Characters 7 and 8, at indexes 6 and 7, must always be 02.
                assertEquals(imei, "02", imei.substring(6, 8));
                // Luhn check: counting from the left, digits at odd indexes are doubled and a
                // result above 9 loses 9 (for example, 7 gives 14, then 5); the sum of all 15
                // digits must end in 0.
                int sum = 0;
                for (int d = 0; d < 15; d++) {
                    int v = (imei.charAt(d) - '0') * (d % 2 == 1 ? 2 : 1);
                    sum += v > 9 ? v - 9 : v;
                }
                assertEquals(imei, 0, sum % 10);
            }
        }
    }

    /**
     * Each check expects exactly one traffic row, and it must belong to this app's package.
     */
    private TrafficBean appRow() {
        List<TrafficBean> rows = TrafficRecords.loadAll(app);
        assertEquals(1, rows.size());
        assertEquals(app.getPackageName(), rows.get(0).packName);
        return rows.get(0);
    }

    /**
     * Sends a Wi-Fi state change, then runs the work it posts before returning.
     */
    private void wifi(int state) {
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        Screens.idle();
    }

    /**
     * Makes a connected network of the given type the active one seen through ConnectivityManager.
     */
    private void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * Writes a private static field by reflection; the null target stands for the absent instance.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
