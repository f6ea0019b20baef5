/*
 * Process-wide store of the devices met, backed by the device table of TransferDatabase. init must
 * run before getAll or setNeighbor, since both use the database it opens. setNeighbor updates by
 * name and inserts only when no row matched. getAll lists rows with the oldest meeting first and
 * turns each time into minute text.
 */
package sharedata.mobiletransfer.copyfile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sharedata.mobiletransfer.copyfile.model.DeviceData;

/**
 * The devices met in transfers, one row per neighbour name; meeting it again renews its time and
 * icon.
 */
public class DeviceManager {
    private static DeviceManager instance = null;
    private SQLiteDatabase database;

    public static synchronized DeviceManager getInstance() {
        // Lazy creation under the class lock gives all threads one instance; its database stays
        // null until init.
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public void init(Context context) {
        database = TransferDatabase.getInstance(context).getWritableDatabase();
    }

    /**
     * The devices, the one met longest ago first.
     */
    public List<DeviceData> getAll() {
        List<DeviceData> list = new ArrayList<DeviceData>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Ties in met_time fall back to insertion order through id.
        Cursor c = database.query("device", null, null, null, null, null, "met_time, id");
        try {
            while (c.moveToNext()) {
                DeviceData device = new DeviceData();
                device.setName(c.getString(c.getColumnIndex("name")));
                device.setIconNum(c.getString(c.getColumnIndex("icon_num")));
                // met_time holds epoch milliseconds; they are formatted in the default locale and
                // time zone, so the seconds are dropped.
                device.setMetTime(format.format(new Date(c.getLong(c.getColumnIndex("met_time")))));
                list.add(device);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void setNeighbor(String alias, String iconNum, String deviceId) {
        ContentValues values = new ContentValues();
        values.put("icon_num", iconNum);
        values.put("device_id", deviceId);
        values.put("met_time", System.currentTimeMillis());
        // update returns the number of rows changed; zero means no row had this name, so the name
        // is added and a row inserted. Rows that already share a name are all updated.
        if (database.update("device", values, "name=?", new String[]{alias}) == 0) {
            values.put("name", alias);
            database.insert("device", null, values);
        }
    }
}
