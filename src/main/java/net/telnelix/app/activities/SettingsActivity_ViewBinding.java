/*
 * Connects SettingsActivity's annotated fields to views from its layout and sends clicks on four
 * of them to the activity's onClick. The constructor finds each view by ID and casts it into the
 * activity's field. For each clickable view it also keeps the view and attaches a debouncing
 * listener. unbind reverses this and may run only once.
 */
package net.telnelix.app.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.telnelix.app.R;
import net.telnelix.app.views.widgets.SwitchButton;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  /**
   * Views with listeners are kept here so unbind can remove those listeners after the activity's
   * fields are cleared.
   */
  private View mRLDLTView;
  private View mIVproView;
  private View mSwitchButtonView;
  private View mTVSecurityContentView;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the ID is absent from source, so the settings layout must
    // contain all six views.
    view = Utils.findRequiredView(source, R.id.act_setting_rl_dlt, "field 'mRLDLT' and method 'onClick'");
    target.mRLDLT = Utils.castView(view, R.id.act_setting_rl_dlt, "field 'mRLDLT'", RelativeLayout.class);
    mRLDLTView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mSettingTvDlt = Utils.findRequiredViewAsType(source, R.id.setting_tv_dlt, "field 'mSettingTvDlt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.setting_iv_pro, "field 'mIVpro' and method 'onClick'");
    target.mIVpro = Utils.castView(view, R.id.setting_iv_pro, "field 'mIVpro'", ImageView.class);
    mIVproView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_switch_btn_dlt, "field 'mSwitchButton' and method 'onClick'");
    target.mSwitchButton = Utils.castView(view, R.id.setting_switch_btn_dlt, "field 'mSwitchButton'", SwitchButton.class);
    mSwitchButtonView = view;
    // The switch gets a click listener too, but onClick has no case for its ID, so clicks on it do
    // nothing there.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.act_setting_tv_security_content, "field 'mTVSecurityContent' and method 'onClick'");
    target.mTVSecurityContent = Utils.castView(view, R.id.act_setting_tv_security_content, "field 'mTVSecurityContent'", TextView.class);
    mTVSecurityContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The root layout gets no listener. It only anchors the popup that showSecurityPicker opens.
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.act_root_layout, "field 'mRootLayout'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRLDLT = null;
    target.mSettingTvDlt = null;
    target.mIVpro = null;
    target.mSwitchButton = null;
    target.mTVSecurityContent = null;
    target.mRootLayout = null;

    // Removing the listeners drops their references to the activity, so these views stop keeping
    // it reachable.
    mRLDLTView.setOnClickListener(null);
    mRLDLTView = null;
    mIVproView.setOnClickListener(null);
    mIVproView = null;
    mSwitchButtonView.setOnClickListener(null);
    mSwitchButtonView = null;
    mTVSecurityContentView.setOnClickListener(null);
    mTVSecurityContentView = null;
  }
}
