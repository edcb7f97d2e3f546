/*
 * Connects a scratch-code entry fragment to its layout. The constructor stores the code text, the
 * number pad and the submit button on the fragment. It then attaches debounced click handlers to
 * seven views (submit, buy code, contact, terms, logout, free call and back), and each one calls
 * the fragment method of the same role. unbind clears the three fragment fields and detaches all
 * seven listeners, and a second unbind throws.
 */
package com.ixlalor.tlkr_in.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlalor.tlkr_in.R;
import com.ixlalor.tlkr_in.customs.PhoneNumberPad;

public final class FragScratchCode_ViewBinding implements Unbinder {
  private FragScratchCode target;

  /**
   * Only tvSubmit is both a fragment field and a click target; the other six views are held solely
   * here so unbind can reach them.
   */
  private View tvSubmitView;

  private View tvBuyCodeView;

  private View tvContactView;

  private View tvTermsView;

  private View tvLogoutView;

  private View tvFreeCallView;

  private View ivBackView;

  /**
   * source is the root that is searched. If any of the nine ids is missing, the required lookup
   * throws IllegalStateException naming the field or method, and any fields assigned before that
   * point stay set.
   */
  public FragScratchCode_ViewBinding(final FragScratchCode target, View source) {
    this.target = target;

    View view;
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tvCode, "field 'tvCode'", TextView.class);
    // The pad is typed as the app's own PhoneNumberPad, so the lookup throws if the layout places
    // a different kind of view under this id.
    target.phoneNumberPad = Utils.findRequiredViewAsType(source, R.id.phoneNumberPad, "field 'phoneNumberPad'", PhoneNumberPad.class);
    view = Utils.findRequiredView(source, R.id.tvSubmit, "field 'tvSubmit' and method 'onSubmit'");
    // The view is fetched once and cast afterward, so the same instance serves both the fragment
    // field and the listener bookkeeping kept here.
    target.tvSubmit = Utils.castView(view, R.id.tvSubmit, "field 'tvSubmit'", TextView.class);
    tvSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvBuyCode, "method 'onBuyCode'");
    tvBuyCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyCode();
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
    view = Utils.findRequiredView(source, R.id.tvLogout, "method 'onLogout'");
    tvLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogout();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvFreeCall, "method 'onFreeCall'");
    tvFreeCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFreeCall();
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
  }

  @Override
  public void unbind() {
    FragScratchCode target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest means a repeated unbind fails at the check, rather than
    // dereferencing the already nulled views below.
    this.target = null;

    target.tvCode = null;
    target.phoneNumberPad = null;
    target.tvSubmit = null;

    tvSubmitView.setOnClickListener(null);
    tvSubmitView = null;
    tvBuyCodeView.setOnClickListener(null);
    tvBuyCodeView = null;
    tvContactView.setOnClickListener(null);
    tvContactView = null;
    tvTermsView.setOnClickListener(null);
    tvTermsView = null;
    tvLogoutView.setOnClickListener(null);
    tvLogoutView = null;
    tvFreeCallView.setOnClickListener(null);
    tvFreeCallView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
