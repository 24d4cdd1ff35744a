/*
 * Connects each view field of the RecyclerView row holder to the matching view in the inflated row
 * and releases them on unbind. The constructor performs one typed lookup per field against the
 * item view. unbind clears the stored target first and then nulls every field, so a second unbind
 * throws. The ids, field names and types match the ListView binding, since both adapters use the
 * same row layout.
 */
package net.telnelix.app.views.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.telnelix.app.R;

public class JwdeviceRVAdapter$JwdeviceVeiwHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. It becomes null after unbind, which marks the binding as already
   * released.
   */
  private JwdeviceRVAdapter.JwdeviceVeiwHolder target;

  @UiThread
  public JwdeviceRVAdapter$JwdeviceVeiwHolder_ViewBinding(JwdeviceRVAdapter.JwdeviceVeiwHolder target,
      View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing or the view has another type. Here
    // item_auth must be a LinearLayout.
    target.mRLItem_auth = Utils.findRequiredViewAsType(source, R.id.item_auth, "field 'mRLItem_auth'", LinearLayout.class);
    target.mRLItem_device = Utils.findRequiredViewAsType(source, R.id.item_rl_device, "field 'mRLItem_device'", RelativeLayout.class);
    target.mItemDeviceIcon = Utils.findRequiredViewAsType(source, R.id.item_device_icon, "field 'mItemDeviceIcon'", ImageView.class);
    target.mItemDeviceTvName = Utils.findRequiredViewAsType(source, R.id.item_device_tv_name, "field 'mItemDeviceTvName'", TextView.class);
    target.mItemDeviceTvIp = Utils.findRequiredViewAsType(source, R.id.item_device_tv_ip, "field 'mItemDeviceTvIp'", TextView.class);
    target.mImageButton = Utils.findRequiredViewAsType(source, R.id.imageButton, "field 'mImageButton'", ImageButton.class);
    target.mJwsAccount = Utils.findRequiredViewAsType(source, R.id.jws_account, "field 'mJwsAccount'", TextView.class);
    target.mJwsCurrentPassword = Utils.findRequiredViewAsType(source, R.id.jws_current_password, "field 'mJwsCurrentPassword'", EditText.class);
    target.mJwsBtnAuthenticate = Utils.findRequiredViewAsType(source, R.id.jws_btn_authenticate, "field 'mJwsBtnAuthenticate'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JwdeviceRVAdapter.JwdeviceVeiwHolder target = this.target;
    // Guards against releasing twice: a second call finds the target already null and throws
    // rather than returning quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so the guard above holds even if nulling a field
    // were to fail partway.
    this.target = null;

    // Nulling each field drops the holder's references to the row's views; the holder is unusable
    // for binding until it is bound again.
    target.mRLItem_auth = null;
    target.mRLItem_device = null;
    target.mItemDeviceIcon = null;
    target.mItemDeviceTvName = null;
    target.mItemDeviceTvIp = null;
    target.mImageButton = null;
    target.mJwsAccount = null;
    target.mJwsCurrentPassword = null;
    target.mJwsBtnAuthenticate = null;
  }
}
