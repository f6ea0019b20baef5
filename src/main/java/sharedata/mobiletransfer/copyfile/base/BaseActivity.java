package sharedata.mobiletransfer.copyfile.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Parent of the app's screens: the analytics handle, and runtime permissions answered through
 * onPermissionGranted / onPermissionDenied with the request code the screen chose.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * This is the activity itself, set at construction, so it can be used before onCreate.
     */
    protected Context context = this;

    /**
     * Wi-Fi and location for scanning, joining and creating the transfer network; storage for the
     * files sent and received.
     */
    protected String[] permissions = new String[]{
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null until onCreate has run.
        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * When every permission is already held, onPermissionGranted runs before this returns, so the
     * caller can read its result on the next line. Otherwise the answer comes later through
     * onRequestPermissionsResult.
     */
    protected void requestPermission(String[] permissions, int requestCode) {
        // Below Android 6 permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionGranted(requestCode);
            return;
        }
        boolean allGranted = true;
        // The loop stops at the first missing permission; the request then asks for the whole set
        // again, including those already held.
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            onPermissionGranted(requestCode);
        } else {
            // The request code comes back unchanged in onRequestPermissionsResult, which is how a
            // screen tells its requests apart.
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, which counts as denied.
        boolean allGranted = grantResults.length > 0;
        // There is no early exit; any single denial makes the whole request denied.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionDenied(requestCode);
        }
    }

    /**
     * Both callbacks are empty by default; a screen overrides only the outcomes it acts on.
     */
    protected void onPermissionGranted(int requestCode) {
    }

    protected void onPermissionDenied(int requestCode) {
    }

    /**
     * Shows a message with a single OK button; the dialog cannot be dismissed any other way, so
     * the listener always runs.
     */
    protected void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
