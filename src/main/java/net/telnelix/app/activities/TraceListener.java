/*
 * Adapts route-trace callbacks to the test: each trace message is appended as plain output, and
 * the trace is told to stop once the activity's test thread is interrupted.
 */
package net.telnelix.app.activities;

import net.telnelix.app.checknetp.client.TraceRoute;

class TraceListener implements TraceRoute.TraceListener {
    final SpeedTestRunnable runnable;

    TraceListener(SpeedTestRunnable speedTestRunnable) {
        this.runnable = speedTestRunnable;
    }

    @Override
    public void onMessage(String message) {
        this.runnable.appendResult(message, false);
    }

    @Override
    public boolean shouldStop() {
        return this.runnable.activity.testThread.isInterrupted();
    }
}
