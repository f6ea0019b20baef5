package sharedata.mobiletransfer.copyfile.utils;

import com.library.common.analytics.util.DeviceInfo;

import sharedata.mobiletransfer.copyfile.TTYCApplication;

/**
 * The id stored with transfer records is the one the analytics library already keeps for this
 * device.
 */
public final class DeviceIdProvider {

    public static String getDeviceId() {
        // Goes through the application instance, so it needs no context argument but does need the
        // application created.
        return DeviceInfo.getInstance(TTYCApplication.getInstance()).getImei();
    }
}
