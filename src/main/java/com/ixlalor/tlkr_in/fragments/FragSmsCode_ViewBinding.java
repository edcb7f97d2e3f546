/*
 * Connects an SMS-code entry fragment to its layout. The constructor fills seven fragment fields:
 * the placeholder, code, error and resend-message texts, the number pad, and the submit and resend
 * buttons. It also attaches debounced click handlers for submit, resend, back, contact and terms,
 * and each one calls the fragment's matching method. unbind nulls those fields, detaches the five
 * listeners and refuses to run twice.
 */
package com.ixlalor.tlkr_in.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlalor.tlkr_in.R;
import com.ixlalor.tlkr_in.customs.PhoneNumberPad;

public final class FragSmsCode_ViewBinding implements Unbinder {
  private FragSmsCode target;

  /**
   * tvSubmit and tvResend are kept both here and on the fragment; back, contact and terms are kept
   * only here, so unbind can detach them.
   */
  private View tvSubmitView;

  private View tvResendView;

  private View ivBackView;

  private View tvContactView;

  private View tvTermsView;

  public FragSmsCode_ViewBinding(final FragSmsCode target, View source) {
    this.target = target;

    View view;
    // These four text views are bound by lookup only, with no listener; a missing id or a view
    // that is not a TextView makes the required lookup throw IllegalStateException.
    target.tvCodePlaceholder = Utils.findRequiredViewAsType(source, R.id.tvCodePlaceholder, "field 'tvCodePlaceholder'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tvCode, "field 'tvCode'", TextView.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tvError, "field 'tvError'", TextView.class);
    target.tvResendMsg = Utils.findRequiredViewAsType(source, R.id.tvResendMsg, "field 'tvResendMsg'", TextView.class);
    target.phoneNumberPad = Utils.findRequiredViewAsType(source, R.id.phoneNumberPad, "field 'phoneNumberPad'", PhoneNumberPad.class);
    view = Utils.findRequiredView(source, R.id.tvSubmit, "field 'tvSubmit' and method 'onSubmit'");
    target.tvSubmit = Utils.castView(view, R.id.tvSubmit, "field 'tvSubmit'", TextView.class);
    tvSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
    // The description names both the field and the method, so a missing id produces an error
    // message that points at both uses of the view.
    view = Utils.findRequiredView(source, R.id.tvResend, "field 'tvResend' and method 'onResend'");
    target.tvResend = Utils.castView(view, R.id.tvResend, "field 'tvResend'", TextView.class);
    tvResendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResend();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBack'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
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
    view = Utils.findRequiredView(source, R.id.tvTerms, "method 'onTerms'");
    tvTermsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTerms();
      }
    });
  }

  @Override
  public void unbind() {
    FragSmsCode target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null up front is what makes the guard above reject a second call.
    this.target = null;

    target.tvCodePlaceholder = null;
    target.tvCode = null;
    target.tvError = null;
    target.tvResendMsg = null;
    target.phoneNumberPad = null;
    target.tvSubmit = null;
    target.tvResend = null;

    // Listeners are removed through the views held here, not through the fragment fields nulled
    // above, so this also covers views the fragment never stored.
    tvSubmitView.setOnClickListener(null);
    tvSubmitView = null;
    tvResendView.setOnClickListener(null);
    tvResendView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvContactView.setOnClickListener(null);
    tvContactView = null;
    tvTermsView.setOnClickListener(null);
    tvTermsView = null;
  }
}
