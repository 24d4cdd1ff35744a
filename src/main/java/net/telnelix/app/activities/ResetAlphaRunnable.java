/*
 * Stops the pulsing animator and leaves the sixth indicator fully opaque, marking the final
 * virtual bandwidth step done once both nodes are tested.
 */
package net.telnelix.app.activities;

class ResetAlphaRunnable implements Runnable {
    final SpeedTestRunnable runnable;

    ResetAlphaRunnable(SpeedTestRunnable speedTestRunnable) {
        this.runnable = speedTestRunnable;
    }

    @Override
    public void run() {
        if (this.runnable.activity.progressAnimator != null) {
            this.runnable.activity.progressAnimator.cancel();
        }
        this.runnable.activity.progress6.setAlpha(1.0f);
    }
}
