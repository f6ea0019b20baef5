package sharedata.mobiletransfer.copyfile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

/** Plays the phone's media store for the tests: one SQLite table answering the app's own query. */
public class MediaStoreFake extends ContentProvider {
    /**
     * The table lives in memory and is gone with the provider.
     */
    private SQLiteDatabase db;

    /** Makes a file of {@code size} zero bytes in the folder. */
    public static File file(TemporaryFolder dir, String name, long size) throws Exception {
        File file = new File(dir.getRoot(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength extends the file with zero bytes without writing them.
            out.setLength(size);
        }
        return file;
    }

    /** Adds a file of {@code size} bytes (none when negative) to the media store. */
    public static File media(TemporaryFolder dir, String name, long size) throws Exception {
        // A negative size adds only the path, so the store lists a file that does not exist on
        // disk.
        return add(size < 0 ? new File(dir.getRoot(), name) : file(dir, name, size));
    }

    /** Adds an existing file to the media store, newest last. */
    public static File add(File file) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        row.put(MediaStore.Files.FileColumns.TITLE, file.getName());
        // nanoTime grows through the run, so rows added later sort as newer by date_modified. It
        // is not in seconds.
        row.put(MediaStore.Files.FileColumns.DATE_MODIFIED, System.nanoTime());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Files.getContentUri("external"), row);
        return file;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Only these three columns exist, so the app's query may ask for no others.
        db.execSQL("CREATE TABLE files (_data TEXT, title TEXT, date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
        // The uri is ignored; every query reads the one table.
        return db.query("files", columns, where, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        db.insert("files", null, values);
        // It returns the given uri, not a row uri.
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        return 0;
    }
}
