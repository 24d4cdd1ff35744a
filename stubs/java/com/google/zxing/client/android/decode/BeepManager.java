/*
 * Stand-in for the zxing Android client's beep manager, written from the calls of
 * com.libs.zxing.CaptureActivity: a short beep for a scan from the camera, when the ringer
 * is in normal mode.
 */
package com.google.zxing.client.android.decode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class BeepManager {

    private static final int BEEP_MS = 150;

    private final Activity activity;
    private boolean beep;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    /** Reads the ringer mode (on resume). */
    public void updatePrefs() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        beep = audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /** Beeps once if the ringer allows it. */
    public void playBeepSound() {
        if (!beep) {
            return;
        }
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
            new Handler(Looper.getMainLooper()).postDelayed(tone::release, 2 * BEEP_MS);
        } catch (RuntimeException e) {
            Log.w("BeepManager", "No tone generator", e);
        }
    }
}
