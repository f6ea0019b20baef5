/*
 * Takes one snapshot of device status and stores it as an EventRecordBean through
 * AnalyticsDao.insertStatus. report fills the bean with the network type, the data-partition and
 * RAM usage, a local timestamp, usage for each partition listed by ReportConfig, and the
 * root-check result. Every usage string has the form "total:used", with each side formatted by
 * StreamUtils.formatSize. Failures are logged, and the failing fields keep their defaults or fall
 * back to "0", an empty string or 0 bytes.
 */
package com.library.common.analytics.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.library.common.analytics.beans.EventRecordBean;
import com.library.common.analytics.beans.ReportItem;
import com.library.common.analytics.database.AnalyticsDao;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 捕获系统信息
 */
public class SystemInfoCollector {

    public static void init(Context context) {

    }

    public static void report(Context context) {
        try {

            EventRecordBean systemStatus = new EventRecordBean();
            systemStatus.type = "";
            systemStatus.title = DeviceInfo.getNetworkType(context);// the network type of now
            systemStatus.content = storageUsage();// data partition, total:used
            systemStatus.source = memoryUsage(context);// RAM, total:used
            // Formats the time with second precision in the device's default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date curDate = new Date(System.currentTimeMillis());// getting current time
            String sts = formatter.format(curDate);
            systemStatus.time = sts;

            // storage usage of the reported partitions
            try {
                List<ReportItem> rs = ReportConfig.getReportItems();
                ReportItem r = null;
                // Items flagged isCode go to code, and all others go to detail. Later items
                // overwrite earlier ones, so the last of each kind wins.
                for (int i = 0; i < rs.size(); i++) {
                    r = rs.get(i);
                    if (r.isCode) {
                        systemStatus.code = partitionUsage(r.path);
                        continue;
                    }
                    systemStatus.detail = partitionUsage(r.path);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            // The count field carries the root-check result, not a count.
            systemStatus.count = DeviceInfo.isRooted();// if has been root
            AnalyticsDao dao = new AnalyticsDao(context);
            dao.insertStatus(systemStatus);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 内存使用情况，格式为 总量:已用
     */
    private static String memoryUsage(Context context) {
        // Used memory is the /proc/meminfo total minus availMem. For example, a total of 3 GB with
        // 1 GB available gives "3.00GB:2.00GB". A failure mid-way can leave only the total, or an
        // empty string.
        StringBuffer buf = new StringBuffer();
        try {
            buf.append(StreamUtils.formatSize(totalMemory(context)));
            buf.append(":")
                    .append(StreamUtils.formatSize(totalMemory(context)
                            - availableMemory(context)));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return buf.toString();
    }

    /**
     * 系统可用内存
     *
     * @param context
     * @return
     */
    private static long availableMemory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // If getMemoryInfo fails, availMem keeps its default of 0, so all memory would be reported
        // as used.
        return mi.availMem;
    }

    /**
     * 系统总内存
     *
     * @param context
     * @return
     */
    private static long totalMemory(Context context) {
        long ret = 0;
        try {
            String line;
            String[] fields;
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);
            line = reader.readLine();
            fields = line.split("\\s+");
            // The first line of /proc/meminfo holds the total in kB as its second field, so it is
            // scaled to bytes. For example, 3800000 becomes 3891200000. A parse failure is not
            // caught here and reaches memoryUsage's handler.
            ret = Integer.parseInt(fields[1]) * 1024L;
            reader.close();
        } catch (IOException e) {
            Logger.logException(e);
        }
        return ret;
    }

    /**
     * 数据分区的存储使用情况，格式为 总量:已用
     */
    public static String storageUsage() {
        StringBuffer buf = new StringBuffer();
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Used storage is the total size of the data partition minus available blocks times
            // block size.
            buf.append(StreamUtils.formatSize(totalStorage()));
            buf.append(":")
                    .append(StreamUtils.formatSize(totalStorage()
                            - (availableBlocks * blockSize)));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return buf.toString();
    }

    /**
     * 系统总存储空间
     *
     * @param
     * @return
     */
    public static long totalStorage() {
        long blockSize = 0;
        long totalBlocks = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();

        } catch (Exception e) {
            Logger.logException(e);
        }
        // Returns 0 if StatFs cannot be created, because both factors then stay 0.
        return totalBlocks * blockSize;
    }

    /**
     * 根据指定目录，获得存储容量信息
     *
     * @return StatFs
     */
    @SuppressWarnings("deprecation")
    private static StatFs createStatFs(String path) {
        StatFs stat = null;
        try {
            // Returns null on failure, which makes partitionUsage report "0".
            stat = new StatFs(path);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return stat;
    }

    /**
     * 返回分区目录的容量信息
     *
     * @param path
     * @return
     */
    private static String partitionUsage(String path) {
        // Returns "0" when the path cannot be read, otherwise "total:used". For example, block
        // size 4096 with 1000000 total and 250000 available blocks gives "3.81GB:2.86GB".
        String ret = "0";
        try {
            StatFs statFs = createStatFs(path);
            if (statFs != null) {
                long blockSize = statFs.getBlockSize();
                long totalBlocks = statFs.getBlockCount();
                long availableBlocks = statFs.getAvailableBlocks();
                StringBuilder buffer = new StringBuilder();
                buffer.append(StreamUtils.formatSize(blockSize * totalBlocks));
                buffer.append(":").append(
                        StreamUtils.formatSize((totalBlocks * blockSize)
                                - (availableBlocks * blockSize)));
                ret = buffer.toString();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ret;
    }


}
