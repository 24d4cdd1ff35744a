/*
 * Runs on the UI thread at the start of each test step to update the retest button label and the
 * six progress indicators. Type 0 steps 0 to 2 map to indicators 1 to 3, and any other type maps
 * to 4 to 6. The previous step's indicator is made fully opaque, and this step's indicator starts
 * pulsing. The pulsing comes from a fresh animator stored on the activity, which the next step or
 * ResetAlphaRunnable cancels.
 */
package net.telnelix.app.activities;

import android.animation.ValueAnimator;
import android.view.View;

class StepRunnable implements Runnable {
    final SpeedTestRunnable runnable;
    /**
     * phase holds the node type (0 physical, otherwise virtual), and index holds the step within
     * that node: 0 trace, 1 ping, 2 bandwidth.
     */
    final int phase;
    final int index;

	StepRunnable(SpeedTestRunnable speedTestRunnable, int type, int step) {
        this.runnable = speedTestRunnable;
        this.phase = type;
        this.index = step;
    }

    @Override
    public void run() {
        View view = null;
        View nextView = null;
        if (this.phase == 0) {
            switch (this.index) {
                // Physical step 0 has no earlier indicator, so view stays null and no indicator is
                // made opaque.
                case 0:
                    nextView = this.runnable.activity.progress1;
                    this.runnable.activity.btnRetest.setText("正在检测 物理网 路由线路");
                    break;
                case 1:
                    view = this.runnable.activity.progress1;
                    nextView = this.runnable.activity.progress2;
                    this.runnable.activity.btnRetest.setText("正在检测 物理网 网络质量");
                    break;
                case 2:
                    view = this.runnable.activity.progress2;
                    nextView = this.runnable.activity.progress3;
                    this.runnable.activity.btnRetest.setText("正在检测 物理网 带宽");
                    break;
            }
        } else {
            switch (this.index) {
                case 0:
                    // The first virtual step completes progress3, the physical bandwidth
                    // indicator.
                    view = this.runnable.activity.progress3;
                    nextView = this.runnable.activity.progress4;
                    this.runnable.activity.btnRetest.setText("正在检测 虚拟网 路由线路");
                    break;
                case 1:
                    view = this.runnable.activity.progress4;
                    nextView = this.runnable.activity.progress5;
                    this.runnable.activity.btnRetest.setText("正在检测 虚拟网 网络质量");
                    break;
                case 2:
                    view = this.runnable.activity.progress5;
                    nextView = this.runnable.activity.progress6;
                    this.runnable.activity.btnRetest.setText("正在检测 虚拟网 带宽");
                    break;
            }
        }
        // With an index outside 0 to 2 both views stay null, and the new animator then drives no
        // view.
        if (this.runnable.activity.progressAnimator != null && view != null) {
            this.runnable.activity.progressAnimator.cancel();
            view.setAlpha(1.0f);
        }
        this.runnable.activity.progressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.runnable.activity.progressAnimator.setDuration(1000);
        // Repeating forever in reverse, alpha runs 0→1→0 every two seconds until cancelled.
        this.runnable.activity.progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.runnable.activity.progressAnimator.setRepeatMode(ValueAnimator.REVERSE);
        this.runnable.activity.progressAnimator.start();
        this.runnable.activity.progressAnimator.addUpdateListener(new AlphaUpdateListener(this, nextView));
    }
}
