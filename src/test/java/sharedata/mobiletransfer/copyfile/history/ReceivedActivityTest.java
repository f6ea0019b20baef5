/*
 * Drives RecordActivity's received tab and the ReceivedActivity it opens, after seeding the
 * database through Transfers.receive. A single test records twelve files of mixed types plus three
 * photos and checks the per-type counts on the tab. It then opens the picture list and works
 * through edit mode: one-by-one and select-all toggling, deletion of records and files, and
 * forwarding to SendActivity. Selections live in the static lists Cache.mReceivedSelectedList and
 * Cache.selectedList, which the assertions read directly. Small helpers tap rows, read the count
 * texts and poll for a toast.
 */
package sharedata.mobiletransfer.copyfile.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sharedata.mobiletransfer.copyfile.history.Transfers.file;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.Screens;
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.db.FileRepository;
import sharedata.mobiletransfer.copyfile.file.RecordActivity;
import sharedata.mobiletransfer.copyfile.model.TransferFileData;
import sharedata.mobiletransfer.copyfile.transfer.SendActivity;

/** RecordActivity's received tab and the ReceivedActivity it opens, after files received as ReceiveActivity saves them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class ReceivedActivityTest {

    /**
     * The Cache lists and the database singleton are static and outlive a test within the same
     * JVM, so they are cleared first.
     */
    @Before
    public void setUp() throws Exception {
        Transfers.reset();
    }

    /**
     * Job 9 and Cache.getReceivedList's mapping (0 file, 1 video, 2 app, 3 picture, 4 music, other app): the tab
     * counts each type and opens it; edit mode selects one by one or all (each once), deletes records and files, and Next
     * hands the selection to the send screen, or says nothing is selected.
     */
    @Test
    public void receivedTabOpensTypeToSelectDeleteAndSendOn() throws Exception {
        // These types give the tab counts. Type 0 makes one file and type 1 makes five videos.
        // Types 2, 2, 7 and -1 make four apps, since 7 and -1 fall into the other-app case. Type 4
        // twice makes two music files. With the three type-3 photos, the rows read 1, 5, 4, 3, 2.
        int[] types = {0, 1, 1, 1, 1, 1, 2, 2, 7, -1, 4, 4};
        List<P2PFileInfo> others = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            others.add(file("f" + i, types[i], 10));
        }
        Transfers.receive("Galaxy", "5", others.toArray(new P2PFileInfo[0]));
        P2PFileInfo[] photos = {file("p0.jpg", 3, 10), file("p1.jpg", 3, 20), file("p2.jpg", 3, 30)};
        // The photos have sizes 10, 20 and 30, so the one that survives can be told apart later by
        // its size of 20.
        Transfers.receive("Galaxy", "5", photos);

        RecordActivity rec = Screens.fromMain(R.id.btn_history, RecordActivity.class);
        ((ViewPager) rec.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Idling lets the pager lay out the received tab's rows before they are read.
        Screens.idle();
        ListView tab = rec.findViewById(R.id.listview_received);
        assertEquals(Arrays.asList("1", "5", "4", "3", "2"), counts(tab));
        // Row 3 is the picture row, which holds the three photos.
        tab.performItemClick(tab.getChildAt(3), 3, 3);
        ReceivedActivity screen = Screens.follow(rec, ReceivedActivity.class);
        ListView list = screen.findViewById(R.id.file_listView);
        assertEquals(3, list.getChildCount());
        // Outside edit mode a tap opens nothing for selection, so the selected list stays empty.
        tap(list, 0);
        assertTrue(Cache.mReceivedSelectedList.isEmpty());

        screen.findViewById(R.id.iv_edit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_bottom_bar).getVisibility());
        // Next with nothing selected only shows a toast and starts no activity.
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals("Please select files first", toast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // All three rows are selected one by one, so the check-all icon that follows clears every
        // selection instead of adding to it.
        tap(list, 0);
        tap(list, 1);
        tap(list, 2);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_ok_tick).getVisibility());
        screen.findViewById(R.id.iv_check).performClick();
        Screens.idle();
        assertTrue(Cache.mReceivedSelectedList.isEmpty());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_ok_tick).getVisibility());
        // With one row already selected, check-all selects the rest; the count is 3, not 4, so no
        // file is added twice.
        tap(list, 0);
        screen.findViewById(R.id.iv_check).performClick();
        assertEquals(3, Cache.mReceivedSelectedList.size());
        // Tapping row 1 deselects p1, leaving p0 and p2 selected for deletion.
        tap(list, 1);

        // Deleting removes the selected files from disk and their rows from FileRepository, so one
        // photo is left in the list.
        screen.findViewById(R.id.btn_selected).performClick();
        Screens.idle();
        assertEquals(1, list.getChildCount());
        assertFalse(new File(photos[0].path).exists());
        assertFalse(new File(photos[2].path).exists());
        assertTrue(new File(photos[1].path).exists());
        List<String> kept = new ArrayList<>();
        for (TransferFileData f : FileRepository.getInstance().getAll()) {
            kept.add(f.getFilePath());
        }
        // The twelve earlier files plus p1 remain, making 13 records.
        assertEquals(types.length + 1, kept.size());
        assertTrue(kept.contains(photos[1].path));

        // The screen is still in edit mode, so this tap selects the remaining photo.
        tap(list, 0);
        screen.findViewById(R.id.btn_next).performClick();
        // Next copies the selection into Cache.selectedList, keeping p1's size of 20, then starts
        // SendActivity and closes the screen.
        assertEquals(Collections.singletonList(photos[1]), Cache.selectedList);
        assertEquals(20, Cache.selectedList.get(0).size);
        assertEquals(SendActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // Restarting RecordActivity makes the tab recount, and the picture count falls from 3 to
        // 1.
        ShadowInstrumentation.getInstrumentation().callActivityOnRestart(rec);
        Screens.idle();
        assertEquals(Arrays.asList("1", "5", "4", "1", "2"), counts(tab));
    }

    private static void tap(ListView list, int position) {
        // Idling after the click runs the handlers posted to the main looper before the caller
        // asserts.
        list.performItemClick(list.getChildAt(position), position, position);
        Screens.idle();
    }

    /**
     * Only rows that have been laid out are children, so the tall h1400dp screen is what lets
     * every type row be read.
     */
    private static List<String> counts(ListView tab) {
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < tab.getChildCount(); i++) {
            counts.add(((TextView) tab.getChildAt(i).findViewById(android.R.id.text2)).getText().toString());
        }
        return counts;
    }

    private static String toast() throws InterruptedException {
        // Polls for up to five seconds, idling the main looper every 10 ms because the toast may
        // come from a task not yet run. Returns null if no toast ever appears.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            Screens.idle();
            if (ShadowToast.getTextOfLatestToast() != null) {
                return ShadowToast.getTextOfLatestToast();
            }
        }
        return null;
    }
}
