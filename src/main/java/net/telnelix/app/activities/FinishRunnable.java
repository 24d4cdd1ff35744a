/*
 * Runs on the UI thread when a test ends, normally or with an error: it re-enables the retest
 * button, restores its label, appends an end line and scrolls down.
 */
package net.telnelix.app.activities;

import android.view.View;

class FinishRunnable implements Runnable {
    final SpeedTestRunnable runnable;

    FinishRunnable(SpeedTestRunnable speedTestRunnable) {
        this.runnable = speedTestRunnable;
    }

    @Override
    public void run() {
        this.runnable.activity.btnRetest.setEnabled(true);
        this.runnable.activity.btnRetest.setText("重新测试");
        this.runnable.activity.tvResult.append("测速结束\r\n");
        this.runnable.activity.sv.fullScroll(View.FOCUS_DOWN);
    }
}
