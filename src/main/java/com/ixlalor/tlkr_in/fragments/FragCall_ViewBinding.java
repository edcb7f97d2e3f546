/*
 * Attaches a FragCall fragment to its layout. The constructor fills eight fields on the fragment:
 * two CountryCodePicker views, text views, the two add buttons and a PhoneDialPad. It routes taps
 * on btAddMins and btAddNumber to onAddMins and onAddNumber. unbind reverses this once.
 */
package com.ixlalor.tlkr_in.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;
import com.ixlalor.tlkr_in.R;
import com.ixlalor.tlkr_in.customs.PhoneDialPad;

public final class FragCall_ViewBinding implements Unbinder {
  private FragCall target;

  private View btAddMinsView;

  private View btAddNumberView;

  public FragCall_ViewBinding(final FragCall target, View source) {
    this.target = target;

    target.ccPicker = Utils.findRequiredViewAsType(source, R.id.ccPicker, "field 'ccPicker'", CountryCodePicker.class);
    target.ccPhonePicker = Utils.findRequiredViewAsType(source, R.id.ccPhonePicker, "field 'ccPhonePicker'", CountryCodePicker.class);
    target.tvCountry = Utils.findRequiredViewAsType(source, R.id.tvCountry, "field 'tvCountry'", TextView.class);
    target.tvMins = Utils.findRequiredViewAsType(source, R.id.tvMins, "field 'tvMins'", TextView.class);
    View view;
    // btAddMins is both a field and a click target, so one lookup serves both. castView checks the
    // TextView type for the field, and the untyped view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.btAddMins, "field 'btAddMins' and method 'onAddMins'");
    target.btAddMins = Utils.castView(view, R.id.btAddMins, "field 'btAddMins'", TextView.class);
    btAddMinsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddMins();
      }
    });
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    // Same double role as btAddMins. The description string names both the field and the method,
    // so the error message covers either use.
    view = Utils.findRequiredView(source, R.id.btAddNumber, "field 'btAddNumber' and method 'onAddNumber'");
    target.btAddNumber = Utils.castView(view, R.id.btAddNumber, "field 'btAddNumber'", TextView.class);
    btAddNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddNumber();
      }
    });
    target.phoneDialPad = Utils.findRequiredViewAsType(source, R.id.phoneDialPad, "field 'phoneDialPad'", PhoneDialPad.class);
  }

  @Override
  public void unbind() {
    FragCall target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ccPicker = null;
    target.ccPhonePicker = null;
    target.tvCountry = null;
    target.tvMins = null;
    target.btAddMins = null;
    target.tvPhone = null;
    target.btAddNumber = null;
    target.phoneDialPad = null;

    // Only the two add buttons had listeners, so only they need clearing. The other fields were
    // simply nulled above.
    btAddMinsView.setOnClickListener(null);
    btAddMinsView = null;
    btAddNumberView.setOnClickListener(null);
    btAddNumberView = null;
  }
}
