package sharedata.mobiletransfer.copyfile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Opens the app's screens the way a user reaches them: from the launcher's entries, then from
 * screen to screen through the intents the app itself starts.
 */
public final class Screens {

    private Screens() {
    }

    /** Builds the launcher, taps one of its entries and builds the screen that it starts. */
    public static <T extends Activity> T fromMain(int entry, Class<T> screen) {
        return driveFromMain(entry, screen).get();
    }

    /** As fromMain, with the controller that takes the screen on through its lifecycle. */
    public static <T extends Activity> ActivityController<T> driveFromMain(int entry, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click's started intent is recorded on the launcher's shadow for drive to pick up.
        main.findViewById(entry).performClick();
        return drive(main, screen);
    }

    /** Builds the screen that {@code from} started last, and checks it is the one expected. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return drive(from, screen).get();
    }

    /** As follow, with the controller that takes the screen on through its lifecycle. */
    public static <T extends Activity> ActivityController<T> drive(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns. With none started, the next line
        // throws NullPointerException.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building with the started intent lets the screen read its extras. setup runs it through
        // create, start, resume and visible.
        return Robolectric.buildActivity(screen, started).setup();
    }

    /** Runs what background threads posted to the main looper. */
    public static void idle() {
        // This runs only what is due on the main looper now; it does not wait for background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves what the screen shows to target/screens/{name}; needs native graphics. */
    public static void save(Activity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
