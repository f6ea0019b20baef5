/*
 * Static helpers that read package details from PackageManager, device hardware data from /proc
 * files and system services, and the identity of the current process. Most lookups catch their own
 * errors and return a fallback such as 0, null, "unknown", an empty string or empty array
 * elements, instead of throwing. getChannel and getStoredValue share the preferences file named by
 * AnalyticsConfig.prefsName, and a stored value there takes priority over manifest metadata.
 */
package com.library.common.analytics.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DeviceUtils {

    /**
     * method to get uid of app indicate by package name
     *
     * @param context
     * @param pkgName the package
     * @return 0 when not installed
     */
    public static int getAppUid(Context context, String pkgName) {
        int ret = 0;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_ACTIVITIES);
            // If the package is not installed, NameNotFoundException leaves ret at 0, so 0 means
            // "not found".
            ret = appInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * get Android PackageInfo object by package name
     *
     * @param context
     * @param packageName
     * @return
     */
    public static PackageInfo getPackageInfo(Context context,
                                              String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            // Returns null when the package is missing or the lookup throws.
            if (packageInfo != null) {
                return packageInfo;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * get app name
     *
     * @param context
     * @param packageName
     * @return
     */
    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                PackageManager pm = context.getPackageManager();
                // The label is resolved through PackageManager, so it can be a localized app name
                // instead of the raw string in the manifest.
                return packageInfo.applicationInfo.loadLabel(pm).toString();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * get version name of app
     *
     * @param context
     * @param packageName
     * @return
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            //判断应用是否在设备上被安装
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * 获取app的渠道信息
     *
     * @param context
     * @param key
     * @return
     */
    public static String getChannel(Context context, String key) {
        String channel = "unknown";
        try {
            // A non-empty stored preference wins; otherwise the value comes from this app's
            // manifest meta-data under the same key.
            if (!TextUtils.isEmpty(getStoredValue(context, key))) {
                channel = getStoredValue(context, key);
            } else {
                ApplicationInfo appInfo = context
                        .getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                // If the manifest has no meta-data bundle, the NullPointerException is caught and
                // "unknown" is kept; if the bundle lacks the key, getString returns null.
                channel = appInfo.metaData.getString(key);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return channel;
    }

    public static String getStoredValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(
                AnalyticsConfig.prefsName, Context.MODE_PRIVATE);
        // An absent key yields "", which getChannel treats the same as "not stored".
        String value = sp.getString(key, "");
        return value;
    }

    /**
     * 判断是否是指定为系统应用
     *
     * @param pi
     * @return
     */
    public static boolean isSystemApp(PackageInfo pi) {
        return (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * 判断是否是被用户更新过系统应用
     *
     * @param pi
     * @return
     */
    public static boolean isUpdatedSystemApp(PackageInfo pi) {
        return (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * 判断是否是第三方应用
     *
     * @param pi
     * @return
     */
    public static boolean isThirdPartyApp(PackageInfo pi) {
        // An app counts as third-party only when neither the system flag nor the updated-system
        // flag is set.
        return !isSystemApp(pi) && !isUpdatedSystemApp(pi);
    }

    /**
     * 获取apk 签名的hash 值
     *
     * @param path
     * @return
     */
    public static long getMetaInfCrc(String path) {
        // Returns the sum of the CRC-32 values of all entries under META-INF/. For example,
        // entries with CRCs 100 and 250 give 350. An IOException returns whatever had been summed
        // up to that point, or 0 if it happened at open.
        long defValue = 0;
        try {
            ZipFile zf = new ZipFile(path);
            @SuppressWarnings("unused")
            int entries = zf.size();
            Enumeration<?> zipEntries = zf.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) zipEntries.nextElement();
                String name = ze.getName();
                if (name.startsWith("META-INF/")) {
                    defValue += ze.getCrc();
                }
            }
            zf.close();
        } catch (IOException e) {
        }
        return defValue;
    }

    /**
     * 获得CPU信息
     *
     * @return
     */
    public static String[] getCpuInfo() {
        // Reads only the first two lines of /proc/cpuinfo. From the first line it joins every
        // whitespace-separated field from the third onward, each followed by a space. For example,
        // "Processor : ARMv7 Processor rev 1" becomes "ARMv7 Processor rev 1 ". From the second
        // line it keeps just the third field. On IOException both elements stay "".
        String line;
        String[] fields;
        String all = "";
        String[] core = {"", ""};
        try (FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader reader = new BufferedReader(fr, 8192)) {
            line = reader.readLine();
            fields = line.split("\\s+");
            for (int i = 2; i < fields.length; i++) {
                all += fields[i] + " ";
            }
            core[0] = all;
            line = reader.readLine();
            fields = line.split("\\s+");
            core[1] += fields[2];
        } catch (IOException e) {
        }
        return core;
    }

    /**
     * 获得内存使用百分比
     *
     * @return
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static int getMemoryUsagePercent(Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        long totalMemorySize = 0;
        long availableSize = 0;
        int percent = 0;
        try {
            //API 16 以上才有totalMem
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                totalMemorySize = memoryInfo.totalMem;
                availableSize = memoryInfo.availMem;
                // The result is the used share of total RAM, truncated. For example, a total of
                // 4000 and 1000 available gives 3000*100/4000 = 75. Below API 16, or if the
                // division fails, 0 is returned.
                percent = (int) ((totalMemorySize - availableSize) * 100 / totalMemorySize);
            }
        } catch (Exception e) {

        }
        return percent;
    }


    public static String getBasebandVersion() {
        String basebandVersion = "";
        try {
            // Reflectively calls the static SystemProperties.get(key, default), so the invoker is
            // null. An unset property yields "no message", and a reflection failure leaves "".
            Class cl = Class.forName("android.os.SystemProperties");
            // get is static, and the class's constructor is private
            Object invoker = null;
            Method m = cl.getMethod("get",
                    new Class[]{String.class, String.class});
            Object result = m.invoke(invoker, new Object[]{
                    "gsm.version.baseband", "no message"});

            basebandVersion = (String) result;

        } catch (Exception e) {

        }
        return basebandVersion;
    }

    /**
     * 获取设备屏幕尺寸
     *
     * @param context
     * @return
     */
    public static String getScreenSize(Context context) {
        String mScreenSize = "";
        DecimalFormat df = new DecimalFormat("0.0");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point realSize = new Point();
                Display display = ((WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                display.getRealSize(realSize);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // The diagonal in inches is sqrt((width/xdpi)^2 + (height/ydpi)^2), formatted to
                // one decimal. For example, 1080x1920 at 440 dpi gives sqrt(6.02 + 19.04) which is
                // about 5.0, shown as "5.0". getRealSize includes the system bars.
                mScreenSize = df
                        .format(Math.sqrt(Math.pow(realSize.x / dm.xdpi, 2)
                                + Math.pow(realSize.y / dm.ydpi, 2)));
            } else {
                WindowManager windowManager = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                int widthPixels = display.getWidth();
                int heightPixels = display.getHeight();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // On older APIs the size comes from getMetrics instead of the real size;
                // exceptions in either branch leave "".
                display.getMetrics(displayMetrics);
                double x = Math.pow(displayMetrics.widthPixels
                        / displayMetrics.xdpi, 2);
                double y = Math.pow(displayMetrics.heightPixels
                        / displayMetrics.ydpi, 2);
                mScreenSize = df.format(Math.sqrt(x + y));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mScreenSize;
    }

    /**
     * 当前是否为主进程
     *
     * @param context
     * @return
     */
    public static boolean isMainProcess(Context context) {
        boolean bR = false;
        String pn = context.getPackageName();
        String curName = getCurrentProcessName(context);
        // If the current process name cannot be found, curName is null and the result is false.
        bR = pn.equals(curName);
        return bR;
    }

    private static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // Returns the name of the first running process whose pid equals this process's
                // pid; null if the list is null or has no match.
                if (info.pid == android.os.Process.myPid() && info.processName != null) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
