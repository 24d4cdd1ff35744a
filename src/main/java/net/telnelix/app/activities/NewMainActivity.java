/*
 * Runs the main screen. onCreate binds the annotated views, fills the pager with four pages and
 * paints the header once from SdvnClient's current tunnel status. It then subscribes
 * statusObserver, so every later status poll repaints the header until onDestroy unsubscribes it.
 * Header clicks open the scanner, the speed test or the tools screen, or move the pager to the
 * last page. A scan result comes back through onActivityResult and goes to the web page, and each
 * touch on the screen is first offered to the registered TouchEventListeners.
 */
package net.telnelix.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.libs.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import net.telnelix.app.R;
import net.telnelix.app.base.BaseActivity;
import net.telnelix.app.fragments.MainMeFragment;
import net.telnelix.app.fragments.MainNetDeviceFragment;
import net.telnelix.app.fragments.MainStatusFragment;
import net.telnelix.app.fragments.MainWebFragment;
import net.telnelix.app.util.UiUtils;
import net.telnelix.app.views.adapters.MainVPAdapter;
import net.valnerel.cmapi.Network;
import net.valnerel.cmapi.NetworkSession;
import net.valnerel.cmapi.SdvnClient;
import net.valnerel.cmapi.TunnelInfo;
import net.valnerel.cmapi.callback.StatusObserver;

/**
 * Main screen: a header with the session's account, virtual IP, network, connect time and delay,
 * the scan, speed test, tools and me buttons, and the pages of MainVPAdapter below it.
 */
public class NewMainActivity extends BaseActivity {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_ip)
    TextView tvIp;
    @BindView(R.id.img_scan_qr_code)
    ImageView imgScanQrCode;
    @BindView(R.id.tv_current_net)
    TextView tvCurrentNet;
    @BindView(R.id.tv_connect_time)
    TextView tvConnectTime;
    @BindView(R.id.tv_delay)
    TextView tvDelay;
    @BindView(R.id.pb_delay)
    ProgressBar pbDelay;
    @BindView(R.id.btn_speed_test)
    Button btnSpeedTest;
    @BindView(R.id.ll_tools)
    LinearLayout llTools;
    @BindView(R.id.ll_me)
    LinearLayout llMe;

    private ViewPager viewPager;
    private MainWebFragment webFragment;
    /**
     * Called in the order they were added; a listener added twice is called twice, and remove
     * drops one copy. A listener must not add or remove listeners inside onTouchEvent, because the
     * for-each loop in dispatchTouchEvent would then throw ConcurrentModificationException.
     */
    private final List<TouchEventListener> touchListeners = new ArrayList<>();

    /**
     * Held in a field so that onDestroy unsubscribes the same instance that onCreate subscribed.
     */
    private StatusObserver statusObserver = new StatusObserver() {
        @Override
        public void onStatusUpdate(NetworkSession status) {
            showHeader(status);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        // Must run before showHeader, which writes to the bound views.
        ButterKnife.bind(this);

        // Page order: status, networks and devices, web, me; "me" in the header opens the last.
        webFragment = new MainWebFragment();
        // Keys are page indexes, the same index that onViewClicked passes to setCurrentItem.
        SparseArray<Fragment> fragments = new SparseArray<>();
        fragments.put(0, new MainStatusFragment());
        fragments.put(1, new MainNetDeviceFragment());
        fragments.put(2, webFragment);
        fragments.put(3, new MainMeFragment());
        viewPager = findViewById(R.id.new_main_vp);
        // All pages stay created, so a scan result reaches the web page from any page.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(new MainVPAdapter(getSupportFragmentManager(), fragments));

        // Fills the header before the first poll arrives; with a null status, connect time and
        // delay keep the values from the layout.
        showHeader(SdvnClient.getInstance().getTunnelStatus());
        SdvnClient.getInstance().subscribe(statusObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, polls after destruction would keep calling showHeader on this activity.
        SdvnClient.getInstance().unsubscribe(statusObserver);
    }

    private void showHeader(NetworkSession status) {
        TunnelInfo userInfo = SdvnClient.getInstance().getUserInfo();
        String name = userInfo.getAccount();
        // strip the account domain suffix
        if (name != null && name.endsWith("@cmhk")) {
            // substring drops exactly the suffix's five characters, so "user01" followed by the
            // suffix becomes "user01".
            name = name.substring(0, name.length() - 5);
        }
        tvName.setText(name);
        tvIp.setText(userInfo.getVip());
        // Stays empty when no network is flagged current; the first flagged network wins.
        String currentNetName = "";
        for (Network network : SdvnClient.getInstance().getNetworks()) {
            if (network.getIsCurrent()) {
                currentNetName = network.getName();
                break;
            }
        }
        tvCurrentNet.setText(currentNetName);
        if (status != null) {
            tvConnectTime.setText(MainStatusFragment.formatDuration(status.getUptime()));
            tvDelay.setText(MainStatusFragment.formatDelay(status.getLatency()));
            // The latency value is used directly as the bar's progress.
            pbDelay.setProgress(status.getLatency());
        }
    }

    @OnClick({R.id.img_scan_qr_code, R.id.btn_speed_test, R.id.ll_tools, R.id.ll_me})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_scan_qr_code:
                // Request code 1 is the code that onActivityResult checks.
                startActivityForResult(new Intent(this, CaptureActivity.class), 1);
                break;
            case R.id.btn_speed_test:
                UiUtils.startActivityWithSlide(this, SpeedTestActivity.class);
                break;
            case R.id.ll_tools:
                UiUtils.startActivityWithSlide(this, JWDeviceActivity.class);
                break;
            case R.id.ll_me:
                viewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * Request 1 is the QR scan, started here or by the web page's scanCode; its text goes to the
     * web page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, or one with no "result" extra, is ignored.
        if (requestCode == 1 && data != null && data.hasExtra("result")) {
            webFragment.deliverScanResult(data.getStringExtra("result"));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners see each event before the views do and cannot consume it: nothing they return
        // is used, and the event always goes on to super.
        for (TouchEventListener listener : touchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void addTouchListener(TouchEventListener listener) {
        touchListeners.add(listener);
    }

    public void removeTouchListener(TouchEventListener listener) {
        touchListeners.remove(listener);
    }

    /**
     * Hears every touch event that reaches this screen, before its views do.
     */
    public interface TouchEventListener {
        void onTouchEvent(MotionEvent ev);
    }
}
