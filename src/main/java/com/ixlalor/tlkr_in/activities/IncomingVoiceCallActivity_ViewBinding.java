/*
 * The constructor puts the ripple, avatar, name and phone views into the activity's fields. It
 * also attaches debounced listeners that send accept and decline taps to onAccept and onCancel.
 * The two buttons are not activity fields and are kept here only so unbind can detach their
 * listeners. IncomingVideoCallActivity has no binding of its own, so the same ids must also be
 * present in its layout. unbind clears everything once and throws if it is called again.
 */
package com.ixlalor.tlkr_in.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlalor.tlkr_in.R;
import com.skyfishjy.library.RippleBackground;

/**
 * Binds the incoming call screen to IncomingVoiceCallActivity (and, through ButterKnife's walk up
 * the class hierarchy, to IncomingVideoCallActivity) and wires accept and decline.
 */
public final class IncomingVoiceCallActivity_ViewBinding implements Unbinder {
  private IncomingVoiceCallActivity target;

  private View btnAcceptView;

  private View btnCancelView;

  public IncomingVoiceCallActivity_ViewBinding(IncomingVoiceCallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public IncomingVoiceCallActivity_ViewBinding(final IncomingVoiceCallActivity target, View source) {
    this.target = target;

    View view;
    // The view at this id must be the com.skyfishjy RippleBackground or a subclass;
    // findRequiredViewAsType throws for any other view.
    target.rippleBackground = Utils.findRequiredViewAsType(source, R.id.rippleBackground, "field 'rippleBackground'", RippleBackground.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnAccept, "method 'onAccept'");
    btnAcceptView = view;
    // With the debounce, a double tap on accept calls onAccept once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccept();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancel'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    IncomingVoiceCallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rippleBackground = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.tvPhone = null;

    btnAcceptView.setOnClickListener(null);
    btnAcceptView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
