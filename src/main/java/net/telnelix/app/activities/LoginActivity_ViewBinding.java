/*
 * Connects LoginActivity's fields to the views of an already inflated layout and sends clicks back
 * to it. The constructor looks up each id in source and stores the view in the matching target
 * field. For a clickable id it also keeps the view here and sets a listener that forwards to
 * target.onViewClicked. unbind undoes both halves: it clears the target's fields, then removes
 * each listener and drops the kept views.
 */
package net.telnelix.app.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.telnelix.app.R;

/**
 * Binds LoginActivity's eleven views and sends clicks on six ids to onViewClicked. unbind() may
 * run only once.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, whose null check depends on it.
   */
  private LoginActivity target;

  /**
   * Kept only so that unbind can detach their listeners.
   */
  private View mIvUserClearView;
  private View mIvPasswordClearView;
  private View mBtnGetCodeView;
  private View mBtnLoginView;
  private View tvPrivacyView;
  private View tvTermsView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Reused for each clickable id, because such a view is needed both for the field and for its
    // listener.
    View view;
    // The quoted text names the field in the error raised when the id is missing from source, so a
    // layout lacking any of these ids fails here rather than later on use.
    target.mEtLoginUsername = Utils.findRequiredViewAsType(source, R.id.et_login_username, "field 'mEtLoginUsername'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_user_clear, "field 'mIvUserClear' and method 'onViewClicked'");
    // castView checks that the found view is an ImageView before it is stored in the field.
    target.mIvUserClear = Utils.castView(view, R.id.iv_user_clear, "field 'mIvUserClear'", ImageView.class);
    mIvUserClearView = view;
    // Each listener captures target, which is why unbind must take it off the view again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is passed on so that onViewClicked can tell the ids apart.
        target.onViewClicked(clickedView);
      }
    });
    target.mLlLoginUsername = Utils.findRequiredViewAsType(source, R.id.ll_login_username, "field 'mLlLoginUsername'", LinearLayout.class);
    target.mEtLoginPassword = Utils.findRequiredViewAsType(source, R.id.et_login_password, "field 'mEtLoginPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_password_clear, "field 'mIvPasswordClear' and method 'onViewClicked'");
    target.mIvPasswordClear = Utils.castView(view, R.id.iv_password_clear, "field 'mIvPasswordClear'", ImageView.class);
    mIvPasswordClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mLlLoginPassword = Utils.findRequiredViewAsType(source, R.id.ll_login_password, "field 'mLlLoginPassword'", LinearLayout.class);
    target.mLlLoginCode = Utils.findRequiredViewAsType(source, R.id.ll_login_code, "field 'mLlLoginCode'", LinearLayout.class);
    target.mEtLoginCode = Utils.findRequiredViewAsType(source, R.id.et_login_code, "field 'mEtLoginCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_get_code, "field 'mBtnGetCode' and method 'onViewClicked'");
    target.mBtnGetCode = Utils.castView(view, R.id.btn_get_code, "field 'mBtnGetCode'", Button.class);
    mBtnGetCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onViewClicked'");
    target.mBtnLogin = Utils.castView(view, R.id.btn_login, "field 'mBtnLogin'", Button.class);
    mBtnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    // These two views get only a click handler and no field; they are kept here to detach the
    // listener on unbind.
    view = Utils.findRequiredView(source, R.id.tv_privacy, "method 'onViewClicked'");
    tvPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_terms, "method 'onViewClicked'");
    tvTermsView = view;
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
    // Read into a local before the field is nulled, so the clearing below still reaches the
    // activity.
    LoginActivity target = this.target;
    // A second call throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields go back to null so the activity no longer holds views of the unbound layout.
    target.mEtLoginUsername = null;
    target.mIvUserClear = null;
    target.mLlLoginUsername = null;
    target.mEtLoginPassword = null;
    target.mIvPasswordClear = null;
    target.mLlLoginPassword = null;
    target.mLlLoginCode = null;
    target.mEtLoginCode = null;
    target.mBtnGetCode = null;
    target.mBtnLogin = null;
    target.tvHint = null;

    // Removing the listener ends the view's reference to target through the captured listener.
    // Every kept view was set in the constructor, so none is null on the first call.
    mIvUserClearView.setOnClickListener(null);
    mIvUserClearView = null;
    mIvPasswordClearView.setOnClickListener(null);
    mIvPasswordClearView = null;
    mBtnGetCodeView.setOnClickListener(null);
    mBtnGetCodeView = null;
    mBtnLoginView.setOnClickListener(null);
    mBtnLoginView = null;
    tvPrivacyView.setOnClickListener(null);
    tvPrivacyView = null;
    tvTermsView.setOnClickListener(null);
    tvTermsView = null;
  }
}
