/*
 * Connects a FragChat fragment to its layout. It stores the message list, the message input and
 * the name label on the fragment, and wires five views to the back, voice call, video call,
 * attachment and send handlers. Each of those five views is kept privately so unbind can detach
 * its listener. unbind nulls the fragment's fields and can run only once.
 */
package com.ixlalor.tlkr_in.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlalor.tlkr_in.R;

public final class FragChat_ViewBinding implements Unbinder {
  private FragChat target;

  private View ivBackView;

  private View btCallView;

  private View btVideoView;

  private View ivAttachView;

  private View tvSendView;

  /**
   * Lookups run in order. The first absent id throws, leaving later fields unset and later
   * listeners unattached.
   */
  public FragChat_ViewBinding(final FragChat target, View source) {
    this.target = target;

    target.lstContent = Utils.findRequiredViewAsType(source, R.id.lstContent, "field 'lstContent'", RecyclerView.class);
    target.etMessage = Utils.findRequiredViewAsType(source, R.id.etMessage, "field 'etMessage'", EditText.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBack'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btCall, "method 'onVoiceCall'");
    btCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVoiceCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.btVideo, "method 'onVideoCall'");
    btVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivAttach, "method 'onAttachment'");
    ivAttachView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachment();
      }
    });
    // tvSend is bound only as a click target. No field on the fragment holds it, so it is
    // reachable here alone.
    view = Utils.findRequiredView(source, R.id.tvSend, "method 'onSend'");
    tvSendView = view;
    // The debouncing flag is shared by all such listeners. A send tap arriving in the same
    // main-thread turn as a call or video tap is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSend();
      }
    });
  }

  @Override
  public void unbind() {
    FragChat target = this.target;
    // This guard makes a repeated unbind fail loudly with IllegalStateException instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lstContent = null;
    target.etMessage = null;
    target.tvName = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btCallView.setOnClickListener(null);
    btCallView = null;
    btVideoView.setOnClickListener(null);
    btVideoView = null;
    ivAttachView.setOnClickListener(null);
    ivAttachView = null;
    tvSendView.setOnClickListener(null);
    tvSendView = null;
  }
}
