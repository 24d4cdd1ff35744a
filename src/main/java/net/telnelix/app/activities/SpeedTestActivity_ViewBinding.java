/*
 * Connects SpeedTestActivity's fields to the views of its layout and routes retest button clicks
 * to onViewClicked. The constructor looks up each view by id under the given source view and fails
 * if one is missing or of the wrong type. unbind clears those fields and the click listener, and
 * may run only once per binding.
 */
package net.telnelix.app.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.telnelix.app.R;

public class SpeedTestActivity_ViewBinding implements Unbinder {
    private SpeedTestActivity target;
    private View btnRetestView;

    @UiThread
    public SpeedTestActivity_ViewBinding(SpeedTestActivity target, View source) {
        this.target = target;
        target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
        // The button view is kept so unbind can later remove its click listener.
        View view = Utils.findRequiredView(source, R.id.btn_retest, "field 'btnRetest' and method 'onViewClicked'");
        target.btnRetest = Utils.castView(view, R.id.btn_retest, "field 'btnRetest'", Button.class);
        this.btnRetestView = view;
        // Clicks reach onViewClicked through a debouncing listener, and that handler starts a new
        // test.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.sv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'sv'", ScrollView.class);
        target.progress1 = Utils.findRequiredView(source, R.id.progress_1, "field 'progress1'");
        target.progress2 = Utils.findRequiredView(source, R.id.progress_2, "field 'progress2'");
        target.progress3 = Utils.findRequiredView(source, R.id.progress_3, "field 'progress3'");
        target.progress4 = Utils.findRequiredView(source, R.id.progress_4, "field 'progress4'");
        target.progress5 = Utils.findRequiredView(source, R.id.progress_5, "field 'progress5'");
        target.progress6 = Utils.findRequiredView(source, R.id.progress_6, "field 'progress6'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SpeedTestActivity target = this.target;
        // Once unbound, target is null, so a second call throws; callers must unbind exactly once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvResult = null;
        target.btnRetest = null;
        target.sv = null;
        target.progress1 = null;
        target.progress2 = null;
        target.progress3 = null;
        target.progress4 = null;
        target.progress5 = null;
        target.progress6 = null;
        // Removing the listener keeps later clicks from reaching an activity whose fields are
        // already cleared.
        this.btnRetestView.setOnClickListener(null);
        this.btnRetestView = null;
    }
}
