package sharedata.mobiletransfer.copyfile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base receiver for hotspot state broadcasts; only the enabled state is reported. The action and
 * its values are hidden in the SDK, so they are written out here.
 */
public abstract class HotSpotBroadcaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions that reach this receiver are ignored; subclasses see only
        // onHotSpotEnabled.
        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
            // 13 is WIFI_AP_STATE_ENABLED; enabling, disabling, disabled and failed are ignored.
            int state = intent.getIntExtra("wifi_state", 0);
            // A missing wifi_state extra reads as 0, which never counts as enabled.
            if (state == 13) {
                onHotSpotEnabled();
            }
        }
    }

    /**
     * 热点已开启
     */
    public abstract void onHotSpotEnabled();
}
