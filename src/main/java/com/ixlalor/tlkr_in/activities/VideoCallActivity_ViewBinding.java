/*
 * The constructor fills twelve VideoCallActivity fields from the source view. It gives five
 * controls debounced listeners that call the activity's cancel, mute, speaker, keypad and video
 * handlers. The click targets are separate from the icon fields: taps land on the lytMute,
 * lytSpeaker and lytVideo layouts, while ivMute, ivSpeaker and ivVideo are only held as fields for
 * display. unbind nulls the fields, detaches the listeners and throws on a second call.
 * Construction throws if any id is missing from the layout.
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
 * Binds the video call screen to VideoCallActivity and wires hang-up, mute, speaker and video
 * toggles.
 */
public final class VideoCallActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, and that null is how a repeated unbind is rejected.
   */
  private VideoCallActivity target;

  /**
   * These five views are click-only and kept so unbind can remove their listeners; none of them is
   * an activity field.
   */
  private View ivCancelView;

  private View lytMuteView;

  private View lytSpeakerView;

  private View lytVideoView;

  private View ivKeypadView;

  public VideoCallActivity_ViewBinding(VideoCallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoCallActivity_ViewBinding(final VideoCallActivity target, View source) {
    this.target = target;

    View view;
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tvState, "field 'tvState'", TextView.class);
    target.ivVideo = Utils.findRequiredViewAsType(source, R.id.ivVideo, "field 'ivVideo'", ImageView.class);
    target.ivMute = Utils.findRequiredViewAsType(source, R.id.ivMute, "field 'ivMute'", ImageView.class);
    target.ivSpeaker = Utils.findRequiredViewAsType(source, R.id.ivSpeaker, "field 'ivSpeaker'", ImageView.class);
    target.lytControls = Utils.findRequiredViewAsType(source, R.id.lytControls, "field 'lytControls'", LinearLayout.class);
    // remoteVideo is typed as LinearLayout, so the layout must use that class or a subclass at
    // this id; any other container fails the cast check.
    target.remoteVideo = Utils.findRequiredViewAsType(source, R.id.remoteVideo, "field 'remoteVideo'", LinearLayout.class);
    target.ivUserAvatar = Utils.findRequiredViewAsType(source, R.id.ivUserAvatar, "field 'ivUserAvatar'", ImageView.class);
    // lytCallPad is untyped, so any view class is accepted here; it gets no listener.
    target.lytCallPad = Utils.findRequiredView(source, R.id.lytCallPad, "field 'lytCallPad'");
    target.rippleBackground = Utils.findRequiredViewAsType(source, R.id.rippleBackground, "field 'rippleBackground'", RippleBackground.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    // On this screen hang-up is on ivCancel, while the voice screen uses btnCancel; both call an
    // onCancel handler.
    view = Utils.findRequiredView(source, R.id.ivCancel, "method 'onCancel'");
    ivCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.lytMute, "method 'onMute'");
    lytMuteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMute();
      }
    });
    view = Utils.findRequiredView(source, R.id.lytSpeaker, "method 'onSpeaker'");
    lytSpeakerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpeaker();
      }
    });
    // Keypad taps go to onCallPad, which the activity uses to show the pad held in lytCallPad.
    view = Utils.findRequiredView(source, R.id.ivKeypad, "method 'onCallPad'");
    ivKeypadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallPad();
      }
    });
    // The video toggle forwards to onVideo; ivVideo, the icon, is bound above only as a field.
    view = Utils.findRequiredView(source, R.id.lytVideo, "method 'onVideo'");
    lytVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideo();
      }
    });
  }

  @Override
  public void unbind() {
    VideoCallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvState = null;
    target.ivVideo = null;
    target.ivMute = null;
    target.ivSpeaker = null;
    target.lytControls = null;
    target.remoteVideo = null;
    target.ivUserAvatar = null;
    target.lytCallPad = null;
    target.rippleBackground = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.tvPhone = null;

    // Detaching the five listeners releases the captured activity from these views.
    ivCancelView.setOnClickListener(null);
    ivCancelView = null;
    lytMuteView.setOnClickListener(null);
    lytMuteView = null;
    lytSpeakerView.setOnClickListener(null);
    lytSpeakerView = null;
    ivKeypadView.setOnClickListener(null);
    ivKeypadView = null;
    lytVideoView.setOnClickListener(null);
    lytVideoView = null;
  }
}
