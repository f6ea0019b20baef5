/*
 * Collects a snapshot of device and environment attributes for analytics reports: OS and SDK
 * version, model, locale, a device identifier, SIM details, MAC address, screen size, ROM
 * properties and storage sizes. The constructor fills the instance fields once, calling initImei,
 * loadSystemProperties, initMacAddress and initScreenResolution in that order, and catches and
 * logs failures so a value that cannot be read stays at its empty default instead of stopping the
 * rest. Getters then return those fields, several substituting a fixed placeholder while the field
 * is still empty. The static helpers for storage, memory, app flag, root state and network type
 * query the system on each call and do not touch the cached instance; only the root check
 * remembers its answer, in static fields.
 */
package com.library.common.analytics.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.library.common.analytics.beans.ReportItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Device Info is client device information
 */
public class DeviceInfo {
    /**
     * Shared instance created lazily by getInstance; it is protected and not final, so it can be
     * replaced from outside this class.
     */
    protected static DeviceInfo instance = null;

    /**
     * Remembered root result used by isRooted: -1 means not checked yet, 0 means no probed path
     * existed, 1 means one did.
     */
    private static int rootCache = -1;                  //是否获取过root的结果
    /**
     * Class name given to Class.forName in loadSystemProperties; the static get(String) found on
     * that class supplies the ROM fields.
     */
    private static final String propertiesClassName = String.valueOf(new char[]{});  //反射创造类名
    /**
     * When this is below 2, isRooted returns it directly and never probes the file system; 2 means
     * probe.
     */
    protected static int rootOverride = 2;              //默认值为2

    private String sdkVersion = "";                //SDK版本
    private String osVersion = "";                 //Android版本
    private String model = "";                     //客户端设备型号
    private String romName = "";                   //系统名称
    protected String romVersion = "";               //系统版本号
    private String romType = "";                   //系统类型
    private String locale = "";                    //国家/地区
    protected String imei = "";                     //设备IMEI地址
    private String simSerial = "";                 //手机卡序列号
    private String macAddress = "";                //客户端MAC地址

    private String screenResolution = "";          //屏幕分辨率
    protected String simOperator = "";              //服务商信息

    private String brand = "";                          //厂商名称
    private String extra = "";                          //扩展字段
    private String channel = "";

    //系统类型
    private String systemType = "";

    /**
     * The context of the first call builds the instance; later calls ignore their argument and get
     * the fields captured at that first construction.
     */
    public static DeviceInfo getInstance(Context mContext) {
        if (instance == null) {
            instance = new DeviceInfo(mContext);
        }
        return instance;
    }

    public DeviceInfo(Context context) {

        try {
            osVersion = android.os.Build.VERSION.RELEASE;
            model = android.os.Build.MODEL;

            // Joins language and country with an underscore, e.g. "en_US"; a locale without a
            // country gives "en_".
            locale = Locale.getDefault().getLanguage() + "_"
                    + Locale.getDefault().getCountry();

            //获取TelephonyManager对象并初始化IMEI和SIM操作运营商两个变量
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Runs before the SIM serial read and also fills simOperator when the SIM is ready, so
            // both SIM-dependent fields are set here.
            initImei(tm, context);

            // The serial is read only for a ready SIM; otherwise it stays empty and getSimSerial
            // later substitutes its placeholder.
            if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                try {
                    //获取手机卡序列号
                    simSerial = tm.getSimSerialNumber();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //从系统属性中获取如下信息的值
            loadSystemProperties(context);
            //初始化mac地址
            initMacAddress(context);
            //获取屏幕分辨率
            initScreenResolution(context);
            try {
                // Each storage item overwrites the previous one of its kind: internal sizes go to
                // extra, external ones to channel, so with several items the last wins. setChannel
                // ignores one-character results such as the "0" that getStorageSize returns when
                // the path cannot be opened, so channel keeps its earlier value in that case.
                for (ReportItem item : ReportConfig.getStorageItems()) {
                    if (item.internal) {
                        //上报内存
                        setExtra(getStorageSize(item.path));
                    } else {
                        //上报外存（sd卡）
                        setChannel(getStorageSize(item.path));
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a null from the reflective lookup is also
     * replaced by "android"; the same fallback applies in getBrand, getRomName and getRomType.
     */
    public String getSystemType() {
        if (TextUtils.isEmpty(systemType)) {
            systemType = "android";
        }
        return systemType;
    }

    public String getBrand() {
        if (TextUtils.isEmpty(brand)) {
            brand = "android";
        }
        return brand;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * "00000" is returned when the SIM was not ready at construction or the operator came back
     * empty.
     */
    public String getSimOperator() {
        if (TextUtils.isEmpty(simOperator)) {
            simOperator = "00000";
        }
        return simOperator;
    }

    /**
     * The device ID is read only while imei is empty, so later calls keep the first value. An
     * exception from getDeviceId, for example a SecurityException when the permission is missing,
     * is printed and leads to the generated fallback below.
     */
    protected void initImei(TelephonyManager tm, Context context) {
        try {
            if (TextUtils.isEmpty(imei)) {
                if (tm != null) {
                    try {
                        imei = tm.getDeviceId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // ImeiGenerator persists its value in SharedPreferences, so the fallback stays the
                // same across launches until the app's data is cleared.
                if (TextUtils.isEmpty(imei)) {
                    // 自己生成的imei记录在SharedPreferences中
                    imei = ImeiGenerator.getImei(context);
                }

            }

            // An operator already set is kept; it is only read for a ready SIM.
            if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                if (TextUtils.isEmpty(simOperator)) {
                    //获取SIM卡供应商信息
                    simOperator = tm.getSimOperator();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getLocale() {
        return locale;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getModel() {
        return model;
    }

    public String getRomName() {
        if (TextUtils.isEmpty(romName)) {
            romName = "android";
        }
        return romName;
    }

    public String getRomType() {
        if (TextUtils.isEmpty(romType)) {
            romType = "android";
        }
        return romType;
    }

    public String getImei() {
        return imei;
    }

    /**
     * Fixed placeholder for a SIM that was not ready or whose serial could not be read.
     */
    public String getSimSerial() {
        if (TextUtils.isEmpty(simSerial)) {
            simSerial = "9999999999";
        }
        return simSerial;
    }

    /**
     * Turns a null left by readCommandOutput into "" so callers never receive null.
     */
    public String getMacAddress() {
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "";
        }
        return macAddress;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    /**
     * Looks up a static get(String) on the class named by propertiesClassName and invokes it with
     * a plain Object as receiver, which Method.invoke ignores for static methods. sdkVersion and
     * brand are assigned only after the lookup succeeds, so a missing class or method leaves them
     * at "" as well.
     */
    private void loadSystemProperties(Context context) {
        try {
            Object receiver = new Object();
            Class<?> p = Class.forName(propertiesClassName);
            Method getter = p.getMethod("get", String.class);
            //手机当前系统的SDK版本
            sdkVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);

            //厂商的名字
            brand = android.os.Build.BRAND;
            // The four properties are read in this order; an exception in one invoke skips the
            // remaining ones, which keep their previous values and later fall back to "android" in
            // their getters.
            romName = (String) getter.invoke(receiver,
                    String.valueOf(new char[]{}));
            romVersion = (String) getter.invoke(receiver,
                    String.valueOf(new char[]{}));
            systemType = (String) getter.invoke(receiver,
                    String.valueOf(new char[]{}));
            romType = (String) getter.invoke(receiver,
                    String.valueOf(new char[]{}));

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 获取手机总存储空间数
     */
    public static String getTotalStorage() {
        // Total size of the data partition as block size times block count, done in long, e.g.
        // 4096 × 1,000,000 = 4,096,000,000 bytes, then formatted by StreamUtils.formatSize.
        File path = Environment.getDataDirectory();
        String dir = path.getPath();
        StatFs stat = new StatFs(dir);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long totalDisk = blockSize * totalBlocks;

        return StreamUtils.formatSize(totalDisk);
    }

    /**
     * Returns "0" when openStatFs gives null; otherwise the total size of the file system holding
     * path, formatted like getTotalStorage.
     */
    private static String getStorageSize(String path) {
        String totalRom = "0";
        StatFs sf = openStatFs(path);
        if (sf != null) {
            long blockSize = sf.getBlockSize();
            long totalBlocks = sf.getBlockCount();
            long rom = blockSize * totalBlocks;
            totalRom = StreamUtils.formatSize(rom);
        }
        return totalRom;
    }

    /**
     * Any exception from the StatFs constructor, such as an invalid path, is logged and turned
     * into null for getStorageSize to check.
     */
    private static StatFs openStatFs(String path) {
        StatFs rtn = null;
        try {
            rtn = new StatFs(path);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return rtn;
    }

    /**
     * 获取内存大小
     */
    public static String getTotalMemory() {
        long initial_memory = 0;

        // Only the first line of /proc/meminfo is parsed, e.g. "MemTotal:  3891234 kB" splits on
        // runs of whitespace into ["MemTotal:", "3891234", "kB"].
        try (FileReader fileReader = new FileReader("/proc/meminfo");
             BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192)) {
            //提取meminfo文件中的totalmemory信息
            String firstline = bufferedReader.readLine(); // meminfo
            String[] parts = firstline.split("\\s+");
            for (String num : parts) {
                // Logs every token, using the whole first line as the log tag.
                Log.i(firstline, num + "\t");
            }

            // The kilobyte figure times 1024L is computed in long, so 3891234 × 1024 =
            // 3,984,623,616 bytes does not overflow. Only IOException is caught, which leaves the
            // total at 0; a missing line or non-numeric field throws out of the method.
            initial_memory = Integer.parseInt(parts[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
        } catch (IOException e) {
            Logger.logException(e);
        }
        return StreamUtils.formatSize(initial_memory);
    }

    /**
     * 获取客户端类型，预装应用为1，其余为0
     */
    public static int getAppFlag(Context context) {

        // Returns 0 for a third-party app and 1 for a preinstalled or updated system app. The
        // first alternative of the condition is already covered by the second, so the test reduces
        // to system or updated-system; a package that is neither, or a lookup failure, also gives
        // 0.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (DeviceUtils.isThirdPartyApp(packageInfo)) {
                //第三方应用
                return 0;
            } else if (
                //预装应用，并且进行过升级覆盖安装
                    (DeviceUtils.isSystemApp(packageInfo) && DeviceUtils
                            .isUpdatedSystemApp(packageInfo)) ||
                            //预装应用，在手机出厂时候包含的应用
                            DeviceUtils.isSystemApp(packageInfo) ||
                            //进行过升级覆盖安装的应用
                            DeviceUtils.isUpdatedSystemApp(packageInfo)) {
                return 1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
        return 0;
    }

    /**
     * 初始化MAC地址
     * 先使用系统方法getConnectionInfo获取，如果获取不到再通过命令的输出结果读取
     */
    public void initMacAddress(Context context) {

        // Runs only while macAddress is still empty. From API 23 upward the address comes from
        // readMacAddress; below that WifiManager is asked first, with readCommandOutput as the
        // fallback when it yields nothing.
        if (macAddress == null || macAddress.equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                macAddress = readMacAddress();

            } else {
                try {
                    //采用系统提供的方式读取MAC地址
                    WifiManager wifiMan = (WifiManager) context.getSystemService(
                            Context.WIFI_SERVICE);

                    WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                    macAddress = wifiInfo.getMacAddress();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                if (macAddress == null || macAddress.equals("")) {
                    //通过获取命令的输出结果来获取MAC地址
                    macAddress = readCommandOutput();
                }
            }
        }
    }

    /**
     * Keeps the first output line of an external command, trimmed; when there is none it reads a
     * file through readFile, upper-cases it and keeps its first 17 characters. Shorter content
     * makes substring throw, which is caught and leaves the result "".
     */
    public String readMacAddress() {
        String macSerial = "";
        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec(String.valueOf(new char[]{}));
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // The loop ends at the first non-null line or at end of stream, so at most one line is
            // used.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (macSerial == null || "".equals(macSerial)) {
            try {
                macSerial = readFile("").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return macSerial;
    }

    /**
     * Reads the whole file into a string; open and read errors propagate to the caller.
     */
    public static String readFile(String path) throws Exception {
        String content;
        FileReader filereader;
        content = "";
        filereader = new FileReader(path);
        content = readAll(filereader);
        filereader.close();
        return content;

    }

    /**
     * Reads in 4096-character chunks until read returns -1, appending only the count actually read
     * each time.
     */
    public static String readAll(Reader reader) throws Exception {
        StringBuilder stringbuilder = new StringBuilder();
        char cbuf[] = new char[4096];
        for (int i = reader.read(cbuf); i >= 0; i = reader.read(cbuf))
            stringbuilder.append(cbuf, 0, i);

        return stringbuilder.toString();
    }

    /**
     * Same single-line command read as the start of readMacAddress, but returns null instead of ""
     * when nothing is read or an exception occurs.
     */
    private String readCommandOutput() {
        String macSerial = null;
        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec(String.valueOf(new char[]{}));
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            //读取完毕后判断返回结果是否是null
            for (; null != str; ) {
                str = input.readLine();
                //如果不为null直接读结果返回
                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }

        } catch (Exception ex) {
            //出错忽略
            Logger.logException(ex);
        }
        return macSerial;
    }

    private void initScreenResolution(Context context) {
        try {
            //获取屏幕分辨率中的宽度信息
            int width = context.getResources().getDisplayMetrics().widthPixels;
            //获取屏幕分辨率中的高度信息
            int height = context.getResources().getDisplayMetrics().heightPixels;
            // Formats as width*height in pixels from the resources' display metrics, e.g.
            // "1080*1920".
            screenResolution = String.valueOf(width) + "*"
                    + String.valueOf(height);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 检测设备是否已Root
     * 如果rootOverride值不是2，直接使用该值作为结果返回，否则走下面逻辑
     * 如果rootCache不是-1直接使用rootCache的结果，如果为-1，走下面逻辑
     * 遍历rootPaths数组中的每一个元素，检测文件是否存在，如果不存在继续遍历，如果存在结果是1并且记录下来，如果没有检测到，结果0并且记录下来
     */
    public static int isRooted() {
        // rtn starts at 1. With no override, a cached 1 skips both branches and returns 1, and a
        // cached 0 returns 0. With no cached result, the paths are probed in order; the first one
        // that exists caches 1 and returns 1. If none exists, or an exception ends the loop, 0 is
        // cached and returned, so the probe runs at most once per process.
        int rtn = 1;
        if (rootOverride < 2) {
            rtn = rootOverride;
        } else if (rootCache != 1) {
            if (rootCache == 0) {
                rtn = 0;
            } else {
                //检测设备是否已root
                String rootPaths[] = {
                        "/system/bin/",
                        "/system/xbin/",
                        "/system/sbin/",
                        "/sbin/",
                        "/vendor/bin/",
                };
                for (String rootPath : rootPaths) {

                    try {
                        File rootF = new File(rootPath + "");
                        if (rootF.exists()) {
                            rootCache = 1;
                            return rtn;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                        break;
                    }
                }
                rtn = 0;
                rootCache = 0;
            }
        }
        return rtn;
    }

    /**
     * 获取网络类型
     *
     * @return 网络类型名称
     */
    public static String getNetworkType(Context context) {
        // Returns "" when there is no active network or the active one is neither mobile nor
        // Wi-Fi, "WIFI" for Wi-Fi, and a name from the switch below for mobile. Any exception,
        // such as a null system service, is logged and the value set so far is returned.
        String netType = "";
        try {
            //拿到系统服务类
            ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
            //当网络信息为null时说明无网络状态
            if (networkInfo == null) {
                return netType;
            } else {
                //如果网络已连接，判断是什么连接方式，如果是WiFi走WiFi类型，如果是移动流量走下面的逻辑
                int nType = networkInfo.getType();
                //TYPE_MOBILE就是移动流量连接
                if (nType == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    //匹配对应的网络名称并返回
                    switch (telephonyManager.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            netType = "";
                            break;

                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            netType = "EDGE";
                            break;

                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            netType = "UMTS";
                            break;

                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            netType = "";
                            break;

                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            netType = "HSUPA";
                            break;

                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            netType = "HSPA";
                            break;

                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            netType = "";
                            break;

                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            netType = "";
                            break;

                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = "IDEN";
                            break;

                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            netType = "";
                            break;

                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            netType = "";
                            break;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = "LTE";
                            break;

                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            netType = "";
                            break;

                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netType = "HSPAP";
                            break;

                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            netType = "UNKNOWN";
                            break;
                        default:
                            netType = "";
                            break;

                    }
                    //TYPE_WIFI 就是WiFi网络连接
                } else if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = "WIFI";
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return netType;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Unlike setChannel, no filtering is done, so a "0" from a failed storage read is stored as
     * is.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getChannel() {
        // Reports "0" while no channel has been accepted.
        return TextUtils.isEmpty(channel) ? "0" : channel;
    }

    public void setChannel(String channel) {
        // Rejects null and values of one character or less, e.g. the "0" returned by
        // getStorageSize on failure, so an earlier value is not overwritten.
        if (channel == null || channel.length() <= 1)
            return;
        this.channel = channel;
    }
}
