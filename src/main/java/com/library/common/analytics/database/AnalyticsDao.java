/*
 * Writes system state records into the status table of the shared StatisticsDatabase.
 */
package com.library.common.analytics.database;

import android.content.Context;

import com.library.common.analytics.beans.EventRecordBean;

/**
 * 系统状态记录的存储（status表）
 */
public class AnalyticsDao {

    private StatisticsDatabase db;

    public AnalyticsDao(Context context) {
        db = StatisticsDatabase.getInstance(context);
    }

    /**
     * The eight values bind to the placeholders by position, so the array order must match the
     * column list.
     */
    public void insertStatus(EventRecordBean e) {
        db.execute("insert into status (type, title, content, source, time, code, detail, count) values(?,?,?,?,?,?,?,?)",
                new Object[]{e.type, e.title, e.content, e.source, e.time, e.code, e.detail, e.count});
    }
}
