/*
 * Copies each animated float onto one view's alpha, so the reversing 0-to-1 animator started by
 * StepRunnable makes that progress indicator pulse; a null view is simply ignored.
 */
package net.telnelix.app.activities;

import android.animation.ValueAnimator;
import android.view.View;

class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final StepRunnable step;
    final View view;

    AlphaUpdateListener(StepRunnable stepRunnable, View view) {
        this.step = stepRunnable;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        if (this.view != null) {
            this.view.setAlpha(alpha);
        }
    }
}
