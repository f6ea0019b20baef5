package sharedata.mobiletransfer.copyfile;

import android.app.Application;

import com.library.common.analytics.util.ReceiverRegistrar;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.utils.ACache;

/**
 * The application object. It restores the transfer totals saved by the send and receive screens
 * and registers the analytics receivers.
 */
public class TTYCApplication extends Application {

    private static TTYCApplication instance;

    /**
     * Shared pool for background loads; it is not serial, so the file tabs load side by side.
     */
    public static final Executor executor = Executors.newCachedThreadPool();

    public static TTYCApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first, so getInstance returns this object for the rest of onCreate and
        // afterwards.
        instance = this;

        // The totals are stored as Long by SendActivity and ReceiveActivity; nothing is stored
        // before the first transfer, and then the totals stay 0.
        ACache cache = ACache.get(this);
        Object sendFileSize = cache.getAsObject("send_file_size");
        if (sendFileSize != null) {
            // The cast throws ClassCastException if anything other than a Long is stored under
            // this key.
            Cache.sendFileSize = (Long) sendFileSize;
        }
        Object receiveFileSize = cache.getAsObject("receive_file_size");
        if (receiveFileSize != null) {
            // The same rule applies here: only a Long may be stored under receive_file_size.
            Cache.receiveFileSize = (Long) receiveFileSize;
        }

        ReceiverRegistrar.registerReceivers(this);
    }
}
