/*
 * Binds MainMeFragment's view fields to views looked up by id in a source view and forwards clicks
 * on four of them to the fragment's onClick. The constructor fills the fields and keeps each
 * clickable view in its own field, so that unbind can detach the listeners and clear every
 * reference. unbind works once per instance; a second call throws IllegalStateException because
 * target is already null.
 */
package net.telnelix.app.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.telnelix.app.R;

public class MainMeFragment_ViewBinding implements Unbinder {
  private MainMeFragment target;

  private View settingsView;

  private View connectView;

  private View fileTransView;

  private View aboutView;

  @UiThread
  public MainMeFragment_ViewBinding(final MainMeFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing from the source view or the view is not of
    // the named class, so the layout and the fields must match.
    target.mFraMeTvAccount = Utils.findRequiredViewAsType(source, R.id.fra_me_tv_account, "field 'mFraMeTvAccount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fra_me_tv_settings, "field 'mFraMeTvSettings' and method 'onClick'");
    target.mFraMeTvSettings = Utils.castView(view, R.id.fra_me_tv_settings, "field 'mFraMeTvSettings'", TextView.class);
    settingsView = view;
    // A debouncing listener drops a click that follows another too soon, then passes the clicked
    // view to onClick, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mFraMeTvAbout = Utils.findRequiredViewAsType(source, R.id.fra_me_tv_about, "field 'mFraMeTvAbout'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fra_me_btn_connect, "field 'mFraMeBtnConnect' and method 'onClick'");
    target.mFraMeBtnConnect = Utils.castView(view, R.id.fra_me_btn_connect, "field 'mFraMeBtnConnect'", Button.class);
    connectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.fra_me_rl_personal, "field 'mRelativeLayout'", RelativeLayout.class);
    // This view and the about row get no field in the fragment, so the references kept here are
    // the only way unbind can remove their listeners.
    view = Utils.findRequiredView(source, R.id.fra_me_tv_file_trans, "method 'onClick'");
    fileTransView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fra_me_rl_about, "method 'onClick'");
    aboutView = view;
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
    MainMeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest makes any later unbind call fail at the check above.
    this.target = null;

    target.mFraMeTvAccount = null;
    target.mFraMeTvSettings = null;
    target.mFraMeTvAbout = null;
    target.mFraMeBtnConnect = null;
    target.mRelativeLayout = null;

    // Removing the listeners drops the anonymous classes that hold the fragment, so views that
    // outlive the binding no longer reach it.
    settingsView.setOnClickListener(null);
    settingsView = null;
    connectView.setOnClickListener(null);
    connectView = null;
    fileTransView.setOnClickListener(null);
    fileTransView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
  }
}
