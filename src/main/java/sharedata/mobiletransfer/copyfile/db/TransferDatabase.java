package sharedata.mobiletransfer.copyfile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import sharedata.mobiletransfer.copyfile.model.TransferFileData;

/**
 * The app's own database, shared by DeviceManager (devices met), EventRecorder (transfer history)
 * and FileRepository (received files).
 */
class TransferDatabase extends SQLiteOpenHelper {
    private static TransferDatabase instance = null;

    static synchronized TransferDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the singleton does not hold an activity.
            instance = new TransferDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private TransferDatabase(Context context) {
        // Raising the version runs onUpgrade, which drops all three tables with their data.
        super(context, "transfer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // met_time is when the device was last met, in milliseconds
        db.execSQL("CREATE TABLE IF NOT EXISTS device (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, icon_num TEXT, device_id TEXT, met_time INTEGER)");
        // time is the transfer's time text, to the minute; direction is 1 sent, 2 received
        db.execSQL("CREATE TABLE IF NOT EXISTS history (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, size INTEGER, type INTEGER, path TEXT, device_id TEXT, direction INTEGER, sender_name TEXT, receiver_name TEXT, sender_icon TEXT, time TEXT)");
        // received has no direction or time columns, unlike history.
        db.execSQL("CREATE TABLE IF NOT EXISTS received (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, size INTEGER, type INTEGER, path TEXT, device_id TEXT, sender_name TEXT, receiver_name TEXT, sender_icon TEXT)");
    }

    /**
     * The columns a file row of history and received share.
     */
    static ContentValues fileValues(String fileName, long fileSize, int fileType, String filePath, String deviceId,
                                    String senderName, String receiverName, String senderIconName) {
        ContentValues values = new ContentValues();
        // The keys must match the column names in onCreate, or the insert fails.
        values.put("name", fileName);
        values.put("size", fileSize);
        values.put("type", fileType);
        values.put("path", filePath);
        values.put("device_id", deviceId);
        values.put("sender_name", senderName);
        values.put("receiver_name", receiverName);
        values.put("sender_icon", senderIconName);
        return values;
    }

    /**
     * Reads the cursor's row into the file fields a history and a received row share.
     */
    static <T extends TransferFileData> T readFile(Cursor c, T file) {
        // The names must match the onCreate columns; getColumnIndex returns -1 for a missing one,
        // and the read then fails.
        file.setId(c.getLong(c.getColumnIndex("id")));
        file.setFileName(c.getString(c.getColumnIndex("name")));
        file.setFileSize(c.getLong(c.getColumnIndex("size")));
        file.setFileType(c.getInt(c.getColumnIndex("type")));
        file.setFilePath(c.getString(c.getColumnIndex("path")));
        return file;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every row of every table is lost on upgrade; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS device");
        db.execSQL("DROP TABLE IF EXISTS history");
        db.execSQL("DROP TABLE IF EXISTS received");
        onCreate(db);
    }
}
