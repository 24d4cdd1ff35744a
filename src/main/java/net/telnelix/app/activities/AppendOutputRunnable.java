/*
 * Runs on the UI thread to add one piece of test output to the result text, colored when
 * highlighted, then scrolls to the bottom and logs the text. SpeedTestRunnable posts one of these
 * per appendResult call, so the pieces appear in the order they were posted.
 */
package net.telnelix.app.activities;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

class AppendOutputRunnable implements Runnable {
    final SpeedTestRunnable runnable;
    final boolean highlight;
    final CharSequence text;

    AppendOutputRunnable(SpeedTestRunnable speedTestRunnable, boolean highlight, CharSequence text) {
        this.runnable = speedTestRunnable;
        this.highlight = highlight;
        this.text = text;
    }

    @Override
    public void run() {
        // Callers highlight values such as addresses and measurements and leave labels plain.
        if (this.highlight) {
            SpannableString spannableString = new SpannableString(this.text);
            // The span covers the whole text.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#507DAF")), 0, this.text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            this.runnable.activity.tvResult.append(spannableString);
        } else {
            this.runnable.activity.tvResult.append(this.text);
        }
        // Scrolling down keeps the newest line in view.
        this.runnable.activity.sv.fullScroll(View.FOCUS_DOWN);
        // The log line uses the same tag and error level as the test thread's own logging.
        Log.e("{SDVN}", this.text.toString());
    }
}
