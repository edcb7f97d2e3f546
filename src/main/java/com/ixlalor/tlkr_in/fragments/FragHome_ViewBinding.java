/*
 * Binds a FragHome fragment to its layout: three RecyclerView fields for favorites, offers and
 * recents, plus a debounced tap on the search icon that calls onSearch. unbind clears these and
 * throws if run twice.
 */
package com.ixlalor.tlkr_in.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlalor.tlkr_in.R;

public final class FragHome_ViewBinding implements Unbinder {
  private FragHome target;

  private View ivSearchView;

  public FragHome_ViewBinding(final FragHome target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is missing under source or the view is
    // not a RecyclerView.
    target.lstFavorites = Utils.findRequiredViewAsType(source, R.id.lstFavorites, "field 'lstFavorites'", RecyclerView.class);
    target.lstOffers = Utils.findRequiredViewAsType(source, R.id.lstOffers, "field 'lstOffers'", RecyclerView.class);
    target.lstRecents = Utils.findRequiredViewAsType(source, R.id.lstRecents, "field 'lstRecents'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ivSearch, "method 'onSearch'");
    ivSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
  }

  @Override
  public void unbind() {
    FragHome target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lstFavorites = null;
    target.lstOffers = null;
    target.lstRecents = null;

    // The search icon is held only in this class, not on the fragment, so this is the sole place
    // its listener is removed.
    ivSearchView.setOnClickListener(null);
    ivSearchView = null;
  }
}
