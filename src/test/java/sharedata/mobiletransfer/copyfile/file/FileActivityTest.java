/*
 * Exercises file picking on the send screen end to end: a fake media store provider and one
 * installed package give each tab known files, and Screens opens the screen from the launcher.
 * Tests tap tabs and grid items, drive the search box and the selection popup, then check ticks,
 * the Selected button's text and state, sizes and Cache.selectedList. Helpers tap tabs, wait for
 * pages to load by polling with the main looper idled, list adapter items as name and size, and
 * install a package whose apk file supplies the size shown. Cache's static lists are cleared
 * before each test because they outlive a single test.
 */
package sharedata.mobiletransfer.copyfile.file;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sharedata.mobiletransfer.copyfile.MediaStoreFake.file;
import static sharedata.mobiletransfer.copyfile.MediaStoreFake.media;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sharedata.mobiletransfer.copyfile.BusProvider;
import sharedata.mobiletransfer.copyfile.MediaStoreFake;
import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.Screens;
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.model.FileChanged;
import sharedata.mobiletransfer.copyfile.transfer.SendActivity;

/** Picking files on the send screen, with the media store and installed apps played by Robolectric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileActivityTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void phone() throws Exception {
        // Cache's lists are static, so selections from an earlier test would otherwise still
        // count.
        Cache.selectedList.clear();
        Cache.allFileList.clear();
        // The fake provider is registered under the media authority, so the files added below
        // answer the app's media queries.
        Robolectric.buildContentProvider(MediaStoreFake.class).create("media");
        media(dir, "doc.txt", 10);
        media(dir, "notes.zip", 2048);
        media(dir, "clip.mp4", 1536);
        media(dir, "photo.jpg", 100);
        media(dir, "pic.jpeg", 2000);
        media(dir, "song.mp3", 5_000_000);
        // The app's apk is a 3000-byte file, which shows as 3000 / 1024 = 2.93KB; flags 0 marks it
        // as an ordinary app.
        install("com.example.notes", "Notes", 0, file(dir, "notes.apk", 3000));
    }

    /** Job 2: each tab lists its files or apps with name and size; a tap ticks and counts, a second unticks. */
    @Test
    public void tabsListFilesAndTapsToggleSelection() throws Exception {
        FileActivity files = Screens.fromMain(R.id.btn_send, FileActivity.class);
        // Tab 0 holds documents, 1 videos, 2 apps, 3 photos and 4 music. Sizes below 1024 show in
        // bytes, and 2000 bytes shows as 2000 / 1024 = 1.95KB.
        assertEquals(asList("doc.txt 10B", "notes.zip 2KB"), listed(tab(files, 0)));
        assertEquals(asList("clip.mp4 1.5KB"), listed(tab(files, 1)));
        GridView photos = tab(files, 3);
        assertEquals(asList("photo.jpg 100B", "pic.jpeg 1.95KB"), listed(photos));
        ImageView tile = photos.getChildAt(0).findViewById(R.id.iv_shortcut);
        assertEquals(R.drawable.picture, shadowOf(tile.getDrawable()).getCreatedFromResId());
        // Photo tiles are 88dp tall, converted with the screen density and rounded.
        assertEquals(Math.round(88 * files.getResources().getDisplayMetrics().density), tile.getHeight());
        // 5,000,000 bytes / 1,048,576 gives 4.76MB.
        assertEquals(asList("song.mp3 4.76MB"), listed(tab(files, 4)));
        GridView apps = tab(files, 2);
        // The position of Notes is looked up instead of assumed, since other packages can also be
        // listed on the apps tab.
        int notes = listed(apps).indexOf("Notes.apk 2.93KB");
        View row = apps.getChildAt(notes);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2.93KB", ((TextView) row.findViewById(R.id.tv_size)).getText().toString());

        // The Selected button stays disabled until something is ticked, and its text carries the
        // count.
        Button select = files.findViewById(R.id.btn_selected);
        assertFalse(select.isEnabled());
        tap(apps, notes);
        assertEquals(View.VISIBLE, apps.getChildAt(notes).findViewById(R.id.iv_ok_tick).getVisibility());
        assertEquals("Selected (1)", select.getText().toString());
        assertTrue(select.isEnabled());
        tap(apps, notes);
        assertEquals(View.GONE, apps.getChildAt(notes).findViewById(R.id.iv_ok_tick).getVisibility());
        assertEquals("Selected", select.getText().toString());
        assertFalse(select.isEnabled());
    }

    /** Job 3: typed text lists the loaded files whose names hold it; a tap selects, and its tab ticks it; an empty field clears. */
    @Test
    public void searchListsMatchesAndSelects() throws Exception {
        FileActivity files = Screens.fromMain(R.id.btn_send, FileActivity.class);
        // Waiting on pages 1 to 3 makes their files part of what the search can match.
        grid(files, 1);
        grid(files, 2);
        grid(files, 3);
        files.findViewById(R.id.iv_search).performClick();
        ((EditText) files.findViewById(R.id.et_search)).setText("ot");
        ListView found = files.findViewById(R.id.listview_search);
        Screens.idle();
        assertEquals(View.VISIBLE, found.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < found.getChildCount(); i++) {
            names.add(((TextView) found.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        // Names are sorted so the check does not depend on the order in which matches are listed.
        names.sort(null);
        assertEquals(asList("Notes", "photo.jpg"), names);

        // The item's position is looked up by name and size, because the order of search results
        // is not fixed.
        int photo = listed(found).indexOf("photo.jpg 100B");
        found.performItemClick(found.getChildAt(photo), photo, photo);
        Screens.idle();
        // The selection then holds exactly the tapped search item.
        assertEquals(asList(found.getAdapter().getItem(photo)), Cache.selectedList);
        assertEquals(View.VISIBLE, found.getChildAt(photo).findViewById(R.id.iv_ok_tick).getVisibility());
        assertEquals("Selected (1)", ((Button) files.findViewById(R.id.btn_selected)).getText().toString());

        ((EditText) files.findViewById(R.id.et_search)).setText("");
        // Clearing the text empties the results; going back, the photo tab shows the tick for the
        // file selected through search.
        assertEquals(0, found.getAdapter().getCount());
        files.findViewById(R.id.iv_back).performClick();
        Screens.idle();
        assertEquals(View.VISIBLE, grid(files, 3).getChildAt(0).findViewById(R.id.iv_ok_tick).getVisibility());
    }

    /** Job 4: the popup sums the selection, deletes one entry and clears the rest. */
    @Test
    public void selectionPopupDeletesAndClears() throws Exception {
        FileActivity files = Screens.fromMain(R.id.btn_send, FileActivity.class);
        // One app and one photo are ticked: 3000 + 100 = 3100 bytes, shown as 3.03KB.
        GridView apps = grid(files, 2);
        GridView photos = grid(files, 3);
        int notes = listed(apps).indexOf("Notes.apk 2.93KB");
        tap(apps, notes);
        tap(photos, 0);
        Button select = files.findViewById(R.id.btn_selected);
        select.performClick();
        Screens.idle();
        PopupWindow popup = SelectedFilesDialog.getPopupWindow();
        assertTrue(popup.isShowing());
        View box = popup.getContentView();
        TextView summary = box.findViewById(R.id.tv_file);
        assertEquals("2 files, 3.03KB in total", summary.getText().toString());

        ListView list = box.findViewById(R.id.file_listView);
        // Child 1 is the photo, the second item selected; deleting it leaves the app's 2.93KB and
        // removes the photo's tick in its grid.
        list.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        Screens.idle();
        assertEquals("1 files, 2.93KB in total", summary.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Selected (1)", select.getText().toString());
        assertEquals(View.GONE, photos.getChildAt(0).findViewById(R.id.iv_ok_tick).getVisibility());

        // Clear closes the popup, returns the window alpha to 1, empties the selection and unticks
        // the rest.
        box.findViewById(R.id.btn_clear).performClick();
        Screens.idle();
        assertFalse(popup.isShowing());
        assertEquals(1f, files.getWindow().getAttributes().alpha, 0f);
        assertTrue(Cache.selectedList.isEmpty());
        assertEquals("Selected", select.getText().toString());
        assertEquals(View.GONE, apps.getChildAt(notes).findViewById(R.id.iv_ok_tick).getVisibility());
    }

    /**
     * Next: with nothing selected it says so and stays; with a selection it opens SendActivity.
     * Once closed, its tabs no longer hear the bus.
     */
    @Test
    public void nextNeedsASelection() throws Exception {
        ActivityController<FileActivity> screen = Screens.driveFromMain(R.id.btn_send, FileActivity.class);
        FileActivity files = screen.get();
        View next = files.findViewById(R.id.btn_next);
        next.performClick();
        // The toast is polled for, then the screen is checked to have started nothing and stayed
        // open.
        await(() -> "No file selected".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(files).getNextStartedActivity());
        assertFalse(files.isFinishing());

        GridView photos = grid(files, 3);
        tap(photos, 0);
        next.performClick();
        // With one photo ticked, Next starts SendActivity and finishes this screen.
        Intent started = shadowOf(files).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(files.isFinishing());

        // The counter sits in an array so the anonymous observer can change it.
        int[] redraws = {0};
        photos.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        // After the screen is destroyed, a FileChanged post must not make the photo adapter
        // announce a change.
        screen.pause().stop().destroy();
        BusProvider.getInstance().getBus().post(new FileChanged());
        assertEquals(0, redraws[0]);
    }

    /** Taps the tab strip's tab {@code i} and waits for its grid. */
    static GridView tab(FileActivity files, int i) throws Exception {
        // The indicator's first child holds one view per tab. The click must move the pager to
        // that page before the grid is read.
        ViewGroup strip = files.findViewById(R.id.indicator);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(i).performClick();
        assertEquals(i, ((ViewPager) files.findViewById(R.id.file_viewpager)).getCurrentItem());
        return grid(files, i);
    }

    /** Waits until page {@code i} has loaded its files into its grid. */
    static GridView grid(FileActivity files, int i) throws Exception {
        Screens.idle();
        ViewPager pager = files.findViewById(R.id.file_viewpager);
        // instantiateItem gives back the fragment for that page, whose view holds the grid.
        GridView grid = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView()
                .findViewById(R.id.file_gridView);
        // Loading runs in the background, so the helper polls until the adapter is set and rows
        // are laid out.
        await(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return grid;
    }

    /**
     * Reads the adapter's items, not the views, so rows that are not laid out are listed too.
     */
    static List<String> listed(AdapterView<?> view) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            P2PFileInfo info = (P2PFileInfo) view.getAdapter().getItem(i);
            shown.add(info.getName() + " " + info.getSizeDesc());
        }
        return shown;
    }

    static void tap(GridView grid, int i) {
        // Runs the grid's item click for the row, then idles so the posted updates show.
        grid.performItemClick(grid.getChildAt(i), i, i);
        Screens.idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 5 ms, running main-looper work each time, and fails once 5 seconds have
        // passed.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            Screens.idle();
        }
    }

    static void install(String pkg, String label, int flags, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // sourceDir points at the apk file, whose length becomes the size listed for the app.
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
