/*
 * Shows the current tunnel status as a column of text fields and copies four of them to the
 * clipboard when tapped. showStatus fills the network, address, domain, smart node and DLT fields
 * from a TunnelInfo, and updateStats fills delay and uptime from a NetworkSession, with the
 * lookups going through SdvnClient. Refreshes come from the status observer, subscribed between
 * onStart and onStop, and from TunnelInfo events on the EventBus. onViewReady also does one
 * initial fill. Every write goes through setStatusText, which puts the na placeholder string in
 * place of missing values and manages each field's enabled state.
 */
package net.telnelix.app.fragments;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import net.telnelix.app.R;
import net.telnelix.app.base.BaseFragment;
import net.telnelix.app.util.ClipboardUtil;
import net.valnerel.cmapi.Device;
import net.valnerel.cmapi.Network;
import net.valnerel.cmapi.NetworkSession;
import net.valnerel.cmapi.SdvnClient;
import net.valnerel.cmapi.TunnelInfo;
import net.valnerel.cmapi.callback.StatusObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainStatusFragment extends BaseFragment {
    Unbinder unbinder;
    @BindView(R.id.fra_status_root)
    NestedScrollView mNSVRoot;
    @BindView(R.id.fra_status_content)
    LinearLayout mLLContent;
    @BindView(R.id.fra_status_tv_network)
    TextView mFraStatusTvNetwork;
    @BindView(R.id.fra_status_tv_ip)
    TextView mFraStatusTvIp;
    @BindView(R.id.fra_status_tv_domain)
    TextView mFraStatusTvDomain;
    @BindView(R.id.fra_status_tv_SNode)
    TextView mFraStatusTvSNode;
    @BindView(R.id.fra_status_tv_delay)
    TextView mFraStatusTvDelay;
    @BindView(R.id.fra_status_tv_uptime)
    TextView mFraStatusTvUptime;
    @BindView(R.id.fra_status_tv_version)
    TextView mFraStatusTvVersion;

    @BindView(R.id.fra_status_tv_dlt)
    TextView mFraStatusTvDlt;
    @BindView(R.id.fra_status_tv_secure)
    TextView mFraStatusTvSecure;

    private View rootView;


    /**
     * On each update the user info is read again from the client rather than from the session, so
     * the tunnel fields and the stats refresh together.
     */
    private StatusObserver statusListener = new StatusObserver() {
        @Override
        public void onStatusUpdate(NetworkSession status) {
            TunnelInfo userInfo = SdvnClient.getInstance().getUserInfo();
            showStatus(userInfo);
            updateStats(status);
        }
    };

    /**
     * Delay and uptime are passed canSetEnable false, so these two views are never enabled here.
     * They are only disabled, either when empty or while showing the placeholder.
     */
    private void updateStats(NetworkSession status) {
        setStatusText(mFraStatusTvDelay, formatDelay(status.getLatency()), false);
        setStatusText(mFraStatusTvUptime, formatDuration(status.getUptime()), false);

    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The returned unbinder is kept so that releaseView can clear these bindings.
        unbinder = ButterKnife.bind(this, view);
        rootView = view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_status;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        TunnelInfo userInfo = SdvnClient.getInstance().getUserInfo();
        showStatus(userInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both registrations are undone in onStop, in reverse order, so events and status updates
        // reach the fragment only while it is started.
        EventBus.getDefault().register(this);
        SdvnClient.getInstance().subscribe(statusListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        SdvnClient.getInstance().unsubscribe(statusListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread whatever thread posted the TunnelInfo, so it can write to the views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TunnelInfo info) {
        showStatus(info);
    }

    @Override
    public void releaseView() {
        super.releaseView();
        unbinder.unbind();
    }

    /**
     * info must be non-null. The network name is taken from the client's network list, not from
     * info.
     */
    public void showStatus(TunnelInfo info) {
        setStatusText(mFraStatusTvIp, info.getVip(), true);
        final String currentNetName = getCurrentNetworkName();
        setStatusText(mFraStatusTvNetwork, currentNetName, true);
        setStatusText(mFraStatusTvDomain, info.getDomain(), true);
        setStatusText(mFraStatusTvSNode, getDeviceName(info.getSmartNodeId()), true);
        setStatusText(mFraStatusTvDlt, getString(info.isDltEnabled() ? R.string.common_yes : R.string.common_no), false);
    }

    /**
     * Returns the name of the first network marked current. If none is marked, it returns an empty
     * string, which setStatusText then shows as the placeholder.
     */
    private String getCurrentNetworkName() {
        for (Network network : SdvnClient.getInstance().getNetworks()) {
            if (network.getIsCurrent()) {
                return network.getName();
            }
        }
        return "";
    }

    /**
     * smartNode must be non-null, and an empty id skips the search. An id that matches no smart
     * node gives an empty string, which is shown as the placeholder.
     */
    private String getDeviceName(String smartNode) {
        if (!smartNode.equals("")) {
            for (Device smartDevice : SdvnClient.getInstance().getSmartNodes()) {
                if (smartNode.equals(smartDevice.getId())) {
                    return smartDevice.getName();
                }
            }
        }
        return "";
    }

    /**
     * Takes milliseconds and prints hours, minutes and seconds, each padded to two digits. For
     * example, 3,723,000 ms is 3723 s, which gives 1 h, 2 min, 3 s and "01:02:03". Hours do not
     * wrap at 24 and print with more digits past 99. Zero or negative input gives "00:00:00".
     */
    public static String formatDuration(long duration) {
        if (duration > 0) {
            int hour = (int) (duration / 1000 / 60 / 60);
            int minute = (int) (duration / 1000 / 60 % 60);
            int second = (int) (duration / 1000 % 60);
            return (hour > 9 ? hour + "" : "0" + hour) + ":" + (minute > 9 ? minute + "" : "0" + minute) + ":" + (second > 9 ? second + "" : "0" + second);
        } else {
            return "00:00:00";
        }
    }

    public static String formatDelay(int delay) {
        // Integer division truncates, so 999 gives "999 ms" and 1500 gives "1 s".
        return delay >= 1000 ? (delay / 1000 + " s") : (delay + " ms");
    }

    /**
     * A null view is ignored, and nothing is written when the trimmed current text already equals
     * value. A view that is showing the placeholder is disabled first, even if a new value then
     * replaces it. It is enabled again only when canSetEnable is true.
     */
    public void setStatusText(TextView textView, String value, boolean canSetEnable) {
        if (textView == null) {
            return;
        }

        String oldtext = textView.getText().toString().trim();
        if (oldtext.equals(getString(R.string.na))) {
            textView.setEnabled(false);
        }
        if (oldtext.equals(value)) {
            return;
        }

        if (value == null || value.isEmpty()) {
            textView.setText(getString(R.string.na));
            textView.setEnabled(false);
        } else {
            textView.setText(value);
            if (canSetEnable) {
                textView.setEnabled(true);
            }
        }
    }

    /**
     * Only these four fields use this handler. Whatever text the tapped view holds, the
     * placeholder included, is copied.
     */
    @OnClick({R.id.fra_status_tv_network, R.id.fra_status_tv_ip, R.id.fra_status_tv_domain, R.id.fra_status_tv_SNode})
    public void onClick(View view) {
        if (view instanceof TextView) {
            ClipboardUtil.copyText(null, ((TextView) view).getText().toString());
        }
    }
}
