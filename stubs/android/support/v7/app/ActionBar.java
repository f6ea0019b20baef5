/*
 * Stand-in for appcompat's android.support.v7.app.ActionBar, which no registry here serves: the
 * member the app calls, passed on to the platform action bar it wraps.
 */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }
}
