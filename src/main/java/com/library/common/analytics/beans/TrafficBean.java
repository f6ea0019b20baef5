/*
 * Mutable row of the traffic records; the receivers read one by package name, change its counters
 * or times, and write it back.
 */
package com.library.common.analytics.beans;

/**
 * 一个应用的流量记录（trafic表的一行）
 */
public class TrafficBean {
    public int id;
    public String packName;
    /**
     * Passed to TrafficStats to read this app's received plus sent bytes.
     */
    public int uid;
    public long curRecord;      //上次记录时的流量读数
    public long trafficMobile;  //移动网络流量
    public long trafficWifi;    //WiFi流量
    public long lastOpenWifi;   //上次打开WiFi的时间
    public long lastCloseWifi;  //上次关闭WiFi的时间
    public long lastShutDown;
    public long offset;
    public String extra;
}
