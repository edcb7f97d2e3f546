/*
 * Attaches a FragLogin fragment to its layout. Five views are stored on the fragment: a
 * CountryCodePicker, the phone text, the placeholder text, a PhoneNumberPad and a country code
 * label. Three text views act as buttons that call onSignIn, onContact and onTerms. Those three
 * are kept privately for unbind, which clears the fields and listeners and fails if repeated.
 */
package com.ixlalor.tlkr_in.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;
import com.ixlalor.tlkr_in.R;
import com.ixlalor.tlkr_in.customs.PhoneNumberPad;

public final class FragLogin_ViewBinding implements Unbinder {
  private FragLogin target;

  private View tvSendCodeView;

  private View tvContactView;

  private View tvTermsView;

  public FragLogin_ViewBinding(final FragLogin target, View source) {
    this.target = target;

    target.ccPicker = Utils.findRequiredViewAsType(source, R.id.ccPicker, "field 'ccPicker'", CountryCodePicker.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    target.tvPhonePlaceholder = Utils.findRequiredViewAsType(source, R.id.tvPhonePlaceholder, "field 'tvPhonePlaceholder'", TextView.class);
    target.phoneNumberPad = Utils.findRequiredViewAsType(source, R.id.phoneNumberPad, "field 'phoneNumberPad'", PhoneNumberPad.class);
    target.tvCountryCode = Utils.findRequiredViewAsType(source, R.id.tvCountryCode, "field 'tvCountryCode'", TextView.class);
    View view;
    // The view with id tvSendCode triggers onSignIn. The id and the method name differ, so a
    // search for one will not turn up the other.
    view = Utils.findRequiredView(source, R.id.tvSendCode, "method 'onSignIn'");
    tvSendCodeView = view;
    // Debounced listeners share one enabled flag. If a sign-in tap and a terms tap land in the
    // same main-thread turn, only the first handler runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignIn();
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
    FragLogin target = this.target;
    // Throws on a second call, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ccPicker = null;
    target.tvPhone = null;
    target.tvPhonePlaceholder = null;
    target.phoneNumberPad = null;
    target.tvCountryCode = null;

    tvSendCodeView.setOnClickListener(null);
    tvSendCodeView = null;
    tvContactView.setOnClickListener(null);
    tvContactView = null;
    tvTermsView.setOnClickListener(null);
    tvTermsView = null;
  }
}
