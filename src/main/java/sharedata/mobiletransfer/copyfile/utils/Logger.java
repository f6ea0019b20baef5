/*
 * Writes debug and error logs under one fixed tag, and does so only while enabled is true.
 */
package sharedata.mobiletransfer.copyfile.utils;

import android.util.Log;

public final class Logger {

	public static boolean enabled = true;

	public static void debug(String msg) {
		if (enabled) {
			Log.d("FUXING_LOG", msg);
		}
	}

	public static void error(String msg) {
		if (enabled) {
			Log.e("FUXING_LOG", msg);
		}
	}
}
