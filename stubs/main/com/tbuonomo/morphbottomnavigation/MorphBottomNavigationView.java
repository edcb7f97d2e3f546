// Stand-in for com.tbuonomo:morph-bottom-navigation's MorphBottomNavigationView: material's
// BottomNavigationView (without the morphing shape), inflatable from XML.
package com.tbuonomo.morphbottomnavigation;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Gives attrs only to BottomNavigationView, so morph-specific XML attributes do nothing here.
 */
public class MorphBottomNavigationView extends BottomNavigationView {
    public MorphBottomNavigationView(Context context) {
        super(context);
    }

    public MorphBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MorphBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
