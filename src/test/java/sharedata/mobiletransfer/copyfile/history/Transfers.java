package sharedata.mobiletransfer.copyfile.history;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.db.DeviceManager;
import sharedata.mobiletransfer.copyfile.db.EventRecorder;
import sharedata.mobiletransfer.copyfile.db.FileRepository;
import sharedata.mobiletransfer.copyfile.utils.ACache;
import sharedata.mobiletransfer.copyfile.utils.DeviceIdProvider;

/** Records transfers as SendActivity and ReceiveActivity do, on a database fresh for each test. */
final class Transfers {

    private Transfers() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Drops the database singleton kept from an earlier test and the shared Cache state. */
    static void reset() throws Exception {
        // Otherwise the private static instance would still hold the previous test's database. It
        // is closed before being cleared so its connection is released.
        Field helper = Class.forName("sharedata.mobiletransfer.copyfile.db.TransferDatabase")
                .getDeclaredField("instance");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((SQLiteOpenHelper) helper.get(null)).close();
        }
        helper.set(null, null);
        // These must follow the clearing, so each opens the new database.
        DeviceManager.getInstance().init(app());
        EventRecorder.getInstance().init(app());
        FileRepository.getInstance().init(app());
        // The Cache fields are static, and clearing the database leaves them as they were.
        Cache.sendFileSize = 0;
        Cache.receiveFileSize = 0;
        Cache.selectedList.clear();
        Cache.mReceivedSelectedList.clear();
    }

    /** A file of {@code size} bytes on disk. */
    static P2PFileInfo file(String name, int type, int size) throws Exception {
        // A real file under the app's files directory, so a deletion can be checked on disk.
        File f = new File(app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        P2PFileInfo info = new P2PFileInfo();
        info.name = name;
        info.type = type;
        info.size = size;
        info.path = f.getPath();
        return info;
    }

    /** A transfer's records share its minute, so one is not recorded across a minute's end. */
    private static void sameMinute() throws InterruptedException {
        // Waits out the last second of a minute: at 12:00:59.500 it sleeps until 12:01:00, so the
        // transfer has at least a second left.
        while (System.currentTimeMillis() % 60000 > 59000) {
            Thread.sleep(20);
        }
    }

    /** SendActivity: the neighbour met, then on completion each file sent and the total kept. */
    static void send(String target, String icon, P2PFileInfo... files) throws Exception {
        sameMinute();
        DeviceManager.getInstance().setNeighbor(target, icon, DeviceIdProvider.getDeviceId());
        for (P2PFileInfo f : files) {
            Cache.sendFileSize += f.size;
            // Sends are recorded with 1, the local user as sender and Cache.headNum as icon.
            // Receives use 2, with the roles swapped and the peer's icon.
            EventRecorder.getInstance().recordReceive(f.name, f.size, f.type, f.path, DeviceIdProvider.getDeviceId(),
                    1, Cache.userName, target, String.valueOf(Cache.headNum));
        }
        ACache.get(app()).put("send_file_size", Cache.sendFileSize);
    }

    /** ReceiveActivity: the sender met, then on completion each file saved and recorded. */
    static void receive(String alias, String icon, P2PFileInfo... files) throws Exception {
        sameMinute();
        DeviceManager.getInstance().setNeighbor(alias, icon, DeviceIdProvider.getDeviceId());
        for (P2PFileInfo f : files) {
            Cache.receiveFileSize += f.size;
            FileRepository.getInstance().save(f.name, f.size, f.type, f.path, DeviceIdProvider.getDeviceId(),
                    alias, Cache.userName, icon);
            EventRecorder.getInstance().recordReceive(f.name, f.size, f.type, f.path, DeviceIdProvider.getDeviceId(),
                    2, alias, Cache.userName, icon);
        }
        ACache.get(app()).put("receive_file_size", Long.valueOf(Cache.receiveFileSize));
    }
}
