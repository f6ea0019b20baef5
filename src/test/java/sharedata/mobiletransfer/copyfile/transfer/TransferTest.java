/*
 * Runs a whole send-and-receive exchange inside one Robolectric process. setUp writes two random
 * files into a temp folder, registers them with MediaStoreFake and gives the WifiManager shadow
 * two scan results. meet() then walks both screens from the launcher to the receiver's confirm
 * dialog, answering the permission prompts and playing the Wi-Fi broadcasts through join(). The
 * tests then confirm, decline, or let the screens time out. The receiver and sender fields carry
 * the screens from meet() into each test and into leave(), which backs out of whatever is still
 * open. Helpers drive the main looper, walk views and adapters, and track threads named with the
 * p2p- prefix.
 */
package sharedata.mobiletransfer.copyfile.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;
import com.library.common.analytics.util.StreamUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

import sharedata.mobiletransfer.copyfile.MediaStoreFake;
import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.Screens;
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.db.DeviceManager;
import sharedata.mobiletransfer.copyfile.db.EventRecorder;
import sharedata.mobiletransfer.copyfile.db.FileRepository;
import sharedata.mobiletransfer.copyfile.file.FileActivity;
import sharedata.mobiletransfer.copyfile.model.DeviceData;
import sharedata.mobiletransfer.copyfile.model.HistoryFileData;
import sharedata.mobiletransfer.copyfile.model.TransferEntity;
import sharedata.mobiletransfer.copyfile.model.TransferFileData;
import sharedata.mobiletransfer.copyfile.utils.ACache;
import sharedata.mobiletransfer.copyfile.view.RandomTextView;

/**
 * Sending and receiving in one process: the receive screen from the launcher, the send screen
 * after picking two documents, the Wi-Fi played through ShadowWifiManager, the transfer over the
 * P2P stand-in's loopback sockets.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * A fresh folder per test, so the picked files and their copies never mix across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The order matters, since grant() compares the screen's requested permissions with this array
     * element by element.
     */
    private static final String[] ASKED = {Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
    private ReceiveActivity receiver;
    private SendActivity sender;
    /**
     * The two files setUp creates and registers; meet() picks both, and the transfer test compares
     * them with their copies.
     */
    private File[] files;

    @Before
    public void setUp() throws Exception {
        // Cache is static, so selections and totals left by an earlier test are cleared before
        // counting again.
        Cache.selectedList.clear();
        Cache.sendFileSize = 0;
        Cache.receiveFileSize = 0;
        shadowOf(app).grantPermissions(ASKED);
        Robolectric.buildContentProvider(MediaStoreFake.class).create("media");
        // The fixed seed gives the same contents on every run. The files are 300,000 and 350,000
        // bytes, large enough for the progress icons to pass through several steps.
        Random random = new Random(7);
        files = new File[]{tmp.newFile("notes.txt"), tmp.newFile("photos.zip")};
        for (int i = 0; i < files.length; i++) {
            byte[] bytes = new byte[300_000 + i * 50_000];
            random.nextBytes(bytes);
            Files.write(files[i].toPath(), bytes);
            // Registering the files with the fake provider is what lets the picker's first tab
            // list exactly these two.
            MediaStoreFake.add(files[i]);
        }
        // "home" is stronger at -40, yet join() asserts that the sender ends up on transfer_data2
        // at -60.
        shadowOf(wifi).setScanResults(Arrays.asList(scanResult("home", -40), scanResult("transfer_data2", -60)));
    }

    @After
    public void leave() {
        // A screen is null when the test never reached it. Any screen still open is backed out so
        // it does not carry on into the next test.
        for (Activity screen : new Activity[]{sender, receiver}) {
            if (screen != null && !screen.isFinishing()) {
                screen.findViewById(R.id.iv_back).performClick();
            }
        }
    }

    /** Job 5: found, confirmed, both files arrive byte for byte; rows, records and totals follow. */
    @Test
    public void sendsTwoPickedFilesToTheReceiver() throws Exception {
        AlertDialog dialog = meet();
        long total = files[0].length() + files[1].length();
        // The dialog text uses StreamUtils.formatSize on the sum of the two file lengths.
        assertEquals("2 files, " + StreamUtils.formatSize(total) + " in total",
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        ListView sent = sender.findViewById(R.id.activity_radar_scan_listview);
        // The sender's list gets its adapter only once the transfer starts, so watching it waits
        // until the loop sees a non-null adapter.
        Set<Integer> sendIcons = null;
        // The receiver's list is watched before confirming, so no progress change is missed.
        Set<Integer> receiveIcons = watch(receiver.findViewById(R.id.activity_receive_listview));
        dialog.findViewById(R.id.tv_confirm).performClick();

        long end = System.currentTimeMillis() + 10_000;
        // Runs one main-looper task at a time until the receiver reports finished and the sender
        // has emptied Cache.selectedList. It sleeps 1 ms only when the looper is idle, letting the
        // transfer threads post more work, and fails after 10 s.
        while (!receiver.receiveFinished || !Cache.selectedList.isEmpty()) {
            assertTrue("transfer did not finish", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(1);
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (sendIcons == null && sent.getAdapter() != null) {
                sendIcons = watch(sent);
            }
        }
        // Copies land in the app's external files directory under the original name and must match
        // byte for byte.
        File dir = app.getExternalFilesDir(null);
        Set<String> stored = new HashSet<>();
        Set<String> history = new HashSet<>();
        for (File file : files) {
            File copy = new File(dir, file.getName());
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
            stored.add(copy.getPath());
            // History must hold a record for each side: one with the sender's original path and
            // one with the receiver's copy path.
            history.add(file.getName() + " " + file.getPath());
            history.add(file.getName() + " " + copy.getPath());
        }
        for (Set<Integer> icons : Arrays.asList(sendIcons, receiveIcons)) {
            // The icons must include status2 to status4 and the final file icon; status1 is not
            // required.
            assertTrue(icons.toString(), icons.containsAll(Arrays.asList(R.drawable.file_status2,
                    R.drawable.file_status3, R.drawable.file_status4, R.drawable.file)));
        }

        Set<String> devices = new HashSet<>();
        for (DeviceData device : DeviceManager.getInstance().getAll()) {
            devices.add(device.getName());
        }
        // Both screens run as the same user in this process, so the device met is Cache.userName.
        assertTrue(devices.contains(Cache.userName));
        for (TransferFileData file : FileRepository.getInstance().getAll()) {
            // Each stored path found in FileRepository is removed, so anything left over was never
            // recorded; the same is then done for history.
            stored.remove(file.getFilePath());
        }
        assertTrue("not in received files: " + stored, stored.isEmpty());
        for (HistoryFileData record : EventRecorder.getInstance().getAll()) {
            history.remove(record.getFileName() + " " + record.getFilePath());
        }
        assertTrue("not in history: " + history, history.isEmpty());
        // Both totals were zeroed in setUp and must reach at least the two files' sum. The
        // persisted ACache values must equal the in-memory ones.
        assertTrue(Cache.sendFileSize >= total && Cache.receiveFileSize >= total);
        assertEquals(Cache.sendFileSize, ACache.get(app).getAsObject("send_file_size"));
        assertEquals(Cache.receiveFileSize, ACache.get(app).getAsObject("receive_file_size"));
    }

    /** Job 6: a decline on the receiver's dialog tells the sender, and both screens close. */
    @Test
    public void declineTellsTheSenderAndClosesBoth() throws Exception {
        meet().findViewById(R.id.tv_cancel).performClick();
        // The expected toast is receive_abort_self formatted with the user name, since both sides
        // share that name here.
        String told = String.format(app.getString(R.string.receive_abort_self), Cache.userName);
        await(() -> told.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(receiver.isFinishing());
        assertTrue(sender.isFinishing());
    }

    /**
     * Waiting with no peer: the receiver gives up after 60 s, the sender on transfer_data2 after 35 s,
     * and each screen's P2P stops with it.
     */
    @Test
    public void waitsWithoutAPeerEndAndStopTheirP2P() throws Exception {
        // The p2p threads already alive are noted first, so only the threads this screen starts
        // are checked.
        Set<Thread> running = p2pThreads();
        ActivityController<ReceiveActivity> receive = Screens.driveFromMain(R.id.btn_receive, ReceiveActivity.class);
        receiver = receive.get();
        endsWithItsP2P(receive, running, 60);

        running = p2pThreads();
        // The sender is built directly with no files picked, since setUp cleared the selection,
        // and join() connects it before its wait starts.
        ActivityController<SendActivity> send = Robolectric.buildActivity(SendActivity.class).setup();
        sender = send.get();
        join();
        endsWithItsP2P(send, running, 35);
    }

    /** The screen started P2P threads beside those running; after the seconds given it closes, and they end. */
    private static void endsWithItsP2P(ActivityController<?> screen, Set<Thread> running, int seconds) throws Exception {
        Set<Thread> started = p2pThreads();
        // Only threads that did not exist before the screen opened remain, and there must be at
        // least one.
        started.removeAll(running);
        assertFalse(started.isEmpty());
        // idleFor advances the looper clock, so the screen's timeout runs without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        assertTrue(screen.get().isFinishing());
        // Taking the screen through the rest of its lifecycle must let every thread it started end
        // within await's ten seconds.
        screen.pause().stop().destroy();
        await(() -> started.stream().noneMatch(Thread::isAlive));
    }

    /** Rule: a file's icon is status1 up to 20%, status2 to 39, status3 to 69, status4 to 99, its type's at 100. */
    @Test
    public void progressIconFollowsPercent() {
        // Each case is {percent, type, expected icon}. They cover both sides of every step, 20/21,
        // 39/40, 69/70 and 99/100, and at 100 the type picks the icon: 0 file, 4 music, 3 picture.
        int[][] cases = {{0, 0, R.drawable.file_status1}, {20, 0, R.drawable.file_status1},
                {21, 0, R.drawable.file_status2}, {39, 0, R.drawable.file_status2},
                {40, 0, R.drawable.file_status3}, {69, 0, R.drawable.file_status3},
                {70, 0, R.drawable.file_status4}, {99, 0, R.drawable.file_status4},
                {100, 0, R.drawable.file}, {100, 4, R.drawable.music}, {100, 3, R.drawable.picture}};
        List<P2PFileInfo> list = new ArrayList<>();
        for (int[] c : cases) {
            P2PFileInfo file = new P2PFileInfo();
            // Each file gets its own path, taken from its index in the list.
            file.path = tmp.getRoot() + "/" + list.size();
            file.percent = c[0];
            file.type = c[1];
            list.add(file);
        }
        ListView parent = new ListView(app);
        // a row first shown for one file, then reused for them all
        View row = new TransferAdapter(app, Arrays.asList(entity(list.subList(0, 1)))).getView(0, null, parent);
        // The second adapter gets the one-icon row as convertView and must grow its icon container
        // to eleven children, one per case, in order.
        ViewGroup icons = new TransferAdapter(app, Arrays.asList(entity(list))).getView(0, row, parent)
                .findViewById(R.id.ll_file);
        for (int i = 0; i < cases.length; i++) {
            assertEquals("case " + i, cases[i][2],
                    shadowOf(((ImageView) icons.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Only the file list matters to the icon test; the sender, receiver and icon number are fixed
     * filler values.
     */
    private static TransferEntity entity(List<P2PFileInfo> files) {
        TransferEntity entity = new TransferEntity();
        entity.setFileList(files);
        entity.setSender("a");
        entity.setReceiver("b");
        entity.setIconNum("1");
        return entity;
    }

    /**
     * From the launcher to the receiver's confirm dialog: pick, join transfer_data2, find, offer. A
     * first run: the system's permission prompt pauses each screen before its answer.
     */
    private AlertDialog meet() throws Exception {
        // Permissions are denied first so the receive screen has to ask, and no failure dialog may
        // appear before the answer.
        shadowOf(app).denyPermissions(ASKED);
        ActivityController<ReceiveActivity> receive = Screens.driveFromMain(R.id.btn_receive, ReceiveActivity.class);
        assertNull("no failure before the answer", ShadowAlertDialog.getLatestAlertDialog());
        grant(receive.get());
        Screens.idle();
        receiver = receive.get();
        // The receive screen is expected to have turned Wi-Fi off.
        assertFalse("Wi-Fi is off for the hotspot", wifi.isWifiEnabled());
        FileActivity picker = Screens.fromMain(R.id.btn_send, FileActivity.class);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(0).performClick();
        // The grid is looked for again until it holds exactly the two files, since the tab's
        // content may fill in later.
        GridView grid = await(() -> gridWithFiles(picker.findViewById(R.id.file_viewpager)));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        picker.findViewById(R.id.btn_next).performClick();
        // Permissions are denied again so that SendActivity also has to ask.
        shadowOf(app).denyPermissions(ASKED);
        // The pause stands for the system prompt covering the screen until grant() answers it.
        ActivityController<SendActivity> send = Screens.drive(picker, SendActivity.class).pause();
        sender = send.get();
        grant(sender);
        send.resume();
        // and a later pause, as for a look at another app, still lets the Wi-Fi events through
        send.pause().resume();
        // Once connected to transfer_data2, the sender's radar should find the receiver, shown
        // under the shared user name.
        join();

        RandomTextView radar = sender.findViewById(R.id.activity_radar_rand_textview);
        TextView found = await(() -> (TextView) radar.getChildAt(0));
        assertEquals(Cache.userName, found.getText().toString());
        found.performClick();
        RandomTextView senders = receiver.findViewById(R.id.activity_receive_rand_textview);
        TextView offer = await(() -> (TextView) senders.getChildAt(0));
        assertEquals(Cache.userName, offer.getText().toString());
        offer.performClick();
        // The receiver's dialog after the offer is tapped is the latest alert dialog, which the
        // tests confirm or cancel.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The system's prompt answered yes: the asked permissions granted and the screen told so. */
    private void grant(Activity screen) {
        // The screen must have asked for exactly ASKED, in that order.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(ASKED, request.requestedPermissions);
        shadowOf(app).grantPermissions(ASKED);
        // An all-zero result array means every permission was granted, since PERMISSION_GRANTED is
        // 0.
        screen.onRequestPermissionsResult(request.requestCode, ASKED, new int[ASKED.length]);
    }

    /** Wi-Fi comes on, the sender joins transfer_data2 and is told it is connected. */
    private void join() {
        // Reporting Wi-Fi as enabled makes the sender connect to transfer_data2; getSSID returns
        // the name in double quotes.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        Screens.idle();
        assertEquals("\"transfer_data2\"", wifi.getConnectionInfo().getSSID());
        // A connected Wi-Fi NetworkInfo then tells the screens the link is up.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        Screens.idle();
    }

    private static Set<Thread> p2pThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The tests only follow threads whose names start with "p2p-".
            if (thread.getName().startsWith("p2p-")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    private static GridView gridWithFiles(View view) {
        // Searches depth first and accepts only a grid that holds exactly two items, the two
        // registered files.
        if (view instanceof GridView && ((GridView) view).getCount() == 2) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = gridWithFiles(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /** Collects the file icons the list's row shows each time its adapter reports a change. */
    private static Set<Integer> watch(ListView list) {
        Set<Integer> seen = new HashSet<>();
        // A one-element array lets the observer keep the row it got last time and pass it back as
        // convertView, as a ListView reuses rows.
        View[] row = {null};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The row is rebuilt on each reported change, and every icon it shows is added to
                // the set.
                row[0] = list.getAdapter().getView(0, row[0], list);
                ViewGroup icons = row[0].findViewById(R.id.ll_file);
                for (int i = 0; i < icons.getChildCount(); i++) {
                    seen.add(shadowOf(((ImageView) icons.getChildAt(i)).getDrawable()).getCreatedFromResId());
                }
            }
        });
        return seen;
    }

    private static ScanResult scanResult(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The BSSID ends in the level divided by ten, so "home" ends in 4 and transfer_data2 in 6,
        // keeping the two distinct.
        result.BSSID = "02:00:00:00:00:0" + (-level / 10);
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = level;
        return result;
    }

    /** Runs the main looper until the value shows, for at most ten seconds. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            Screens.idle();
            T got = value.get();
            // Both null and Boolean.FALSE count as not ready, so the supplier can return either a
            // condition or the object awaited.
            if (got != null && !Boolean.FALSE.equals(got)) {
                return got;
            }
            // Fails once ten seconds pass without the value appearing.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
