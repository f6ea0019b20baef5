package sharedata.mobiletransfer.copyfile.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable values across launches, one file per key in the app's cache directory.
 * Android may clear that directory when storage runs low, and a cleared value reads back as null.
 */
public class ACache {

    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // The result is ignored; if the directory cannot be made, put later fails with an
        // IOException that is only logged.
        cacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        // Each call builds a new instance over the same directory, so a value put through one is
        // read by any other.
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, Serializable value) {
        // Overwrites any earlier value for the key. The key becomes a file name, so it must be a
        // valid one.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing was stored under the key or the stored file cannot be read.
     */
    public Object getAsObject(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        // A partly written file or a class that has changed ends here as null rather than
        // throwing.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
