/*
 * Process-wide helper that runs PackageManager queries through a stored application context.
 * getInstance saves the application context of the first non-null context it gets and returns the
 * holder-created singleton; both query methods read that static context under a class-level lock,
 * so getInstance must have been called with a non-null context before any query.
 */
package com.library.common.analytics.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询系统中安装的包信息的帮助类
 */
public class PackageHelper {
    private static Context appContext;

    private PackageHelper(Context context) {

    }

    public static PackageHelper getInstance(Context context) {
        //首次进入本方法，Context对象为空，存入系统中的Context对象
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
        return Holder.INSTANCE;
    }

    /**
     * 封装获取全部包信息方法，将结果放到新的集合里
     */
    public List<PackageInfo> getInstalledPackages(int flags) {
        // Returns a fresh list copy; on any exception it is empty rather than null.
        List<PackageInfo> pkgInfosCache = new ArrayList<>();
        synchronized (PackageHelper.class) {
            try {
                List<PackageInfo> pkgInfos = appContext.getPackageManager().getInstalledPackages(flags);
                if (pkgInfos != null)
                    pkgInfosCache.addAll(pkgInfos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pkgInfosCache;
        }
    }

    /**
     * 封装获取所需包信息方法
     */
    public PackageInfo getPackageInfo(String packageName, int flags) {
        // Returns null when the package is not installed; other exceptions are not caught.
        synchronized (PackageHelper.class) {
            PackageInfo pkgInfo = null;
            try {
                pkgInfo = appContext.getPackageManager().getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return pkgInfo;
        }
    }

    /**
     * The holder class loads on first access to INSTANCE; the constructor ignores the context it
     * is given.
     */
    static class Holder {
        private static PackageHelper INSTANCE = new PackageHelper(appContext);
    }

}
