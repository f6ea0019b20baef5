/*
 * Hides or shows the soft keyboard through InputMethodManager. Hiding needs a view that is
 * attached to a window, because the window token identifies which input to close.
 */
package sharedata.mobiletransfer.copyfile.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class KeyboardUtil {
    public static boolean hideKeyboard(Activity activity) {
        // Uses the view that has focus now. With no focused view, nothing is hidden and false is
        // returned.
        return hideKeyboard(activity, activity.getCurrentFocus());
    }

    public static boolean hideKeyboard(Context context, View view) {
        boolean isSuc = false;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            IBinder binder = view.getWindowToken();
            // A detached view has no token, so the method returns false instead of calling the
            // manager.
            if (binder != null) {
                isSuc = imm.hideSoftInputFromWindow(binder, 0);
            }
        }
        return isSuc;
    }

    public static void showKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        // The forced toggle follows showSoftInput so the keyboard still opens when showSoftInput
        // alone does nothing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
