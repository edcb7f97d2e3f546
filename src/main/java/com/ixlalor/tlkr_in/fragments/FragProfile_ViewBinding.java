/*
 * Connects a FragProfile fragment to its layout. The avatar image, name, phone and a
 * CountryCodePicker are stored on the fragment. Taps on the avatar, logout and back views call
 * onSelectAvatar, onLogout and onBack. unbind nulls the four fields, removes the three listeners,
 * and throws if called again.
 */
package com.ixlalor.tlkr_in.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;
import com.ixlalor.tlkr_in.R;

public final class FragProfile_ViewBinding implements Unbinder {
  private FragProfile target;

  private View ivAvatarView;

  private View btLogoutView;

  private View ivBackView;

  public FragProfile_ViewBinding(final FragProfile target, View source) {
    this.target = target;

    View view;
    // The avatar view is fetched once and serves both as the ImageView field, via castView, and as
    // the click target for onSelectAvatar.
    view = Utils.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'onSelectAvatar'");
    target.ivAvatar = Utils.castView(view, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    ivAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAvatar();
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    target.ccPicker = Utils.findRequiredViewAsType(source, R.id.ccPicker, "field 'ccPicker'", CountryCodePicker.class);
    // btLogout and ivBack have no fields on the fragment. They are kept only in this class so
    // unbind can clear their listeners.
    view = Utils.findRequiredView(source, R.id.btLogout, "method 'onLogout'");
    btLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogout();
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
    FragProfile target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvName = null;
    target.tvPhone = null;
    target.ccPicker = null;

    // Removing these listeners drops the last references from the views to the fragment that the
    // anonymous listeners captured.
    ivAvatarView.setOnClickListener(null);
    ivAvatarView = null;
    btLogoutView.setOnClickListener(null);
    btLogoutView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
