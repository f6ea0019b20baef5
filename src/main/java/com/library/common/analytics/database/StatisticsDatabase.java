/*
 * Keeps one SQLite database file with two tables, trafic and status, behind a lazily created
 * singleton. The first getInstance call builds the object, and its constructor opens the writable
 * database through the nested helper and stores it in the static database field. Other classes
 * read that field directly, so getInstance must run before execute, clearTable, query or any
 * direct use of database.
 */
package com.library.common.analytics.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.library.common.analytics.util.Logger;

public class StatisticsDatabase {
    /**
     * Static state is shared by every caller; database stays null until the first getInstance call
     * opens it.
     */
    public static StatisticsDatabase instance = null;
    public static SQLiteDatabase database = null;
    public static DbHelper helper = null;

    /**
     * Synchronized so that two threads arriving first at the same time cannot both construct the
     * object and open the database twice.
     */
    public static synchronized StatisticsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsDatabase(context);
        }
        return instance;
    }

    private StatisticsDatabase(Context context) {
        // The handle is opened only once; later constructions, if any, reuse the existing static
        // database.
        if (database == null) {
            helper = new DbHelper(context);
            database = helper.getWritableDatabase();
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // Schema version 1; raising this number makes onUpgrade run, which drops both tables
            // and all their rows.
            super(context, "traficStatistics.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS trafic (id INTEGER PRIMARY KEY AUTOINCREMENT, one TEXT, two INTEGER, three LONG, four LONG, five LONG, six LONG, seven LONG, eight LONG, nine LONG, ten TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS status (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, title TEXT, content TEXT, source TEXT, time TEXT, code TEXT, detail TEXT, count INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The upgrade keeps no data: both tables are dropped and recreated empty by onCreate.
            db.execSQL("DROP TABLE IF EXISTS trafic");
            db.execSQL("DROP TABLE IF EXISTS status");
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Failures are printed and swallowed, so callers cannot tell whether the statement ran; a null
     * objList runs the SQL with no bound arguments.
     */
    public void execute(String sql, Object[] objList) {
        try {
            if (objList == null) {
                database.execSQL(sql);
            } else {
                database.execSQL(sql, objList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row and then resets the table's counter in sqlite_sequence, so AUTOINCREMENT
     * ids start again from 1; unlike execute, exceptions here reach the caller.
     */
    public void clearTable(String table) {
        database.execSQL("delete from " + table);
        database.execSQL("update sqlite_sequence SET seq = 0 where name = ?", new Object[]{table});
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderby) {
        Cursor cursor = null;
        try {
            // Runs a DISTINCT query with no grouping or limit; on any error it logs and returns
            // null, so callers must check for null.
            cursor = database.query(true, table, columns, selection, selectionArgs, null, null, orderby, null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return cursor;
    }
}
