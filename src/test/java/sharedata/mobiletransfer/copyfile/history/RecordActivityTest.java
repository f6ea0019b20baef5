/*
 * Drives RecordActivity's devices and history tabs under Robolectric after recording transfers
 * through Transfers.send and Transfers.receive. The device test checks the empty state, the
 * counts, and that each device shows only once with its newest avatar. The history tests check the
 * size totals, the text drawn on the ripple, row grouping, and deletion through the confirm dialog
 * against EventRecorder's records. Each test opens RecordActivity from the main screen once its
 * data is in place, and reads the views through small helpers that switch tabs, draw onto a canvas
 * and assert a row's texts.
 */
package sharedata.mobiletransfer.copyfile.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sharedata.mobiletransfer.copyfile.history.Transfers.file;

import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.Screens;
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.db.EventRecorder;
import sharedata.mobiletransfer.copyfile.file.RecordActivity;
import sharedata.mobiletransfer.copyfile.model.HistoryFileData;

/** RecordActivity's devices and history tabs, after transfers recorded as the send and receive screens do. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class RecordActivityTest {

    /**
     * The database singleton and the Cache totals are static, so they are reset before each test
     * to keep the counts exact.
     */
    @Before
    public void setUp() throws Exception {
        Transfers.reset();
    }

    /** Job 7: no device gives the empty state; each device met is listed once with its latest avatar and counted. */
    @Test
    public void devicesTabListsEachDeviceOnce() throws Exception {
        // This screen is opened before any transfer is recorded, so it shows the no-device state
        // and a count of 0.
        RecordActivity none = Screens.fromMain(R.id.btn_history, RecordActivity.class);
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_no_device).getVisibility());
        assertEquals("Connected devices: 0", text(none.findViewById(R.id.tv_device)));

        // Pixel is met twice, first with icon 3 and then icon 6, and Galaxy once with icon 5.
        // Pixel's row must therefore show headArray[6], the latest icon, and Pixel is counted
        // once.
        Transfers.send("Pixel", "3", file("a.jpg", 3, 10));
        Transfers.receive("Galaxy", "5", file("b.jpg", 3, 10));
        Transfers.send("Pixel", "6", file("c.jpg", 3, 10));
        // A new RecordActivity is opened after the records exist, and it is the one whose views
        // are checked.
        RecordActivity rec = Screens.fromMain(R.id.btn_history, RecordActivity.class);
        Screens.idle();
        assertEquals("Connected devices: 2", text(rec.findViewById(R.id.tv_device)));
        assertEquals(View.GONE, rec.findViewById(R.id.ll_no_device).getVisibility());
        ListView list = rec.findViewById(R.id.listview_device);
        assertEquals(2, list.getChildCount());
        Set<String> names = new HashSet<>();
        // Row order is not asserted, so names are collected into a set and each avatar is matched
        // by name.
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            String name = text(row.findViewById(R.id.tv_name));
            names.add(name);
            ImageView avatar = row.findViewById(R.id.iv_shortcut);
            assertEquals(Cache.headArray[name.equals("Pixel") ? 6 : 5], shadowOf(avatar.getDrawable()).getCreatedFromResId());
        }
        assertEquals(new HashSet<>(Arrays.asList("Pixel", "Galaxy")), names);
    }

    /** Job 8: totals on the ripple and texts, one row per transfer; cancel keeps a row, confirm removes it and its records. */
    @Test
    public void historyTabShowsTotalsAndDeletesTransferAfterConfirm() throws Exception {
        // Sent is 2048+1024 = 3072 B, shown as 3.00KB. Received is 1024×3 + 512×2 = 4096 B, shown
        // as 4.00KB. The ripple shows the 7.00KB sum.
        Transfers.send("Pixel", "3", file("a.jpg", 3, 2048), file("b.mp3", 4, 1024));
        Transfers.receive("Galaxy", "5", file("c.jpg", 3, 1024), file("d.txt", 0, 1024), file("e.mp4", 1, 1024),
                file("f.mp3", 4, 512), file("g.jpg", 3, 512));
        RecordActivity rec = historyTab();
        assertEquals("Sent: 3.00KB", text(rec.findViewById(R.id.tv_sendSize)));
        assertEquals("Received: 4.00KB", text(rec.findViewById(R.id.tv_receiveSize)));
        ShadowCanvas ripple = shadowOf(drawn(rec.findViewById(R.id.rippleView)));
        assertEquals("7.00KB", ripple.getDrawnTextEvent(0).text);
        assertEquals(4, ripple.getCirclePaintHistoryCount());

        ListView list = rec.findViewById(R.id.listView_history);
        assertEquals(2, list.getChildCount());
        // The newest transfer is listed first, so the later receive from Galaxy sits above the
        // send to Pixel. Its five files show four thumbnails, and the two-file send shows two.
        assertRow(list.getChildAt(0), "Galaxy to " + Cache.userName, "5 files, 4.00KB", 4);
        assertRow(list.getChildAt(1), Cache.userName + " to Pixel", "2 files, 3.00KB", 2);

        // Deleting the Pixel row opens a dialog; cancelling it keeps both rows and all 7 records
        // (2 sent plus 5 received).
        list.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        Screens.idle();
        assertEquals(2, list.getChildCount());
        assertEquals(7, EventRecorder.getInstance().getAll().size());

        list.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        // Confirming removes the row and its two records, leaving the five Galaxy records.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Screens.idle();
        assertEquals(1, list.getChildCount());
        assertRow(list.getChildAt(0), "Galaxy to " + Cache.userName, "5 files, 4.00KB", 4);
        assertEquals(5, EventRecorder.getInstance().getAll().size());
        for (HistoryFileData record : EventRecorder.getInstance().getAll()) {
            assertEquals("Galaxy", record.getSenderName());
        }
    }

    /** Rule: records group into one row only when time, sender, receiver and sender icon all match. */
    @Test
    public void historyRowsSplitOnEachKey() throws Exception {
        // Each call differs from an earlier one in one key only: the icon (5 vs 6), the sender
        // (Galaxy vs Nexus) or the receiver (Pixel vs Mate). That yields five rows, with only the
        // three-file call grouped together.
        Transfers.receive("Galaxy", "5", file("a.jpg", 3, 10), file("b.jpg", 3, 10), file("c.jpg", 3, 10));
        Transfers.receive("Galaxy", "6", file("d.jpg", 3, 10));
        Transfers.receive("Nexus", "5", file("e.jpg", 3, 10));
        Transfers.send("Pixel", "3", file("f.jpg", 3, 10));
        Transfers.send("Mate", "3", file("g.jpg", 3, 10));
        ListView list = historyTab().findViewById(R.id.listView_history);
        assertEquals(5, list.getChildCount());
        assertRow(list.getChildAt(0), Cache.userName + " to Mate", "1 files, 10.00B", 1);
        assertRow(list.getChildAt(1), Cache.userName + " to Pixel", "1 files, 10.00B", 1);
        assertRow(list.getChildAt(2), "Nexus to " + Cache.userName, "1 files, 10.00B", 1);
        assertRow(list.getChildAt(3), "Galaxy to " + Cache.userName, "1 files, 10.00B", 1);
        // Within a group the sizes are summed (3×10 = 30 B), and byte totals are also shown with
        // two decimals.
        assertRow(list.getChildAt(4), "Galaxy to " + Cache.userName, "3 files, 30.00B", 3);
    }

    /**
     * Page 2 is the history tab. Switching without animation and then idling lays out its rows at
     * once.
     */
    private static RecordActivity historyTab() {
        RecordActivity rec = Screens.fromMain(R.id.btn_history, RecordActivity.class);
        ((ViewPager) rec.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        Screens.idle();
        return rec;
    }

    /**
     * Drawing onto a fresh Canvas lets ShadowCanvas record the text and circles the view paints.
     */
    private static Canvas drawn(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return canvas;
    }

    private static void assertRow(View row, String who, String files, int thumbnails) {
        // The time is expected as year-month-day hour:minute, so the records of one transfer must
        // fall in the same minute.
        assertTrue(text(row.findViewById(R.id.tv_time)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(thumbnails, ((ViewGroup) row.findViewById(R.id.file_layout)).getChildCount());
        assertEquals(who, text(row.findViewById(R.id.tv_transfer)));
        assertEquals(files, text(row.findViewById(R.id.tv_file)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
