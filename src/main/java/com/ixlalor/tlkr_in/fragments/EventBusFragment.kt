/*
 * Registration follows onStart and onStop, so events posted while the fragment is stopped are not
 * delivered to it.
 */
package com.ixlalor.tlkr_in.fragments

import org.greenrobot.eventbus.EventBus

/**
 * Receives EventBus events while started.
 */
open class EventBusFragment : BaseFragment() {
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }
}
