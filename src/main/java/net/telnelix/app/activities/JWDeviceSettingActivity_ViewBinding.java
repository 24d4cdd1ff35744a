/*
 * Connects the activity's annotated fields and click handler to the views of its layout, and later
 * detaches them. The constructor finds each view by id in the source view, casts it to the field's
 * type and stores it in the activity. For the five clickable views it also keeps a reference here
 * and installs a listener that forwards to the activity's onClick. unbind clears those fields and
 * listeners, and it may run only once.
 */
package net.telnelix.app.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.telnelix.app.R;

public class JWDeviceSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; the check at the start of unbind relies on this.
   */
  private JWDeviceSettingActivity target;

  /**
   * The clickable views are kept here as well, so unbind can still remove their listeners after
   * the activity's fields are nulled.
   */
  private View viewRadioDhcp;

  private View viewRadioStaticip;

  private View viewBtnSave;

  private View viewBtnReboot;

  private View viewBtnReset;

  @UiThread
  public JWDeviceSettingActivity_ViewBinding(final JWDeviceSettingActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout or the view has another type; the quoted text
    // names the field in that message.
    target.mDeviceDesIc = Utils.findRequiredViewAsType(source, R.id.device_des_ic, "field 'mDeviceDesIc'", ImageView.class);
    target.mJwsModel = Utils.findRequiredViewAsType(source, R.id.jws_model, "field 'mJwsModel'", TextView.class);
    target.mJwsName = Utils.findRequiredViewAsType(source, R.id.jws_name, "field 'mJwsName'", EditText.class);
    // Views that have a click handler are looked up once, then cast into the field and kept
    // locally, so one lookup serves both uses.
    view = Utils.findRequiredView(source, R.id.jws_radio_dhcp, "field 'mJwsRadioDhcp' and method 'onClick'");
    target.mJwsRadioDhcp = Utils.castView(view, R.id.jws_radio_dhcp, "field 'mJwsRadioDhcp'", RadioButton.class);
    viewRadioDhcp = view;
    // The debouncing listener ignores further clicks until the main thread has handled the
    // previous one, then calls the activity's switch on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.jws_radio_staticip, "field 'mJwsRadioStaticip' and method 'onClick'");
    target.mJwsRadioStaticip = Utils.castView(view, R.id.jws_radio_staticip, "field 'mJwsRadioStaticip'", RadioButton.class);
    viewRadioStaticip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // No listener is set on the group here; the activity adds its change listener after binding.
    target.mJwsRadioGroup = Utils.findRequiredViewAsType(source, R.id.jws_radio_group, "field 'mJwsRadioGroup'", RadioGroup.class);
    target.mJwsIp = Utils.findRequiredViewAsType(source, R.id.jws_ip, "field 'mJwsIp'", EditText.class);
    target.mJwsLayoutStatic1 = Utils.findRequiredViewAsType(source, R.id.jws_layout_static1, "field 'mJwsLayoutStatic1'", LinearLayout.class);
    // Static rows 2 and 4 are bound as plain View, matching their field types.
    target.mJwsLayoutStatic2 = Utils.findRequiredView(source, R.id.jws_layout_static2, "field 'mJwsLayoutStatic2'");
    target.mJwsMask = Utils.findRequiredViewAsType(source, R.id.jws_mask, "field 'mJwsMask'", EditText.class);
    target.mJwsLayoutStatic3 = Utils.findRequiredViewAsType(source, R.id.jws_layout_static3, "field 'mJwsLayoutStatic3'", LinearLayout.class);
    target.mJwsLayoutStatic4 = Utils.findRequiredView(source, R.id.jws_layout_static4, "field 'mJwsLayoutStatic4'");
    target.mJwsGateway = Utils.findRequiredViewAsType(source, R.id.jws_gateway, "field 'mJwsGateway'", EditText.class);
    target.mJwsLayoutStatic5 = Utils.findRequiredViewAsType(source, R.id.jws_layout_static5, "field 'mJwsLayoutStatic5'", LinearLayout.class);
    target.mJwsDns1 = Utils.findRequiredViewAsType(source, R.id.jws_dns1, "field 'mJwsDns1'", EditText.class);
    target.mJwsDns2 = Utils.findRequiredViewAsType(source, R.id.jws_dns2, "field 'mJwsDns2'", EditText.class);
    target.mJwsLayoutVersionNote = Utils.findRequiredViewAsType(source, R.id.jws_layout_version_note, "field 'mJwsLayoutVersionNote'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.jws_btn_save, "field 'mJwsBtnSave' and method 'onClick'");
    target.mJwsBtnSave = Utils.castView(view, R.id.jws_btn_save, "field 'mJwsBtnSave'", Button.class);
    viewBtnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.jws_btn_reboot, "field 'mJwsBtnReboot' and method 'onClick'");
    target.mJwsBtnReboot = Utils.castView(view, R.id.jws_btn_reboot, "field 'mJwsBtnReboot'", Button.class);
    viewBtnReboot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.jws_btn_reset, "field 'mJwsBtnReset' and method 'onClick'");
    target.mJwsBtnReset = Utils.castView(view, R.id.jws_btn_reset, "field 'mJwsBtnReset'", Button.class);
    viewBtnReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    JWDeviceSettingActivity target = this.target;
    // A second unbind fails with this exception instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.mDeviceDesIc = null;
    target.mJwsModel = null;
    target.mJwsName = null;
    target.mJwsRadioDhcp = null;
    target.mJwsRadioStaticip = null;
    target.mJwsRadioGroup = null;
    target.mJwsIp = null;
    target.mJwsLayoutStatic1 = null;
    target.mJwsLayoutStatic2 = null;
    target.mJwsMask = null;
    target.mJwsLayoutStatic3 = null;
    target.mJwsLayoutStatic4 = null;
    target.mJwsGateway = null;
    target.mJwsLayoutStatic5 = null;
    target.mJwsDns1 = null;
    target.mJwsDns2 = null;
    target.mJwsLayoutVersionNote = null;
    target.mJwsBtnSave = null;
    target.mJwsBtnReboot = null;
    target.mJwsBtnReset = null;

    // Removing the listeners stops the views from holding the forwarding listeners, which
    // reference the activity.
    viewRadioDhcp.setOnClickListener(null);
    viewRadioDhcp = null;
    viewRadioStaticip.setOnClickListener(null);
    viewRadioStaticip = null;
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
    viewBtnReboot.setOnClickListener(null);
    viewBtnReboot = null;
    viewBtnReset.setOnClickListener(null);
    viewBtnReset = null;
  }
}
