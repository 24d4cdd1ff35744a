/*
 * Connects the device fragment's layout views to its fields and sends clicks on four of those
 * views to the fragment's one onClick handler. The constructor looks up each id in the given root,
 * stores the typed view on the fragment, and keeps the four clickable views in private fields.
 * unbind later clears the fragment's fields and detaches those listeners. The constructor must
 * have run before unbind, and unbind can succeed only once per instance.
 */
package net.telnelix.app.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.telnelix.app.R;

public class MainNetDeviceFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment. unbind sets it to null, which is how a second unbind call is detected.
     */
    private MainNetDeviceFragment target;

    /**
     * Clickable views are kept here only so that unbind can remove their listeners. The one in
     * viewNetHeader has no matching fragment field.
     */
    private View viewNetMore;

    private View viewFilterMy;

    private View viewFilterAll;

    private View viewNetHeader;

    /**
     * Must run on the UI thread. Each findRequired call throws if the id is missing from source,
     * and each cast throws if the view has another type, so a layout change that removes or
     * retypes one of these ids fails here at once instead of leaving a null field.
     */
    @UiThread
    public MainNetDeviceFragment_ViewBinding(final MainNetDeviceFragment target, View source) {
        this.target = target;

        View view;
        // mAppBarLayout
        target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.fra_devices_appbar, "field 'mAppBarLayout'", AppBarLayout.class);
        // mRLDevicesHeaderContainer
        target.mRLDevicesHeaderContainer = Utils.findRequiredViewAsType(source, R.id.fra_devices_rl_devices_header, "field 'mRLDevicesHeaderContainer'", RelativeLayout.class);
        // mFraDevicesTvNetwork
        target.mFraDevicesTvNetwork = Utils.findRequiredViewAsType(source, R.id.fra_devices_tv_network, "field 'mFraDevicesTvNetwork'", TextView.class);
        // mFraDevicesIvNetMore
        view = Utils.findRequiredView(source, R.id.fra_devices_iv_netMore, "field 'mFraDevicesIvNetMore' and method 'onClick'");
        // The view is found once and then cast, so the same instance serves as the typed field and
        // as the listener owner saved below.
        target.mFraDevicesIvNetMore = Utils.castView(view, R.id.fra_devices_iv_netMore, "field 'mFraDevicesIvNetMore'", ImageButton.class);
        viewNetMore = view;
        // All four clickable views forward to the same target.onClick, so only the view passed in
        // tells the fragment which one was tapped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // mRVNetList
        target.mRVNetList = Utils.findRequiredViewAsType(source, R.id.fra_devices_net_list, "field 'mRVNetList'", RecyclerView.class);
        // mFraDevicesTvDevices
        target.mFraDevicesTvDevices = Utils.findRequiredViewAsType(source, R.id.fra_devices_tv_devices, "field 'mFraDevicesTvDevices'", TextView.class);
        // mFraDevicesIbFilterMy
        view = Utils.findRequiredView(source, R.id.fra_devices_ib_filter_my, "field 'mFraDevicesIbFilterMy' and method 'onClick'");
        target.mFraDevicesIbFilterMy = Utils.castView(view, R.id.fra_devices_ib_filter_my, "field 'mFraDevicesIbFilterMy'", ImageButton.class);
        viewFilterMy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // mFraDevicesIbFilterAll
        view = Utils.findRequiredView(source, R.id.fra_devices_ib_filter_all, "field 'mFraDevicesIbFilterAll' and method 'onClick'");
        target.mFraDevicesIbFilterAll = Utils.castView(view, R.id.fra_devices_ib_filter_all, "field 'mFraDevicesIbFilterAll'", ImageButton.class);
        viewFilterAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // mRVDevicesList
        target.mRVDevicesList = Utils.findRequiredViewAsType(source, R.id.fra_devices_devices_list, "field 'mRVDevicesList'", RecyclerView.class);
        // mLayoutSearchContainer
        target.mLayoutSearchContainer = Utils.findRequiredViewAsType(source, R.id.fra_devices_rl_search, "field 'mLayoutSearchContainer'", RelativeLayout.class);
        // mIVCancel
        target.mIVCancel = Utils.findRequiredViewAsType(source, R.id.fra_devices_iv_cancel, "field 'mIVCancel'", ImageView.class);
        // mETSearch
        target.mETSearch = Utils.findRequiredViewAsType(source, R.id.fra_devices_et_search, "field 'mETSearch'", EditText.class);
        // method 'onClick'
        view = Utils.findRequiredView(source, R.id.fra_devices_rl_net_header, "method 'onClick'");
        // The network header is bound for its click only, and no fragment field receives it.
        viewNetHeader = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Target is copied to a local and the field is nulled before any other work, so a repeated
        // call reaches the null check and throws.
        MainNetDeviceFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAppBarLayout = null;
        target.mRLDevicesHeaderContainer = null;
        target.mFraDevicesTvNetwork = null;
        target.mFraDevicesIvNetMore = null;
        target.mRVNetList = null;
        target.mFraDevicesTvDevices = null;
        target.mFraDevicesIbFilterMy = null;
        target.mFraDevicesIbFilterAll = null;
        target.mRVDevicesList = null;
        target.mLayoutSearchContainer = null;
        target.mIVCancel = null;
        target.mETSearch = null;

        // Listeners are removed after the fields are cleared. Each listener closure captures the
        // fragment, so leaving them attached would keep the fragment reachable from these views.
        viewNetMore.setOnClickListener(null);
        viewNetMore = null;
        viewFilterMy.setOnClickListener(null);
        viewFilterMy = null;
        viewFilterAll.setOnClickListener(null);
        viewFilterAll = null;
        viewNetHeader.setOnClickListener(null);
        viewNetHeader = null;
    }
}
