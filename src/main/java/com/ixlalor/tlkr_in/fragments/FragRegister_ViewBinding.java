/*
 * Connects a registration screen's fragment to its inflated layout. The constructor stores the
 * name inputs, the avatar image and the terms checkbox in the fragment's fields. It also attaches
 * click handlers to the avatar, back, sign-up and contact views, and each one calls the matching
 * fragment method. unbind later clears both the fields and the handlers, and it can succeed only
 * once per binding.
 */
package com.ixlalor.tlkr_in.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlalor.tlkr_in.R;

public final class FragRegister_ViewBinding implements Unbinder {
  private FragRegister target;

  /**
   * Each clicked view is kept here so unbind can remove its listener; the avatar is also stored on
   * the fragment, but the other three are not.
   */
  private View ivAvatarView;

  private View ivBackView;

  private View btSignUpView;

  private View tvContactView;

  public FragRegister_ViewBinding(final FragRegister target, View source) {
    this.target = target;

    View view;
    // Every lookup uses the required form, so a layout without one of these ids throws
    // IllegalStateException quoting the description string, before the fragment sees any view.
    target.etFirstName = Utils.findRequiredViewAsType(source, R.id.etFirstName, "field 'etFirstName'", EditText.class);
    target.etLastName = Utils.findRequiredViewAsType(source, R.id.etLastName, "field 'etLastName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'onSelectAvatar'");
    target.ivAvatar = Utils.castView(view, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    ivAvatarView = view;
    // The debouncing listener drops further clicks until the main thread re-enables it, so a quick
    // double tap runs onSelectAvatar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAvatar();
      }
    });
    target.chkTerms = Utils.findRequiredViewAsType(source, R.id.chkTerms, "field 'chkTerms'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBack'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btSignUp, "method 'onSignUp'");
    btSignUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvContact, "method 'onContact'");
    tvContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContact();
      }
    });
  }

  @Override
  public void unbind() {
    FragRegister target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind hit the check above and throw instead of touching
    // views that are already cleared.
    this.target = null;

    target.etFirstName = null;
    target.etLastName = null;
    target.ivAvatar = null;
    target.chkTerms = null;

    ivAvatarView.setOnClickListener(null);
    ivAvatarView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btSignUpView.setOnClickListener(null);
    btSignUpView = null;
    tvContactView.setOnClickListener(null);
    tvContactView = null;
  }
}
