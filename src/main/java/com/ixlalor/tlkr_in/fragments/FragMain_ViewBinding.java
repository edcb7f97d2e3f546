/*
 * Binds a FragMain fragment's ViewPager and MorphBottomNavigationView from its layout and clears
 * them in unbind. No listeners are attached, so no views are kept here.
 */
package com.ixlalor.tlkr_in.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlalor.tlkr_in.R;
import com.tbuonomo.morphbottomnavigation.MorphBottomNavigationView;

public final class FragMain_ViewBinding implements Unbinder {
  private FragMain target;

  /**
   * target need not be final here, because no anonymous listener captures it.
   */
  public FragMain_ViewBinding(FragMain target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottomNavigationView, "field 'bottomNavigationView'", MorphBottomNavigationView.class);
  }

  @Override
  public void unbind() {
    FragMain target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.bottomNavigationView = null;
  }
}
