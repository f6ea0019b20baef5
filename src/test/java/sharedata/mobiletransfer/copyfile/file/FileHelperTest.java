/*
 * Checks, under Robolectric, what FileHelper hands to the file tabs. One test builds P2PFileInfo
 * records in memory and reads back the formatted name, size text and type. The other fills a fake
 * media provider and installs packages, then reads what getFilesBySuffix and getInstalledApps
 * return. The only state the tests share is the temporary folder that media() and file() write
 * into.
 */
package sharedata.mobiletransfer.copyfile.file;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static sharedata.mobiletransfer.copyfile.MediaStoreFake.file;
import static sharedata.mobiletransfer.copyfile.MediaStoreFake.media;
import static sharedata.mobiletransfer.copyfile.file.FileActivityTest.install;

import android.content.pm.ApplicationInfo;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sharedata.mobiletransfer.copyfile.MediaStoreFake;
import sharedata.mobiletransfer.copyfile.utils.FileHelper;

/** The rules FileHelper applies to what the tabs list. */
@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    /**
     * Each test gets a fresh directory, so media rows and apk files from one test never reach
     * another, and the expected paths are built from its root.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Size text: bytes, KB to two decimals, MB and GB cut (not rounded) to two decimals; name from the path. */
    @Test
    public void sizeTextCutsMegaAndGigabytes() {
        List<P2PFileInfo> infos = new ArrayList<>();
        // Each size sits on an edge. -1 shows as 0B and 1023 stays in bytes. 1536/1024 gives
        // 1.5KB. 5,000,000/1,048,576 is 4.768…, shown as 4.76 rather than 4.77. 3 GiB minus one
        // byte is 2.999… GB, shown as 2.99 rather than 3.00.
        for (long size : new long[]{-1, 1023, 1536, 5_000_000, 3L * 1024 * 1024 * 1024 - 1}) {
            P2PFileInfo info = new P2PFileInfo();
            info.setFilePath("/sdcard/a/f" + size + ".txt");
            info.setSize(size);
            infos.add(info);
        }
        List<String> shown = new ArrayList<>();
        // The type passed in, 4, comes back on every entry.
        for (P2PFileInfo info : FileHelper.formatFileInfos(infos, 4)) {
            shown.add(info.getName() + " " + info.getSizeDesc() + " " + info.getFileType());
        }
        assertEquals(asList("f-1.txt 0B 4", "f1023.txt 1023B 4", "f1536.txt 1.5KB 4",
                "f5000000.txt 4.76MB 4", "f3221225471.txt 2.99GB 4"), shown);
    }

    /** Empty or missing files and system apps (or apps whose package file is missing) are left out. */
    @Test
    public void leavesOutEmptyFilesAndSystemApps() throws Exception {
        // The fake provider is registered under the "media" authority before the query so that
        // getFilesBySuffix reads from it.
        Robolectric.buildContentProvider(MediaStoreFake.class).create("media");
        media(dir, "kept.txt", 5);
        // The 0-byte and -1 entries are the ones the assertion expects to be dropped; only
        // kept.txt survives.
        media(dir, "empty.txt", 0);
        media(dir, "gone.txt", -1);
        List<String> files = new ArrayList<>();
        for (P2PFileInfo info : FileHelper.getFilesBySuffix(RuntimeEnvironment.getApplication(), new String[]{".txt"})) {
            files.add(info.getFilePath() + " " + info.getSize());
        }
        assertEquals(asList(dir.getRoot() + "/kept.txt 5"), files);

        install("com.example.notes", "Notes", 0, file(dir, "notes.apk", 3000));
        install("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM, file(dir, "clock.apk", 3000));
        // The apk file for this package is never written, so its package file does not exist.
        install("com.example.gone", "Gone", 0, new java.io.File(dir.getRoot(), "gone.apk"));
        List<String> apps = new ArrayList<>();
        for (P2PFileInfo info : FileHelper.getInstalledApps()) {
            apps.add(info.getNameDesc());
        }
        // The running application's own entry, labelled "Copy File", is listed ahead of Notes,
        // while Clock and Gone are absent.
        assertEquals(asList("Copy File", "Notes"), apps);
    }
}
