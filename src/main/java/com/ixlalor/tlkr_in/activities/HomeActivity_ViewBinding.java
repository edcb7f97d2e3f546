/*
 * The two-argument constructor finds each required view by id under the source view and stores it
 * in the matching HomeActivity field. Clickable views also get a debouncing listener that calls
 * the activity's handler. Views that are only click targets are kept in this class, because unbind
 * has to clear their listeners. Lookups run in order, and the first id that is missing or has the
 * wrong class throws, so HomeActivity's layout must hold all of them. unbind undoes the work once;
 * a second call throws.
 */
package com.ixlalor.tlkr_in.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;
import com.ixlalor.tlkr_in.R;

/**
 * Binds the home screen's action bar and contact-call sheet to HomeActivity and routes their
 * clicks to it.
 */
public final class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses its null state to detect a repeated call.
   */
  private HomeActivity target;

  private View lytContactCallDimView;

  private View lytNumberCallView;

  private View lytCallVoiceView;

  private View lytCallVideoView;

  private View ivTopAvatarView;

  private View btnMessagesView;

  /**
   * ButterKnife.bind(activity) binds against the window's decor view.
   */
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    // Reused for each view that feeds a field and takes a listener, or that only takes a listener.
    View view;
    // Plain View fields accept any widget class; the typed lookups below also check the class and
    // throw if the layout holds a different widget.
    target.lytCall = Utils.findRequiredView(source, R.id.lytCall, "field 'lytCall'");
    target.lytActioinBar = Utils.findRequiredView(source, R.id.lytActioinBar, "field 'lytActioinBar'");
    target.lytContactCall = Utils.findRequiredView(source, R.id.lytContactCall, "field 'lytContactCall'");
    target.lytContactCallRoot = Utils.findRequiredView(source, R.id.lytContactCallRoot, "field 'lytContactCallRoot'");
    target.lytContactCallTop = Utils.findRequiredView(source, R.id.lytContactCallTop, "field 'lytContactCallTop'");
    // ivTopAvatar is both a field and a click target, so it is found once as a plain View, cast
    // for the field, and kept for its listener.
    view = Utils.findRequiredView(source, R.id.ivTopAvatar, "field 'ivTopAvatar' and method 'onTapAvatar'");
    target.ivTopAvatar = Utils.castView(view, R.id.ivTopAvatar, "field 'ivTopAvatar'", ImageView.class);
    ivTopAvatarView = view;
    // DebouncingOnClickListener ignores further clicks until its reset, posted to the main thread,
    // has run, so a rapid double tap reaches onTapAvatar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapAvatar();
      }
    });
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    target.tvCountry = Utils.findRequiredViewAsType(source, R.id.tvCountry, "field 'tvCountry'", TextView.class);
    // The view at this id must be the com.hbb20 country-code picker; any other class fails the
    // cast check.
    target.ccPicker = Utils.findRequiredViewAsType(source, R.id.ccPicker, "field 'ccPicker'", CountryCodePicker.class);
    // The dim layer is not an activity field; tapping it only calls hideContactCall.
    view = Utils.findRequiredView(source, R.id.lytContactCallDim, "method 'hideContactCall'");
    lytContactCallDimView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideContactCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.lytNumberCall, "method 'onPhoneCall'");
    lytNumberCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhoneCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.lytCallVoice, "method 'onCall'");
    lytCallVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.lytCallVideo, "method 'onVideoCall'");
    lytCallVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoCall();
      }
    });
    // The action bar's inbox button.
    view = Utils.findRequiredView(source, R.id.btnMessages, "method 'onTapMessages'");
    btnMessagesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapMessages();
      }
    });
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // Without this guard, a second unbind would reach the already-null view fields below and throw
    // a NullPointerException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binding no longer holds the activity.
    this.target = null;

    target.lytCall = null;
    target.lytActioinBar = null;
    target.lytContactCall = null;
    target.lytContactCallRoot = null;
    target.lytContactCallTop = null;
    target.ivTopAvatar = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.tvPhone = null;
    target.tvCountry = null;
    target.ccPicker = null;

    // The anonymous listeners capture target, so removing them stops these views from keeping the
    // activity reachable.
    lytContactCallDimView.setOnClickListener(null);
    lytContactCallDimView = null;
    lytNumberCallView.setOnClickListener(null);
    lytNumberCallView = null;
    lytCallVoiceView.setOnClickListener(null);
    lytCallVoiceView = null;
    lytCallVideoView.setOnClickListener(null);
    lytCallVideoView = null;
    ivTopAvatarView.setOnClickListener(null);
    ivTopAvatarView = null;
    btnMessagesView.setOnClickListener(null);
    btnMessagesView = null;
  }
}
