/*
 * Shows the details of one device delivered as a sticky EventBus event. It lets the user copy any
 * detail text or act on the device with a single button. onEvent fills the views and stores the
 * Device in the device field, which onClick later reads. Registration runs from onStart to onStop,
 * and because the event is sticky, the last posted Device is delivered on each registration. For
 * device type 50, the button selects or deselects the smart node. On success it shows a loading
 * message and sets pendingFinish, and onConnectionReady then closes the screen.
 */
package net.telnelix.app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.telnelix.app.R;
import net.telnelix.app.base.BasicActivity;
import net.telnelix.app.bean.IconOsTypeHelper;
import net.telnelix.app.util.ClipboardUtil;
import net.valnerel.cmapi.Device;
import net.valnerel.cmapi.SdvnClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceDesActivity extends BasicActivity {
    @BindView(R.id.device_des_ic)
    ImageView mDeviceDesIc;
    @BindView(R.id.device_des_tv_name)
    TextView mDeviceDesTvName;
    @BindView(R.id.device_des_tv_domain)
    TextView mDeviceDesTvDomain;
    @BindView(R.id.device_des_tv_ip)
    TextView mDeviceDesTvIp;
    @BindView(R.id.device_des_tv_owner)
    TextView mDeviceDesTvOwner;
    @BindView(R.id.device_des_tv_app_version)
    TextView mDeviceDesTvAppVersion;
    @BindView(R.id.device_des_btn)
    Button mDeviceDesBtn;
    private Device device;
    /**
     * Set after a successful select or deselect. onConnectionReady checks it once to hide the
     * loading view and finish, then clears it.
     */
    private boolean pendingFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onConnectionReady() {
        // Only a select or deselect started on this screen leads to finishing; other
        // connection-ready calls leave the screen open.
        if (pendingFinish) {
            pendingFinish = false;
            showLoading(false, "");
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(Device d) {
        device = d;
        setToolbarTitle(d.getName());
        // Device type 50 decides isCTR here and again in onClick. It picks the icon variant and
        // the select/unselect labelling.
        boolean isCTR = (d.getDeviceType() == 50);
        int resource = IconOsTypeHelper.get_device_icon(d.getOsType(), isCTR);
        mDeviceDesIc.setImageResource(resource);
        mDeviceDesTvName.setText(d.getName());
        mDeviceDesTvDomain.setText(d.getDomain());
        mDeviceDesTvIp.setText(d.getVip());
        mDeviceDesTvOwner.setText(d.getOwner());
        mDeviceDesTvAppVersion.setText(d.getAppVersion());
        // The button is visible only for isCTR devices or os type 54. For others it is hidden,
        // although its text is still set to enter.
        boolean isWebAccess = d.getOsType() == 54;
        boolean isShowBtn = isCTR | isWebAccess;
        mDeviceDesBtn.setVisibility(isShowBtn ? View.VISIBLE : View.GONE);
        if (isCTR) {
            updateSelectButton(d);
        }else{
            mDeviceDesBtn.setText(R.string.enter);
        }
    }

    private void updateSelectButton(Device d) {
        // Compares, ignoring case, with the user's current smart node id. A match means this node
        // is already selected, so the button offers unselect.
        if (d.getId().equalsIgnoreCase(SdvnClient.getInstance().getUserInfo().getSmartNodeId())) {
            mDeviceDesBtn.setText(R.string.unselect);
        } else {
            mDeviceDesBtn.setText(R.string.select);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_des;
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @OnClick(R.id.device_des_btn)
    public void onClick() {
        // Os types 54 and 58 open the login screen with the device's getDomain and getVip values
        // instead of touching the smart node.
        if ((54 == device.getOsType()) || (58 == device.getOsType())) {
            SdvnClient.getInstance().openLoginActivity(this, device.getDomain(), device.getVip());
        } else {
            boolean isCTR = (device.getDeviceType() == 50);
            // Captures the current label before updateSelectButton changes it, so the loading text
            // names the action just taken, e.g. "<select label> Node1".
            CharSequence str = mDeviceDesBtn.getText();
            if (isCTR) {
                // If this device is the current smart node, it is deselected, otherwise selected;
                // both calls report whether the request succeeded.
                boolean succeeded = SdvnClient.getInstance().getUserInfo().getSmartNodeId().equals(device.getId())
                        ? SdvnClient.getInstance().deselectSmartNode()
                        : SdvnClient.getInstance().selectSmartNode(device.getId());
                if (succeeded) {
                    pendingFinish = true;
                    // Posts the Integer 12 to EventBus subscribers. On failure none of this runs,
                    // so the screen stays open with its old label.
                    EventBus.getDefault().post(12);
                    updateSelectButton(device);
                    showLoading(true, str + " " + device.getName());
                }
            }
        }
    }

    @OnClick({R.id.device_des_tv_name, R.id.device_des_tv_domain, R.id.device_des_tv_ip, R.id.device_des_tv_owner, R.id.device_des_tv_app_version})
    public void onClick(View view) {
        if (view instanceof TextView) {
            String content = ((TextView) view).getText().toString();
            // Any of the five detail fields copies exactly the text it shows, e.g. the IP field
            // copies the displayed IP.
            ClipboardUtil.copyText(null, content);
        }
    }
}
