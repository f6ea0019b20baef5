/*
 * Finds the app's launcher activity through the package manager instead of naming it. It then
 * builds that activity under the application class, saves its window and taps each entry to check
 * the screen it starts.
 */
package sharedata.mobiletransfer.copyfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import sharedata.mobiletransfer.copyfile.file.FileActivity;
import sharedata.mobiletransfer.copyfile.file.RecordActivity;
import sharedata.mobiletransfer.copyfile.transfer.ReceiveActivity;

/**
 * The app's start: the manifest's launcher activity, built as Android would under the application
 * class. Its window is saved to target/screens/main.png, and each entry opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensSendReceiveAndHistory() throws Exception {
        // The query is limited to this package, so activities from other installed apps cannot
        // match.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Exactly one activity must answer the launcher intent, and the application must be the
        // app's own class.
        assertEquals(1, found.size());
        assertTrue(RuntimeEnvironment.getApplication() instanceof TTYCApplication);

        // The class is loaded from the resolved activity name, so the test follows whatever the
        // manifest declares.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher).setup().get();
        // Saving draws the real window, which needs the native graphics mode set on the class.
        Screens.save(main, "main.png");

        assertOpens(main, R.id.btn_send, FileActivity.class);
        assertOpens(main, R.id.btn_receive, ReceiveActivity.class);
        assertOpens(main, R.id.btn_history, RecordActivity.class);
    }

    /**
     * Taps a button and checks the class of the next activity the launcher started; every entry is
     * checked on the same launcher instance.
     */
    private static void assertOpens(Activity main, int button, Class<?> screen) {
        main.findViewById(button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }
}
