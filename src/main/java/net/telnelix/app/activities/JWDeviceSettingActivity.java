/*
 * Shows and edits one device's network settings, and sends save, reboot, reset or upgrade commands
 * for it. The form is filled from a sticky JWDevice event, which arrives once the activity
 * registers with EventBus in onStart. That event records the device IP and the upgrade flag that
 * the button handlers read later. Save validates the form, writes the values into the client's
 * device object for that IP and hands it to a background task. Each task shows a loading view,
 * calls the client off the main thread and toasts the outcome; only on success does it post a
 * sticky Long and close the screen.
 */
package net.telnelix.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.telnelix.app.R;
import net.telnelix.app.util.AppToastUtil;
import net.telnelix.app.base.BasicActivity;
import net.valnerel.cmapi.JWDevices;
import net.valnerel.cmapi.SdvnClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JWDeviceSettingActivity extends BasicActivity {
    @BindView(R.id.device_des_ic)
    ImageView mDeviceDesIc;
    @BindView(R.id.jws_model)
    TextView mJwsModel;
    @BindView(R.id.jws_name)
    EditText mJwsName;
    @BindView(R.id.jws_radio_dhcp)
    RadioButton mJwsRadioDhcp;
    @BindView(R.id.jws_radio_staticip)
    RadioButton mJwsRadioStaticip;
    @BindView(R.id.jws_radio_group)
    RadioGroup mJwsRadioGroup;
    @BindView(R.id.jws_ip)
    EditText mJwsIp;
    @BindView(R.id.jws_layout_static1)
    LinearLayout mJwsLayoutStatic1;
    @BindView(R.id.jws_layout_static2)
    View mJwsLayoutStatic2;
    @BindView(R.id.jws_mask)
    EditText mJwsMask;
    @BindView(R.id.jws_layout_static3)
    LinearLayout mJwsLayoutStatic3;
    @BindView(R.id.jws_layout_static4)
    View mJwsLayoutStatic4;
    @BindView(R.id.jws_gateway)
    EditText mJwsGateway;
    @BindView(R.id.jws_layout_static5)
    LinearLayout mJwsLayoutStatic5;
    @BindView(R.id.jws_dns1)
    EditText mJwsDns1;
    @BindView(R.id.jws_dns2)
    EditText mJwsDns2;
    @BindView(R.id.jws_layout_version_note)
    LinearLayout mJwsLayoutVersionNote;
    @BindView(R.id.jws_btn_save)
    Button mJwsBtnSave;
    @BindView(R.id.jws_btn_reboot)
    Button mJwsBtnReboot;
    @BindView(R.id.jws_btn_reset)
    Button mJwsBtnReset;

    /**
     * Device IP
     */
    private String deviceIp;

    /**
     * Set when the device status asks for an upgrade
     */
    private boolean needUpgrade = false;

    /**
     * Created while the activity is constructed on the main thread, so the keyboard ResultReceiver
     * in hideKeyboard delivers its callback there.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initDhcpSwitch, which touches mJwsRadioGroup and the static-IP
        // rows.
        ButterKnife.bind(this);

        setToolbarTitle(getString(R.string.smartnode_setting));
        // The static-IP rows start hidden until the first device event says whether the device
        // uses DHCP.
        initDhcpSwitch();
    }



    /**
     * Sets up the DHCP / static IP switch
     */
    private void initDhcpSwitch() {
        //Switch Listener
        mJwsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only these two ids change visibility; any other id, such as -1 after clearCheck,
                // leaves the rows as they are.
                if (R.id.jws_radio_dhcp == checkedId)
                    setStaticFieldsVisible(false);
                else if (R.id.jws_radio_staticip == checkedId)
                    setStaticFieldsVisible(true);
            }
        });
        //Default Hidden Fields
        setStaticFieldsVisible(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activit_jwdevice_setting   ;
    }

    /**
     * The radio buttons are listed too, but the switch has no case for them. Their visibility
     * handling comes from the group listener set in initDhcpSwitch.
     */
    @OnClick({R.id.jws_btn_save, R.id.jws_btn_reboot, R.id.jws_btn_reset, R.id.jws_radio_staticip, R.id.jws_radio_dhcp})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jws_btn_save:
                //SAVE button
                saveSettings();
                break;
            case R.id.jws_btn_reboot:
                //REBOOT button
                confirmReboot();
                break;
            case R.id.jws_btn_reset:
                //RESET button
                resetOrUpgrade();
                break;
        }
    }


    /**
     * JWDevice Updated Event
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(JWDevices.JWDevice dev) {
        // Stays null until this event arrives. Later saves look the device up by this IP, and
        // reboot, reset and upgrade target it.
        this.deviceIp = dev.getDeviceIp();

        //Version Info management
        if (dev.getStatus() == 0) {
            needUpgrade = false;
            mJwsLayoutVersionNote.setVisibility(View.INVISIBLE);
            mJwsBtnReset.setText(getString(R.string.jws_btn_reset));
        } else {
            needUpgrade = true;
            mJwsLayoutVersionNote.setVisibility(View.VISIBLE);
            mJwsBtnReset.setText(getString(R.string.jws_btn_upgrade));
        }
        // An empty version shows the model alone; model X with version 1.2 shows "X -- 1.2".
        if (dev.getVersion().isEmpty())
            mJwsModel.setText(dev.getModel());
        else
            mJwsModel.setText(dev.getModel() + " -- " + dev.getVersion());

        //Device Name
        mJwsName.setText(dev.getName());

        //Network Info
        if (dev.getModeDhcp()) {
            // Checking the button also fires the group listener when the state changes. The
            // explicit call keeps the rows right when the button was already checked and no
            // listener fires.
            mJwsRadioDhcp.setChecked(true);
            setStaticFieldsVisible(false);
        } else {
            mJwsRadioStaticip.setChecked(true);
            setStaticFieldsVisible(true);
        }
        // Static values are filled in even in DHCP mode, so switching to static shows the device's
        // stored values.
        mJwsIp.setText(dev.getStaticIp());
        if (dev.getStaticMask() == null || dev.getStaticMask().isEmpty())
            mJwsMask.setText("255.255.255.0");
        else
            mJwsMask.setText(dev.getStaticMask());
        mJwsGateway.setText(dev.getStaticGateway());
        mJwsDns1.setText(dev.getDns1());
        mJwsDns2.setText(dev.getDns2());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers the latest sticky JWDevice at once on the main thread. Because of
        // that, the form is refilled, and unsaved edits are replaced, each time the screen starts
        // again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);  //好习惯，一定要取消注册
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Set Static IP Fields Visible
     */
    private void setStaticFieldsVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden rows take no space in the layout.
        int vis = View.GONE;
        if (visible)
            vis = View.VISIBLE;
        mJwsLayoutStatic1.setVisibility(vis);
        mJwsLayoutStatic2.setVisibility(vis);
        mJwsLayoutStatic3.setVisibility(vis);
        mJwsLayoutStatic4.setVisibility(vis);
        mJwsLayoutStatic5.setVisibility(vis);
    }

    /**
     * Resets the device after confirmation, or upgrades it when an upgrade is pending
     */
    private void resetOrUpgrade() {
        // A pending upgrade starts straight away without a confirmation dialog; only reset asks
        // first.
        if (!this.needUpgrade) {
            AlertDialog.Builder builder = new AlertDialog.Builder(JWDeviceSettingActivity.this)
                    .setTitle(getString(R.string.Confirm)).setMessage(getString(R.string.ConfirmReset));
            builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The task copies deviceIp when it is created, so a later device event does
                    // not change which device a running reset targets.
                    new ResetTask(deviceIp).execute();
                }
            });

            builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            new UpgradeTask(deviceIp).execute();
        }
    }


    /**
     * Confirm the rebooting
     */
    private void confirmReboot() {
        AlertDialog.Builder builder = new AlertDialog.Builder(JWDeviceSettingActivity.this)
                .setTitle(getString(R.string.Confirm)).setMessage(getString(R.string.ConfirmReboot));
        builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only after the user confirms; choosing No just dismisses the dialog.
                new RebootTask(deviceIp).execute();
            }
        });

        builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Save Settings to Device
     */
    private boolean saveSettings() {
        // This is the client's own device object, and the form values are written straight into it
        // before the save task runs.
        JWDevices.JWDevice dev = SdvnClient.getInstance().getJWDevices().findByIp(deviceIp);

        //Checking Values
        String name = mJwsName.getText().toString();
        boolean bDhcp = (R.id.jws_radio_dhcp == mJwsRadioGroup.getCheckedRadioButtonId());
        if (name.isEmpty()) {
            AppToastUtil.showToast(getString(R.string.jws_invalid_name));
            // Returns true when a check stops the save and false once the task is started; onClick
            // ignores the value.
            return true;
        }
        // Name and mode are set before the address and DNS checks, so an early return below leaves
        // them already changed on the object.
        dev.setName(name);
        dev.setModeDhcp(bDhcp);

        // In DHCP mode the static fields are neither checked nor written, so the object keeps its
        // earlier static values.
        if (!bDhcp) {
            String ip = mJwsIp.getText().toString();
            String mask = mJwsMask.getText().toString();
            String gw = mJwsGateway.getText().toString();
            if (!isValidIp(ip) || !isValidIp(gw) || !isValidIp(mask)) {
                AppToastUtil.showToast(getString(R.string.jws_invalid_ip));
                return true;
            }
            dev.setStaticIp(ip);
            dev.setStaticMask(mask);
            dev.setStaticGateway(gw);
        }

        String dns1 = mJwsDns1.getText().toString();
        String dns2 = mJwsDns2.getText().toString();
        // DNS values get no format check: one non-empty entry is enough, and both are stored as
        // typed, including an empty one.
        if (dns1.isEmpty() && dns2.isEmpty()) {
            AppToastUtil.showToast(getString(R.string.jws_invalid_dns));
            return true;
        }
        dev.setDns1(dns1);
        dev.setDns2(dns2);

        // The keyboard is closed before the loading view appears.
        hideKeyboard(mJwsBtnSave);

        //Notify Device
        new SaveTask(dev).execute();
        return false;
    }

    /**
     * Posts the completion event and closes the screen
     */
    private void finishAfterUpdate() {
        // Posted sticky, so a subscriber that registers later still receives this Long; finish
        // then closes the screen.
        EventBus.getDefault().postSticky(122000L);
        finish();
    }

    /**
     * Checking IP format
     */
    private static boolean isValidIp(String ip) {
        String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(ip);
        return matcher.matches();
    }


    private void hideKeyboard(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only while an input method is active. The receiver only forwards
            // to its base class, so the result is not used.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS, new ResultReceiver(handler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                    }
                });
            }

        } catch (Exception e) {
            // Any failure is printed and swallowed, so saveSettings still goes on to start the
            // task.
            e.printStackTrace();
        }
    }


    /**
     * Upgrading Task
     */
    private class UpgradeTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Copied when the task is constructed; it shadows the activity field of the same name.
         */
        String deviceIp;

        public UpgradeTask(String ip) {
            deviceIp = ip;
        }

        @Override
        protected void onPreExecute() {
            showLoading(true, getString(R.string.jws_upgrading));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread; the Boolean reaches onPostExecute on the main thread.
            return SdvnClient.getInstance().sendDeviceCommand(deviceIp);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onUpgradeResult(success);
        }

        /**
         * Failure only toasts and leaves the screen open for another try; success also calls
         * finishAfterUpdate.
         */
        protected void onUpgradeResult(Boolean result) {
            showLoading(false, "");
            if (!result) {
                AppToastUtil.showToast(getString(R.string.jws_upgrade_fail));
            } else {
                AppToastUtil.showToast(getString(R.string.jws_upgrade_succ));
                finishAfterUpdate();
            }
        }
    }

    /**
     * Resetting Task
     */
    private class ResetTask extends AsyncTask<Void, Void, Boolean> {
        String deviceIp;

        public ResetTask(String ip) {
            deviceIp = ip;
        }

        @Override
        protected void onPreExecute() {
            showLoading(true, getString(R.string.jws_resetting));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Reset is carried out through the client's removeDevice call for the captured IP.
            return SdvnClient.getInstance().removeDevice(deviceIp);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onResetResult(success);
        }

        protected void onResetResult(Boolean result) {
            showLoading(false, "");
            if (!result) {
                AppToastUtil.showToast(getString(R.string.jws_reset_fail));
            } else {
                AppToastUtil.showToast(getString(R.string.jws_reset_succ));
                finishAfterUpdate();
            }
        }
    }

    /**
     * Rebooting Task
     */
    private class RebootTask extends AsyncTask<Void, Void, Boolean> {
        String deviceIp;

        public RebootTask(String ip) {
            deviceIp = ip;
        }

        @Override
        protected void onPreExecute() {
            showLoading(true, getString(R.string.jws_rebooting));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returns the client's result for restarting the device at the captured IP.
            return SdvnClient.getInstance().restartDevice(deviceIp);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onRebootResult(success);
        }

        /**
         * Follows the same pattern as the other tasks: hide loading, toast, and close only on
         * success.
         */
        protected void onRebootResult(Boolean result) {
            showLoading(false, "");
            if (!result) {
                AppToastUtil.showToast(getString(R.string.jws_reboot_fail));
            } else {
                AppToastUtil.showToast(getString(R.string.jws_reboot_succ));
                finishAfterUpdate();
            }
        }
    }

    private class SaveTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The same object saveSettings filled from the form, so the client receives exactly those
         * values.
         */
        JWDevices.JWDevice device;

        public SaveTask(JWDevices.JWDevice dev) {
            device = dev;
        }

        @Override
        protected void onPreExecute() {
            showLoading(true, getString(R.string.jws_saving));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Sends the whole device object, with its name, mode, static fields and DNS entries,
            // in one call.
            return SdvnClient.getInstance().modifyDevice(device);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onSaveResult(success);
        }

        /**
         * On failure the form keeps the user's input so it can be corrected and saved again.
         */
        protected void onSaveResult(Boolean result) {
            showLoading(false, "");
            if (!result) {
                AppToastUtil.showToast(getString(R.string.jws_setup_fail));
            } else {
                AppToastUtil.showToast(getString(R.string.jws_setup_succ));
                finishAfterUpdate();
            }
        }
    }


}
