/*
 * Connects the activity's fields to views from its layout and sends clicks on four of those views
 * to the activity's onViewClicked. The constructor finds each view by ID, casts it into the
 * matching activity field and, for each clickable view, keeps the view and attaches a debouncing
 * listener. unbind reverses this: it clears the fields, then detaches the listeners. It may run
 * only once.
 */
package net.telnelix.app.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.telnelix.app.R;

public class NewMainActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields receive the views. unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  private NewMainActivity target;

  /**
   * Each clickable view is also kept here, apart from the activity's typed field, so unbind can
   * still detach its listener after the activity's fields are nulled.
   */
  private View imgScanQrCodeView;
  private View btnSpeedTestView;
  private View llToolsView;
  private View llMeView;

  @UiThread
  public NewMainActivity_ViewBinding(NewMainActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the ID is missing from source, so the layout must contain
    // every one of these views. The message string names the field in that error.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvIp = Utils.findRequiredViewAsType(source, R.id.tv_ip, "field 'tvIp'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_scan_qr_code, "field 'imgScanQrCode' and method 'onViewClicked'");
    target.imgScanQrCode = Utils.castView(view, R.id.img_scan_qr_code, "field 'imgScanQrCode'", ImageView.class);
    imgScanQrCodeView = view;
    // Four views share one target method, so onViewClicked has to tell them apart by the clicked
    // view. The debouncing listener drops rapid repeat clicks before they reach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvCurrentNet = Utils.findRequiredViewAsType(source, R.id.tv_current_net, "field 'tvCurrentNet'", TextView.class);
    target.tvConnectTime = Utils.findRequiredViewAsType(source, R.id.tv_connect_time, "field 'tvConnectTime'", TextView.class);
    target.tvDelay = Utils.findRequiredViewAsType(source, R.id.tv_delay, "field 'tvDelay'", TextView.class);
    target.pbDelay = Utils.findRequiredViewAsType(source, R.id.pb_delay, "field 'pbDelay'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_speed_test, "field 'btnSpeedTest' and method 'onViewClicked'");
    target.btnSpeedTest = Utils.castView(view, R.id.btn_speed_test, "field 'btnSpeedTest'", Button.class);
    btnSpeedTestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_tools, "field 'llTools' and method 'onViewClicked'");
    target.llTools = Utils.castView(view, R.id.ll_tools, "field 'llTools'", LinearLayout.class);
    llToolsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_me, "field 'llMe' and method 'onViewClicked'");
    target.llMe = Utils.castView(view, R.id.ll_me, "field 'llMe'", LinearLayout.class);
    llMeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw instead of touching views that are
    // already released.
    this.target = null;

    target.tvName = null;
    target.tvIp = null;
    target.imgScanQrCode = null;
    target.tvCurrentNet = null;
    target.tvConnectTime = null;
    target.tvDelay = null;
    target.pbDelay = null;
    target.btnSpeedTest = null;
    target.llTools = null;
    target.llMe = null;

    // Removing the listeners drops the anonymous classes' references to the activity, so these
    // views no longer keep it reachable.
    imgScanQrCodeView.setOnClickListener(null);
    imgScanQrCodeView = null;
    btnSpeedTestView.setOnClickListener(null);
    btnSpeedTestView = null;
    llToolsView.setOnClickListener(null);
    llToolsView = null;
    llMeView.setOnClickListener(null);
    llMeView = null;
  }
}
