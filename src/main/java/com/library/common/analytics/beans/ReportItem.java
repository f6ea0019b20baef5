package com.library.common.analytics.beans;

/**
 * 上报容量的一个分区
 */
public class ReportItem {
    /**
     * ReportConfig sets this only on the system root directory item.
     */
    public boolean isCode;      //系统状态中作为code上报
    public String path;         //分区目录
    public boolean internal;    //内部存储
}
