package net.valnerel.cmapi.log;

import android.util.Log;

/**
 * The SDK's log output, written to android.util.Log.
 */
public class SdkLogger {

	public static void print(String msg) {
		Log.d("{SDVN}", msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
