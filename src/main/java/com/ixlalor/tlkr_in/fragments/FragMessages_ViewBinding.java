/*
 * Binds a FragMessages fragment's content list and search field, and sends debounced taps on btAdd
 * to onAddChat. unbind nulls both fields and removes that listener, once only.
 */
package com.ixlalor.tlkr_in.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlalor.tlkr_in.R;

public final class FragMessages_ViewBinding implements Unbinder {
  private FragMessages target;

  private View btAddView;

  public FragMessages_ViewBinding(final FragMessages target, View source) {
    this.target = target;

    target.lstContent = Utils.findRequiredViewAsType(source, R.id.lstContent, "field 'lstContent'", RecyclerView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
    View view;
    // btAdd is not stored on the fragment, only here, so that unbind can reach its listener.
    view = Utils.findRequiredView(source, R.id.btAdd, "method 'onAddChat'");
    btAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddChat();
      }
    });
  }

  @Override
  public void unbind() {
    FragMessages target = this.target;
    // A repeated unbind finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lstContent = null;
    target.etSearch = null;

    btAddView.setOnClickListener(null);
    btAddView = null;
  }
}
