/*
 * Stand-in for appcompat's android.support.v7.app.AppCompatActivity, which no registry here
 * serves: support-v4's FragmentActivity with the action bar members the app calls, handed to the
 * platform's own action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    /**
     * Makes the toolbar this window's action bar (the theme must have none of its own).
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * The window's action bar, or null when it has none.
     */
    public ActionBar getSupportActionBar() {
        // New wrapper per call; appcompat keeps one.
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
