/*
 * Connects the status fragment's layout views to its fields and wires four of its text views to
 * the fragment's onClick handler. The constructor looks up each id in the given root, assigns the
 * typed view to the fragment, and keeps the four clickable views in private fields. unbind clears
 * the fragment's fields and then removes those four listeners. A second unbind call throws,
 * because the first one nulls target.
 */
package net.telnelix.app.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.telnelix.app.R;

public class MainStatusFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment, or null once unbind has run.
     */
    private MainStatusFragment target;

    /**
     * These are kept only so unbind can detach their listeners. They are the same instances as the
     * network, ip, domain and smart-node fields.
     */
    private View viewNetwork;

    private View viewIp;

    private View viewDomain;

    private View viewSNode;

    /**
     * Must run on the UI thread with a root that holds every id below. A missing id, or a view of
     * another type, makes the lookup or cast throw, so layout and fields must be changed together.
     */
    @UiThread
    public MainStatusFragment_ViewBinding(final MainStatusFragment target, View source) {
        this.target = target;

        View view;
        // mLLContent
        target.mLLContent = Utils.findRequiredViewAsType(source, R.id.fra_status_content, "field 'mLLContent'", LinearLayout.class);
        // mNSVRoot
        target.mNSVRoot = Utils.findRequiredViewAsType(source, R.id.fra_status_root, "field 'mNSVRoot'", NestedScrollView.class);
        // mFraStatusTvNetwork
        view = Utils.findRequiredView(source, R.id.fra_status_tv_network, "field 'mFraStatusTvNetwork' and method 'onClick'");
        // The view is found once without a type and then cast, so the field and the listener owner
        // are one view.
        target.mFraStatusTvNetwork = Utils.castView(view, R.id.fra_status_tv_network, "field 'mFraStatusTvNetwork'", TextView.class);
        viewNetwork = view;
        // All four listeners forward to the single onClick method and pass it the tapped view,
        // which is where the fragment reads the text to copy.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // mFraStatusTvIp
        view = Utils.findRequiredView(source, R.id.fra_status_tv_ip, "field 'mFraStatusTvIp' and method 'onClick'");
        target.mFraStatusTvIp = Utils.castView(view, R.id.fra_status_tv_ip, "field 'mFraStatusTvIp'", TextView.class);
        viewIp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // mFraStatusTvDomain
        view = Utils.findRequiredView(source, R.id.fra_status_tv_domain, "field 'mFraStatusTvDomain' and method 'onClick'");
        target.mFraStatusTvDomain = Utils.castView(view, R.id.fra_status_tv_domain, "field 'mFraStatusTvDomain'", TextView.class);
        viewDomain = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // mFraStatusTvSNode
        view = Utils.findRequiredView(source, R.id.fra_status_tv_SNode, "field 'mFraStatusTvSNode' and method 'onClick'");
        target.mFraStatusTvSNode = Utils.castView(view, R.id.fra_status_tv_SNode, "field 'mFraStatusTvSNode'", TextView.class);
        viewSNode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // mFraStatusTvDelay
        target.mFraStatusTvDelay = Utils.findRequiredViewAsType(source, R.id.fra_status_tv_delay, "field 'mFraStatusTvDelay'", TextView.class);
        // mFraStatusTvUptime
        target.mFraStatusTvUptime = Utils.findRequiredViewAsType(source, R.id.fra_status_tv_uptime, "field 'mFraStatusTvUptime'", TextView.class);
        // mFraStatusTvVersion
        target.mFraStatusTvVersion = Utils.findRequiredViewAsType(source, R.id.fra_status_tv_version, "field 'mFraStatusTvVersion'", TextView.class);
        // mFraStatusTvDlt
        target.mFraStatusTvDlt = Utils.findRequiredViewAsType(source, R.id.fra_status_tv_dlt, "field 'mFraStatusTvDlt'", TextView.class);
        // mFraStatusTvSecure
        target.mFraStatusTvSecure = Utils.findRequiredViewAsType(source, R.id.fra_status_tv_secure, "field 'mFraStatusTvSecure'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Target is read into a local and the field is nulled before anything else, so a repeated
        // call hits the null check and throws.
        MainStatusFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLLContent = null;
        target.mNSVRoot = null;
        target.mFraStatusTvNetwork = null;
        target.mFraStatusTvIp = null;
        target.mFraStatusTvDomain = null;
        target.mFraStatusTvSNode = null;
        target.mFraStatusTvDelay = null;
        target.mFraStatusTvUptime = null;
        target.mFraStatusTvVersion = null;
        target.mFraStatusTvDlt = null;
        target.mFraStatusTvSecure = null;

        // Listeners are detached because each one captures the fragment. Without this, the views
        // would keep the fragment reachable after unbinding.
        viewNetwork.setOnClickListener(null);
        viewNetwork = null;
        viewIp.setOnClickListener(null);
        viewIp = null;
        viewDomain.setOnClickListener(null);
        viewDomain = null;
        viewSNode.setOnClickListener(null);
        viewSNode = null;
    }
}
