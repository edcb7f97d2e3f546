/*
 * Binds a FragContacts fragment to its layout, storing the back image, the content list and the
 * search field on the fragment and forwarding back taps to onBack. unbind clears all three fields
 * and the listener, and may be called only once.
 */
package com.ixlalor.tlkr_in.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlalor.tlkr_in.R;

public final class FragContacts_ViewBinding implements Unbinder {
  private FragContacts target;

  private View ivBackView;

  public FragContacts_ViewBinding(final FragContacts target, View source) {
    this.target = target;

    View view;
    // ivBack is looked up once and used both as the typed ImageView field, via castView, and as
    // the click target.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onBack'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    target.lstContent = Utils.findRequiredViewAsType(source, R.id.lstContent, "field 'lstContent'", RecyclerView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
  }

  @Override
  public void unbind() {
    FragContacts target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.lstContent = null;
    target.etSearch = null;

    // Clearing the listener drops the reference to target that the anonymous listener holds.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
