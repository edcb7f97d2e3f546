/*
 * The hosting call screen passes the active call in through setCall. While no call is set, keys
 * still appear in tvInput but no tone is sent, and btCancel only closes the activity. Back asks
 * whichever call activity hosts the pad to hide it, and btCancel hangs up the call and finishes
 * the host.
 */
package com.ixlalor.tlkr_in.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnLongClick
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.activities.VideoCallActivity
import com.ixlalor.tlkr_in.activities.VoiceCallActivity
import com.sinch.android.rtc.calling.Call

/**
 * In-call keypad of the voice and video call screens: keys are shown in tvInput and sent to the
 * call as DTMF tones.
 */
class FragCallPad : BaseFragment() {

    @BindView(R.id.tvInput)
    lateinit var tvInput: TextView

    private var rootView: View? = null
    private var call: Call? = null

    /**
     * Ordered by digit, so the index of a key's id is the digit it sends: number_7 sits at index 7
     * and sends "7".
     */
    private val numberIds = intArrayOf(R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3,
            R.id.number_4, R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_call_pad, container, false)
        ButterKnife.bind(this, rootView!!)
        return rootView
    }

    fun setCall(call: Call?) {
        this.call = call
    }

    @OnClick(R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
            R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9,
            R.id.number_del, R.id.number_asterisk, R.id.number_sharp)
    fun onNumberClick(view: View) {
        val key = when (view.id) {
            R.id.number_del -> {
                // Delete changes only the displayed text and returns before any tone is sent.
                tvInput.text = tvInput.text.dropLast(1)
                return
            }
            R.id.number_asterisk -> "*"
            R.id.number_sharp -> "#"
            else -> numberIds.indexOf(view.id).toString()
        }
        tvInput.append(key)
        call?.sendDTMF(key)
    }

    @OnLongClick(R.id.number_0)
    fun onNumberLongClick(): Boolean {
        // A long press on 0 adds "+" to the display only, with no tone; returning true means the
        // ordinary click for that press does not fire.
        tvInput.append("+")
        return true
    }

    @OnClick(R.id.ivBack)
    fun onBack() {
        (activity as? VoiceCallActivity)?.showCallPad(false)
        (activity as? VideoCallActivity)?.showCallPad(false)
    }

    @OnClick(R.id.btCancel)
    fun onCancel() {
        call?.hangup()
        activity?.finish()
    }
}
