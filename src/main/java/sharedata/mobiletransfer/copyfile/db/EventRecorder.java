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

import sharedata.mobiletransfer.copyfile.model.HistoryFileData;

/**
 * The transfer history, one row per file sent or received. A transfer's files share its time
 * text (to the minute), sender, receiver and sender icon, which is how the history groups them.
 */
public class EventRecorder {
    private static EventRecorder instance = null;
    private SQLiteDatabase database;

    /**
     * init must be called before any other method; until then database is null.
     */
    public static synchronized EventRecorder getInstance() {
        if (instance == null) {
            instance = new EventRecorder();
        }
        return instance;
    }

    public void init(Context context) {
        database = TransferDatabase.getInstance(context).getWritableDatabase();
    }

    /**
     * Every record, the oldest first.
     */
    public List<HistoryFileData> getAll() {
        return read(database.query("history", null, null, null, null, null, "id"));
    }

    /**
     * The records of one transfer.
     */
    public List<HistoryFileData> query(String transferTime, String senderName, String receiverName, String senderIconName) {
        // All four values must match exactly. Binding a null argument throws
        // IllegalArgumentException.
        return read(database.query("history", null, "time=? AND sender_name=? AND receiver_name=? AND sender_icon=?",
                new String[]{transferTime, senderName, receiverName, senderIconName}, null, null, "id"));
    }

    public void delete(HistoryFileData historyFileData) {
        // This removes only the history row; the file on disk is kept.
        database.delete("history", "id=?", new String[]{String.valueOf(historyFileData.getId())});
    }

    /**
     * Records one file of a transfer; direction is 1 for sent, 2 for received.
     */
    public void recordReceive(String fileName, long fileSize, int fileType, String filePath, String deviceId,
                              int direction, String senderName, String receiverName, String senderIconName) {
        ContentValues values = TransferDatabase.fileValues(fileName, fileSize, fileType, filePath, deviceId,
                senderName, receiverName, senderIconName);
        values.put("direction", direction);
        // The time is taken at insert, to the minute, so a transfer groups together only if all
        // its files are recorded within one minute. For example, files at 10:59 and 11:00 form two
        // groups.
        values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        database.insert("history", null, values);
    }

    /**
     * Reads and closes the cursor.
     */
    private List<HistoryFileData> read(Cursor c) {
        List<HistoryFileData> list = new ArrayList<HistoryFileData>();
        try {
            while (c.moveToNext()) {
                // readFile fills the shared columns, and the history-only columns are read below.
                HistoryFileData file = TransferDatabase.readFile(c, new HistoryFileData());
                file.setTransferTime(c.getString(c.getColumnIndex("time")));
                file.setSenderName(c.getString(c.getColumnIndex("sender_name")));
                file.setReceiverName(c.getString(c.getColumnIndex("receiver_name")));
                file.setSenderIconName(c.getString(c.getColumnIndex("sender_icon")));
                list.add(file);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
