/*
 * The constructor fills nine VoiceCallActivity fields and attaches debounced listeners for
 * speaker, mute, hang-up and keypad. Each listener calls the matching activity method. Unlike the
 * video screen, the speaker and mute icons are themselves the click targets. Each is found once,
 * cast into its field and also kept as a view for unbind. unbind nulls the fields, removes the
 * four listeners and throws on a repeated call.
 */
package com.ixlalor.tlkr_in.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlalor.tlkr_in.R;
import com.skyfishjy.library.RippleBackground;

/**
 * Binds the voice call screen to VoiceCallActivity; mute and speaker are both fields and click
 * targets.
 */
public final class VoiceCallActivity_ViewBinding implements Unbinder {
  private VoiceCallActivity target;

  /**
   * The four views that hold listeners; ivSpeakerView and ivMuteView refer to the same objects as
   * the activity's ivSpeaker and ivMute.
   */
  private View ivSpeakerView;

  private View ivMuteView;

  private View btnCancelView;

  private View ivKeypadView;

  public VoiceCallActivity_ViewBinding(VoiceCallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VoiceCallActivity_ViewBinding(final VoiceCallActivity target, View source) {
    this.target = target;

    View view;
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tvState, "field 'tvState'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.lytControls = Utils.findRequiredViewAsType(source, R.id.lytControls, "field 'lytControls'", LinearLayout.class);
    target.lytCallPad = Utils.findRequiredView(source, R.id.lytCallPad, "field 'lytCallPad'");
    // Found as a View first so the same object can be cast for the field and kept for the
    // listener; castView throws if it is not an ImageView.
    view = Utils.findRequiredView(source, R.id.ivSpeaker, "field 'ivSpeaker' and method 'onSpeaker'");
    target.ivSpeaker = Utils.castView(view, R.id.ivSpeaker, "field 'ivSpeaker'", ImageView.class);
    ivSpeakerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpeaker();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivMute, "field 'ivMute' and method 'onMute'");
    target.ivMute = Utils.castView(view, R.id.ivMute, "field 'ivMute'", ImageView.class);
    ivMuteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMute();
      }
    });
    // Uses the same ripple widget class as the incoming screen; the cast check rejects a plain
    // view at this id.
    target.rippleBackground = Utils.findRequiredViewAsType(source, R.id.rippleBackground, "field 'rippleBackground'", RippleBackground.class);
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancel'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivKeypad, "method 'onCallPad'");
    ivKeypadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallPad();
      }
    });
  }

  @Override
  public void unbind() {
    VoiceCallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvState = null;
    target.tvName = null;
    target.tvPhone = null;
    target.ivAvatar = null;
    target.lytControls = null;
    target.lytCallPad = null;
    // These two are nulled here on the activity, and their listeners are removed below through
    // ivSpeakerView and ivMuteView, which point at the same views.
    target.ivSpeaker = null;
    target.ivMute = null;
    target.rippleBackground = null;

    ivSpeakerView.setOnClickListener(null);
    ivSpeakerView = null;
    ivMuteView.setOnClickListener(null);
    ivMuteView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    ivKeypadView.setOnClickListener(null);
    ivKeypadView = null;
  }
}
