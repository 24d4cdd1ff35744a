/*
 * Fills JWDeviceActivity's three annotated view fields from a layout by id and expected type, and
 * unbind nulls them again.
 */
package net.telnelix.app.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.telnelix.app.R;

public class JWDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind throws instead of running twice.
   */
  private JWDeviceActivity target;

  @UiThread
  public JWDeviceActivity_ViewBinding(JWDeviceActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has a different type. No
    // click listeners are attached here.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.jwdevice_listview, "field 'mListView'", ListView.class);
    target.mJwdeviceRecycleview = Utils.findRequiredViewAsType(source, R.id.jwdevice_recycleview, "field 'mJwdeviceRecycleview'", RecyclerView.class);
    target.mJwdeviceSwiperefresh = Utils.findRequiredViewAsType(source, R.id.jwdevice_swiperefresh, "field 'mJwdeviceSwiperefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JWDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mJwdeviceRecycleview = null;
    target.mJwdeviceSwiperefresh = null;
  }
}
