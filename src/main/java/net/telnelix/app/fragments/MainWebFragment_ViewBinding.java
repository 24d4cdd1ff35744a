/*
 * Assigns the loading overlay and the two WebViews from the layout root to the web fragment's
 * fields, and clears them again in unbind. No click listeners are set here, so unbind only nulls
 * fields. A second unbind throws, because the first one nulls target.
 */
package net.telnelix.app.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.telnelix.app.R;

public class MainWebFragment_ViewBinding implements Unbinder {
    private MainWebFragment target;

    /**
     * Each lookup throws if its id is missing from source or the view there has another type.
     */
    @UiThread
    public MainWebFragment_ViewBinding(MainWebFragment target, View source) {
        this.target = target;

        // rlLoadingView
        target.rlLoadingView = Utils.findRequiredViewAsType(source, R.id.rl_loading_view, "field 'rlLoadingView'", RelativeLayout.class);
        // mWv
        target.mWv = Utils.findRequiredViewAsType(source, R.id.wv, "field 'mWv'", WebView.class);
        // wvNew
        target.wvNew = Utils.findRequiredViewAsType(source, R.id.wv_new, "field 'wvNew'", WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainWebFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlLoadingView = null;
        target.mWv = null;
        target.wvNew = null;
    }
}
