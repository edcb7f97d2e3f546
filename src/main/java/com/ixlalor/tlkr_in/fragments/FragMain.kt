/*
 * Hosts three main pages in a ViewPager and keeps a MorphBottomNavigationView in step with it.
 * Tapping a nav item maps its id to a page index and calls setNavItem, which moves the pager and
 * swaps the icons. Swiping the pager maps the page back to a nav id and selects that item.
 * curNavIndex, starting at 0, is the state both paths share, and it lets setNavItem skip repeats.
 * An InternalEvent of TYPE_SHOW_DIAL from the event bus jumps to page 1. The root view is inflated
 * once and reused, so setup runs only on first creation.
 */
package com.ixlalor.tlkr_in.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import butterknife.BindView
import butterknife.ButterKnife

import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.eventbus.InternalEvent
import com.tbuonomo.morphbottomnavigation.MorphBottomNavigationView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// MARK: - FragMain

class FragMain : EventBusFragment() {
    
    @BindView(R.id.viewPager)
    lateinit var viewPager : ViewPager
    @BindView(R.id.bottomNavigationView)
    lateinit var bottomNavigationView : MorphBottomNavigationView
    
    private var rootView: View? = null
    /**
     * Starts at 0 to match the pager's first page; setNavItem compares against it to skip work
     * when the requested index is already current.
     */
    private var curNavIndex = 0
    
    /**
     * Indexed by page position 0 to 2, in the same order as navOffIcons and the ids navHome,
     * navCall and navProfile.
     */
    private val navOnIcons = arrayOf(
        R.drawable.ic_nav_home_on,
        R.drawable.ic_nav_call_on,
        R.drawable.ic_nav_profile_on
    )
    
    private val navOffIcons = arrayOf(
        R.drawable.ic_nav_home_off,
        R.drawable.ic_nav_call_off,
        R.drawable.ic_nav_profile_off
    )
    
    //MARK: - Override
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Read before rootView is assigned; the adapter and listeners are attached only when the
        // view is first inflated, not on each reuse.
        val isNeedInit = rootView == null
        
        rootView = if (rootView == null) {
            inflater.inflate(R.layout.frag_main, container, false)
        } else {
            rootView
        }
        
        ButterKnife.bind(this, rootView!!)
        
        if (isNeedInit) {
            initControls()
        }
        
        return rootView
    }
    
    private fun initControls() {
        initViewPager()
        initBottomNavigation()
    }
    
    //MARK: - Private
    
    private fun initViewPager() {
        // childFragmentManager makes the page fragments children of this fragment rather than of
        // the activity.
        viewPager.adapter = SectionPagerAdapter(childFragmentManager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            
            }
        
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            
            }
        
            override fun onPageSelected(position: Int) {
                // Positions 0 and 1 map to their own ids; any other position, here only 2, selects
                // navProfile.
                bottomNavigationView.selectedItemId = when(position) {
                    0 -> R.id.navHome
                    1 -> R.id.navCall
                    else -> R.id.navProfile
                }
            }
        
        })
    }
    
    private fun initBottomNavigation() {
        bottomNavigationView.setOnNavigationItemSelectedListener {
            // Ids other than navHome and navCall fall to index 2, the last page.
            val index = when (it.itemId) {
                R.id.navHome -> 0
                R.id.navCall -> 1
                else -> 2
            }
    
            setNavItem(index)
        
            true
        }
    }
    
    private fun setNavItem(position: Int) {
        
        // Returning early when the index is unchanged, e.g. when the selected item is tapped
        // again, avoids moving the pager and resetting every icon a second time.
        if (curNavIndex == position) {
            return
        }
        
        curNavIndex = position
        
        // Passing true animates the scroll to the chosen page.
        viewPager.setCurrentItem(position, true)
        
        // All icons off
        bottomNavigationView.menu.findItem(R.id.navHome).setIcon(navOffIcons[0])
        bottomNavigationView.menu.findItem(R.id.navCall).setIcon(navOffIcons[1])
        bottomNavigationView.menu.findItem(R.id.navProfile).setIcon(navOffIcons[2])
        
        // Icon on only selected one
        when(position) {
            // Only 0, 1 and 2 are matched, so any other position leaves every icon in its off
            // state.
            0 -> bottomNavigationView.menu.findItem(R.id.navHome).setIcon(navOnIcons[0])
            1 -> bottomNavigationView.menu.findItem(R.id.navCall).setIcon(navOnIcons[1])
            2 -> bottomNavigationView.menu.findItem(R.id.navProfile).setIcon(navOnIcons[2])
        }
    }
    
    // MARK: - EventBus
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInternalEvent(event: InternalEvent) {
        // Exceptions thrown while handling the event are printed and not rethrown, so the
        // subscriber returns normally to the bus.
        try {
            when(event.type) {
                InternalEvent.TYPE_SHOW_DIAL -> {
                    // Page 1 is the one SectionPagerAdapter builds as FragCall; only the pager is
                    // moved here, and the nav follows through onPageSelected.
                    viewPager.setCurrentItem(1)
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }
    
    // MARK: - SectionPagerAdapter
    
    private class SectionPagerAdapter : FragmentPagerAdapter {
    
        /**
         * FragmentPagerAdapter keeps the page fragments it creates in the given manager, so
         * getItem is called for a position only when no fragment exists for it yet.
         */
        constructor(fragmentManager: FragmentManager) : super(fragmentManager)
    
        override fun getItem(position: Int): Fragment {
            // Position 1 gives FragCall, 2 gives FragContacts, and 0 or any other value gives
            // FragHome.
            return when(position) {
                1 -> FragCall()
                2 -> FragContacts()
                else -> FragHome()
            }
        }
    
        override fun getCount(): Int {
            // Must agree with the three entries in navOnIcons and navOffIcons and the three nav
            // ids, or indexes would run past those arrays.
            return 3
        }
    }
}
