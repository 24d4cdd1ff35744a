/*
 * Settings screen for a per-account security option and a DLT switch, both gated by bits of the
 * user level. onCreate binds views, loads the option labels, restores the saved choice and wires
 * the switch. onResume then enables or disables the DLT row from the current level and syncs the
 * switch with the client's DLT state. DLT changes, whether from toggling the switch or tapping its
 * row, call SdvnClient and then updateDltSwitch. The security choice is picked in a bottom popup
 * NumberPicker, and its index is stored in preferences.
 */
package net.telnelix.app.activities;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.telnelix.app.R;
import net.telnelix.app.base.BasicActivity;
import net.telnelix.app.util.DimenUtil;
import net.telnelix.app.util.PrefsUtil;
import net.telnelix.app.util.UiUtils;
import net.telnelix.app.views.widgets.SwitchButton;
import net.valnerel.cmapi.SdvnClient;
import net.valnerel.cmapi.TunnelInfo;

/**
 * Settings screen with a DLT switch and a security option. The option is stored per account
 * under the key "<account>_security_option".
 */
public class SettingsActivity extends BasicActivity {
    @BindView(R.id.act_setting_rl_dlt)
    RelativeLayout mRLDLT;
    @BindView(R.id.setting_tv_dlt)
    TextView mSettingTvDlt;
    @BindView(R.id.setting_iv_pro)
    ImageView mIVpro;
    @BindView(R.id.setting_switch_btn_dlt)
    SwitchButton mSwitchButton;
    @BindView(R.id.act_setting_tv_security_content)
    TextView mTVSecurityContent;

    @BindView(R.id.act_root_layout)
    ConstraintLayout mRootLayout;

    /**
     * Labels for the security choices. A stored choice is an index into this array.
     */
    String[] securityOptions;
    /**
     * Rebuilt each time the picker opens. The OK and Cancel handlers dismiss whichever instance is
     * current.
     */
    private PopupWindow popupWindow;
    /**
     * Index of the chosen security option. loadSettings reads it and the popup's OK button updates
     * it.
     */
    private int selectedSecurity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.action_settings));
        // Binding must happen before loadSettings and initDltSwitch, because both use the bound
        // views.
        ButterKnife.bind(this);
        // This must load before loadSettings, which indexes into securityOptions.
        securityOptions = getResources().getStringArray(R.array.secure_option);

        loadSettings();
        initDltSwitch();
    }

    /**
     * This only wires the switch: toggling it enables or disables DLT and then syncs the switch.
     */
    private void initDltSwitch() {
        mSwitchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                SdvnClient.getInstance().setDltEnabled(isChecked);
                updateDltSwitch(isChecked);
            }
        });
    }

    private void loadSettings() {
        // With no stored value for this account, index 1 is selected. The stored value is used
        // directly as an array index, so it must stay below securityOptions.length.
        selectedSecurity = PrefsUtil.getInt(this, SdvnClient.getInstance().getUserInfo().getAccount()+"_security_option", 1);

        mTVSecurityContent.setText(securityOptions[selectedSecurity]);

        // Bit 0 of the level decides whether the DLT row is shown: level 5 (binary 101) shows it,
        // and level 2 (binary 010) hides it.
        boolean isVip = (SdvnClient.getInstance().getUserInfo().getLevel() & 1) > 0;
        mRLDLT.setVisibility(isVip ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }


    @OnClick({R.id.act_setting_rl_dlt, R.id.setting_iv_pro, R.id.setting_switch_btn_dlt, R.id.act_setting_tv_security_content})
    public void onClick(View view) {
        // User info is read once here and used by the DLT branch below.
        TunnelInfo userInfo = SdvnClient.getInstance().getUserInfo();
        // The pro image and the switch are listed in @OnClick but fall to the default branch. The
        // switch's state changes are handled by the listener from initDltSwitch instead.
        switch (view.getId()) {
            case R.id.act_setting_rl_dlt:
                // The new state comes from the user info's DLT flag, not from the switch.
                // updateDltSwitch then brings the switch into line.
                boolean dltEnabled = userInfo.isDltEnabled();
                SdvnClient.getInstance().setDltEnabled(!dltEnabled);
                updateDltSwitch(!dltEnabled);
                break;

            case R.id.act_setting_tv_security_content:
                showSecurityPicker();
                break;
            default:
                break;
        }
    }

    private void showSecurityPicker() {
        // Only levels with bit 2 set open the picker: level 6 (binary 110) does, while level 3
        // (binary 011) makes the tap do nothing.
        if ((SdvnClient.getInstance().getUserInfo().getLevel() & 4) > 0) {

            // The popup spans the screen width minus one horizontal margin on each side.
            int dialogWidth = UiUtils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2;
            // 一个自定义的布局，作为显示的内容
            View contentView = View.inflate(this, R.layout.layout_pop_select_security, null);
            final NumberPicker securityPicker = contentView.findViewById(R.id.pop_number_picker);
            TextView mPopTvCancel = contentView.findViewById(R.id.pop_tv_cancel);
            TextView mPopTvOk = contentView.findViewById(R.id.pop_tv_ok);
            mPopTvOk.setVisibility(View.VISIBLE);

            // The picker's values are the indices 0 to length - 1, shown as these labels, so
            // getValue later returns an index straight into securityOptions.
            securityPicker.setDisplayedValues(securityOptions);

            securityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//设置NumberPicker不可编辑
            securityPicker.setMinValue(0);
            securityPicker.setMaxValue(securityOptions.length - 1);

            // Starts at the current choice, which must already lie within the min and max set
            // above.
            securityPicker.setValue(selectedSecurity);
            securityPicker.setFocusable(false);
            securityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {

                }
            });
            mPopTvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saved under the same account key that loadSettings reads, so the choice
                    // shows again on the next visit.
                    selectedSecurity = securityPicker.getValue();
                    mTVSecurityContent.setText(securityOptions[selectedSecurity]);

                    PrefsUtil.putInt(SettingsActivity.this, SdvnClient.getInstance().getUserInfo().getAccount()+"_security_option", selectedSecurity);
                    popupWindow.dismiss();
                }
            });
            mPopTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            // 声明一个弹出框
            popupWindow = new PopupWindow(contentView,
                    dialogWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // 为popupWindow的布局设置监听器
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                // Returning false lets every touch go on to the popup's normal handling.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            // 设置弹出框背景
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_pop_bg));
            // 设置弹出框可获取焦点
            popupWindow.setFocusable(true);
            // 设置点击弹出框外部，窗口消失
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);


            // The popup sits one pixel above the navigation bar when that bar takes screen space.
            // Otherwise it sits 1 dp above the bottom edge.
            int bottomOffset;
            if (hasNavigationBar(getWindowManager())) {
                bottomOffset = getNavigationBarHeight() + 1;
            } else {
                bottomOffset = DimenUtil.dpToPx(1);
            }

            // Because of Gravity.BOTTOM, the offset is measured up from the bottom of the root
            // layout's window, and the popup is centred horizontally.
            popupWindow.showAtLocation(mRootLayout,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomOffset);
        }
    }

    /**
     * Reads the platform's own navigation_bar_height dimension in pixels. It is called only after
     * hasNavigationBar reports that space is taken.
     */
    private int getNavigationBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Navi height:" + height);

        return height;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean hasNavigationBar(WindowManager windowManager) {
        // Compares the full display size with the size apps may use. A gap on either axis means
        // system decoration, such as a navigation bar, takes space. For example, a real height of
        // 1920 against a usable 1794 returns true. getRealMetrics needs API 17, which the
        // annotation marks.
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 ||
                (realHeight - displayHeight) > 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        TunnelInfo userInfo = SdvnClient.getInstance().getUserInfo();
        boolean dltEnabled = userInfo.isDltEnabled();
        // Any nonzero level enables the row. Its visibility in loadSettings depends on bit 0
        // alone, so level 4 gives a hidden but enabled row.
        if (userInfo.getLevel() > 0) {
            mRLDLT.setEnabled(true);
            mIVpro.setVisibility(View.GONE);
            mSwitchButton.setVisibility(View.VISIBLE);

        } else {
            // A level of 0 disables the row and shows the pro image in place of the switch.
            mRLDLT.setEnabled(false);
            mIVpro.setVisibility(View.VISIBLE);
            mSwitchButton.setVisibility(View.GONE);
        }
        // Runs on every resume, so the switch reflects DLT changes made while this screen was
        // away.
        updateDltSwitch(dltEnabled);
    }

    /**
     * Both DLT paths and onResume go through here, so the label is reset and the switch set the
     * same way each time.
     */
    private void updateDltSwitch(boolean dltEnabled) {
        mSettingTvDlt.setText(R.string.DltSwitchEnable);
        mSwitchButton.setChecked(dltEnabled);
    }
}
