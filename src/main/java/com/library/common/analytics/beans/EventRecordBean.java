package com.library.common.analytics.beans;

/**
 * 一条系统状态记录
 */
public class EventRecordBean {
    /**
     * Each field is written to the status table column of the same name by
     * AnalyticsDao.insertStatus.
     */
    public String type;
    public String title;        //网络类型
    public String content;      //数据分区，总量:已用
    public String source;       //内存，总量:已用
    public String time;         //记录时间
    public String code;         //code分区，总量:已用
    public String detail;       //detail分区，总量:已用
    public int count;           //是否已root
}
