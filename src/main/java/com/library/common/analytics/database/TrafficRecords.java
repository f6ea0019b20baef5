/*
 * Reads and writes per-package traffic rows in the trafic table owned by StatisticsDatabase,
 * converting each row to a TrafficBean. Rows are keyed by the package name kept in column one:
 * exists checks for it, insert adds a new row and update rewrites the counters of every matching
 * row. Every method calls StatisticsDatabase.getInstance first, because that call opens the shared
 * static database handle that insert, update and exists then use directly. Callers are expected to
 * use exists to choose between insert and update, since insert does not check for duplicates.
 */
package com.library.common.analytics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.library.common.analytics.beans.TrafficBean;
import com.library.common.analytics.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TrafficRecords {

    public static List<TrafficBean> loadAll(Context context) {
        List<TrafficBean> list = new ArrayList<TrafficBean>();
        StatisticsDatabase db = StatisticsDatabase.getInstance(context);
        // query returns null on error, and in that case the method returns an empty list.
        Cursor c = db.query("trafic", null, null, null, null);
        try {
            if (c != null) {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs and the list stays empty.
                c.moveToFirst();
                int i_id = c.getColumnIndex("id");
                // The columns map to bean fields by position: one is packName, two is uid, three
                // through nine are the long counters and timestamps, and ten is extra.
                int i_pname = c.getColumnIndex("one");
                int i_uid = c.getColumnIndex("two");
                int i_cur_record = c.getColumnIndex("three");
                int i_m = c.getColumnIndex("four");
                int i_wf = c.getColumnIndex("five");
                int i_lopen_wf = c.getColumnIndex("six");
                int i_lc_wf = c.getColumnIndex("seven");
                int i_lshut = c.getColumnIndex("eight");
                int i_offset = c.getColumnIndex("nine");
                int i_ext = c.getColumnIndex("ten");
                while (!c.isAfterLast()) {
                    TrafficBean e = new TrafficBean();
                    e.id = c.getInt(i_id);
                    e.packName = c.getString(i_pname);
                    e.uid = c.getInt(i_uid);
                    e.curRecord = c.getLong(i_cur_record);
                    e.trafficMobile = c.getLong(i_m);
                    e.trafficWifi = c.getLong(i_wf);
                    e.lastOpenWifi = c.getLong(i_lopen_wf);
                    e.lastCloseWifi = c.getLong(i_lc_wf);
                    e.lastShutDown = c.getLong(i_lshut);
                    e.offset = c.getLong(i_offset);
                    e.extra = c.getString(i_ext);
                    list.add(e);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            // If a row fails to convert, the rows read before it are still returned.
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    public static void insert(Context context, TrafficBean e) {
        // This call is made for its side effect of opening StatisticsDatabase.database, which the
        // execSQL below relies on.
        StatisticsDatabase db = StatisticsDatabase.getInstance(context);
        // The id column is left out so AUTOINCREMENT assigns it; exceptions from the insert are
        // not caught here.
        String sql = String.format("insert into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s) values(?,?,?,?,?,?,?,?,?,?)", "trafic",
                "one", "two", "three", "four", "five", "six",
                "seven", "eight", "nine", "ten");
        StatisticsDatabase.database.execSQL(sql, new Object[]{e.packName, e.uid, e.curRecord, e.trafficMobile, e.trafficWifi, e.lastOpenWifi, e.lastCloseWifi, e.lastShutDown, e.offset, e.extra});
    }

    public static void update(Context context, TrafficBean e) {
        try {
            StatisticsDatabase db = StatisticsDatabase.getInstance(context);
            ContentValues values = new ContentValues();
            // Only six columns are rewritten: uid, offset and extra keep their stored values. The
            // WHERE clause matches on package name, so every row with that name is updated.
            values.put("three", e.curRecord);
            values.put("four", e.trafficMobile);
            values.put("five", e.trafficWifi);
            values.put("eight", e.lastShutDown);
            values.put("six", e.lastOpenWifi);
            values.put("seven", e.lastCloseWifi);
            String[] whereArgs = new String[]{e.packName};
            StatisticsDatabase.database.update("trafic", values, "one=?", whereArgs);
        } catch (Exception ex) {
           Logger.logException(ex);
        }
    }

    public static boolean exists(Context context, String packName) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            StatisticsDatabase db = StatisticsDatabase.getInstance(context);
            // Any row whose column one equals packName makes the result true; a query failure
            // leaves it false.
            cursor = StatisticsDatabase.database.query("trafic", null, "one=?", new String[]{packName}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return exists;
    }
}
