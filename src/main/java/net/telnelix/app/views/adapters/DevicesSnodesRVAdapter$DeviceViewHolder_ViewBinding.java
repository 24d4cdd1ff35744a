/*
 * Binds a DeviceViewHolder's fields to the views inside its item layout. The constructor looks up
 * each view by id and assigns it to the holder field, and unbind later sets those fields back to
 * null. unbind may run only once per binding.
 */
package net.telnelix.app.views.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.telnelix.app.R;

public class DevicesSnodesRVAdapter$DeviceViewHolder_ViewBinding implements Unbinder {
    private DevicesSnodesRVAdapter.DeviceViewHolder target;

    @UiThread
    public DevicesSnodesRVAdapter$DeviceViewHolder_ViewBinding(DevicesSnodesRVAdapter.DeviceViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, and the
        // quoted field name goes into that message.
        target.mItemDeviceIcon = Utils.findRequiredViewAsType(source, R.id.item_device_icon, "field 'mItemDeviceIcon'", ImageView.class);
        target.mItemDeviceTvName = Utils.findRequiredViewAsType(source, R.id.item_device_tv_name, "field 'mItemDeviceTvName'", TextView.class);
        target.mItemDeviceTvIp = Utils.findRequiredViewAsType(source, R.id.item_device_tv_ip, "field 'mItemDeviceTvIp'", TextView.class);
        target.mImageButton = Utils.findRequiredViewAsType(source, R.id.imageButton, "field 'mImageButton'", ImageButton.class);
        target.mItemRLContainer = Utils.findRequiredViewAsType(source, R.id.item_rl_device, "field 'mItemRLContainer'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DevicesSnodesRVAdapter.DeviceViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any second unbind fail at the check above.
        this.target = null;

        target.mItemDeviceIcon = null;
        target.mItemDeviceTvName = null;
        target.mItemDeviceTvIp = null;
        target.mImageButton = null;
        target.mItemRLContainer = null;
    }
}
