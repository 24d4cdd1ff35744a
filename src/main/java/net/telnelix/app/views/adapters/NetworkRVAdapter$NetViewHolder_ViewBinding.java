/*
 * Connects a NetworkRVAdapter.NetViewHolder's four view fields to the matching views of one
 * inflated network row, and later clears them. The constructor looks up each view by id inside the
 * source view and stores it on the holder. unbind nulls those same fields and can succeed only
 * once per binding.
 */
package net.telnelix.app.views.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.telnelix.app.R;

public class NetworkRVAdapter$NetViewHolder_ViewBinding implements Unbinder {
  private NetworkRVAdapter.NetViewHolder target;

  @UiThread
  public NetworkRVAdapter$NetViewHolder_ViewBinding(NetworkRVAdapter.NetViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, and the
    // quoted field text names the field in that error.
    target.mItemNetIcon = Utils.findRequiredViewAsType(source, R.id.item_net_icon, "field 'mItemNetIcon'", ImageView.class);
    target.mItemNetworksOperateName = Utils.findRequiredViewAsType(source, R.id.item_networks_operate_name, "field 'mItemNetworksOperateName'", TextView.class);
    target.mItemNetworksOperateOwner = Utils.findRequiredViewAsType(source, R.id.item_networks_operate_owner, "field 'mItemNetworksOperateOwner'", TextView.class);
    target.mItemNetworksOperateSwitch = Utils.findRequiredViewAsType(source, R.id.item_networks_operate_switch, "field 'mItemNetworksOperateSwitch'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NetworkRVAdapter.NetViewHolder target = this.target;
    // The first call clears target, so a second call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemNetIcon = null;
    target.mItemNetworksOperateName = null;
    target.mItemNetworksOperateOwner = null;
    target.mItemNetworksOperateSwitch = null;
  }
}
