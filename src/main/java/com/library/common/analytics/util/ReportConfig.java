/*
 * Builds fresh lists of storage paths for capacity reports; each call makes new ReportItem
 * objects, so callers may change them freely.
 */
package com.library.common.analytics.util;

import android.os.Environment;

import com.library.common.analytics.beans.ReportItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要上报容量的分区
 */
public class ReportConfig {

    /**
     * 系统状态上报的分区：系统分区（code）与外部存储（detail）
     */
    public static List<ReportItem> getReportItems() {
        // Two items in this order: the system root directory with isCode set, then external
        // storage with isCode left false, which marks it as the detail entry.
        List<ReportItem> items = new ArrayList<ReportItem>();
        ReportItem code = new ReportItem();
        code.isCode = true;
        code.path = Environment.getRootDirectory().getPath();
        items.add(code);
        ReportItem detail = new ReportItem();
        detail.path = Environment.getExternalStorageDirectory().getPath();
        items.add(detail);
        return items;
    }

    /**
     * 设备信息上报的存储：内部存储与外部存储（sd卡）
     */
    public static List<ReportItem> getStorageItems() {
        // Internal storage is the data directory with internal set and comes first; external
        // storage follows with internal left false.
        List<ReportItem> items = new ArrayList<ReportItem>();
        ReportItem internal = new ReportItem();
        internal.internal = true;
        internal.path = Environment.getDataDirectory().getPath();
        items.add(internal);
        ReportItem external = new ReportItem();
        external.path = Environment.getExternalStorageDirectory().getPath();
        items.add(external);
        return items;
    }
}
