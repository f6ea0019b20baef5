/*
 * Process-wide store of received files in the received table of TransferDatabase; init must run
 * before save, delete or getAll. Rows are written through the shared fileValues helper and read
 * back through readFile, so both use the same column names.
 */
package sharedata.mobiletransfer.copyfile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sharedata.mobiletransfer.copyfile.model.TransferFileData;

/**
 * The files received, one row per file.
 */
public class FileRepository {
    private static FileRepository instance = null;
    private SQLiteDatabase database;

    public static synchronized FileRepository getInstance() {
        if (instance == null) {
            instance = new FileRepository();
        }
        return instance;
    }

    public void init(Context context) {
        database = TransferDatabase.getInstance(context).getWritableDatabase();
    }

    public void save(String fileName, long fileSize, int fileType, String filePath, String deviceId,
                     String senderName, String receiverName, String senderIconName) {
        database.insert("received", null, TransferDatabase.fileValues(fileName, fileSize, fileType, filePath, deviceId,
                senderName, receiverName, senderIconName));
    }

    /**
     * Removes the record and the received file itself.
     */
    public void delete(TransferFileData file) {
        // The row is removed first, then the file on disk; the result of File.delete is ignored,
        // so a missing file still lets the record go.
        database.delete("received", "id=?", new String[]{String.valueOf(file.getId())});
        new File(file.getFilePath()).delete();
    }

    /**
     * Every received file, the oldest first.
     */
    public List<TransferFileData> getAll() {
        List<TransferFileData> list = new ArrayList<TransferFileData>();
        // Ordering by the autoincrement id gives insertion order.
        Cursor c = database.query("received", null, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                list.add(TransferDatabase.readFile(c, new TransferFileData()));
            }
        } finally {
            // Closed in finally so a failing read does not leave the cursor open.
            c.close();
        }
        return list;
    }
}
