/*
 * Stand-in for the zxing Android client's inactivity timer, written from the calls of
 * com.libs.zxing.CaptureActivity: closes the scan screen after five minutes without a scan
 * while it is in front.
 */
package com.google.zxing.client.android.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    public InactivityTimer(Activity activity) {
        finish = activity::finish;
    }

    /** Activity seen: the five minutes start again. */
    public void onActivity() {
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, INACTIVITY_DELAY_MS);
    }

    /** Paused: the timer stops. */
    public void onPause() {
        handler.removeCallbacks(finish);
    }

    /** Resumed: the timer starts. */
    public void onResume() {
        onActivity();
    }

    /** Shut down: the timer stops for good. */
    public void shutdown() {
        onPause();
    }
}
