/*
 * Builds a dial pad from an inflated layout: ten digit keys append to a text value, a delete key
 * drops its last character, and a call key reports the current value. Every key listener routes
 * into onClick, which picks the action by view id. Each edit notifies the listener with
 * VALUE_CHANGED, then enables the call key only when the value is neither empty nor just "+".
 */
package com.ixlalor.tlkr_in.customs

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.models.PhoneDialPadEvent

class PhoneDialPad @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), View.OnClickListener, View.OnLongClickListener {

    /**
     * Receives VALUE_CHANGED after each edit and CALL on a call-key press, both with the full
     * current value; it is null until setListener runs, so earlier key presses change the value
     * silently.
     */
    private var mListener: ((event: PhoneDialPadEvent, value: String) -> Unit)? = null
    private var mValue = ""

    private lateinit var number_1: RelativeLayout
    private lateinit var number_2: RelativeLayout
    private lateinit var number_3: RelativeLayout
    private lateinit var number_4: RelativeLayout
    private lateinit var number_5: RelativeLayout
    private lateinit var number_6: RelativeLayout
    private lateinit var number_7: RelativeLayout
    private lateinit var number_8: RelativeLayout
    private lateinit var number_9: RelativeLayout
    private lateinit var number_0: RelativeLayout

    private lateinit var number_del: ImageView
    private lateinit var btCall: ImageView

    init {
        // Inflating into this with attachToRoot true must come before the findViewById calls
        // below, which look up children of the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.layout_phone_dial_pad, this, true)

        number_1 = findViewById(R.id.number_1)
        number_2 = findViewById(R.id.number_2)
        number_3 = findViewById(R.id.number_3)
        number_4 = findViewById(R.id.number_4)
        number_5 = findViewById(R.id.number_5)
        number_6 = findViewById(R.id.number_6)
        number_7 = findViewById(R.id.number_7)
        number_8 = findViewById(R.id.number_8)
        number_9 = findViewById(R.id.number_9)
        number_0 = findViewById(R.id.number_0)

        number_del = findViewById(R.id.number_del)
        btCall = findViewById(R.id.btCall)

        number_1.setOnClickListener { onClick(number_1) }
        number_2.setOnClickListener { onClick(number_2) }
        number_3.setOnClickListener { onClick(number_3) }
        number_4.setOnClickListener { onClick(number_4) }
        number_5.setOnClickListener { onClick(number_5) }
        number_6.setOnClickListener { onClick(number_6) }
        number_7.setOnClickListener { onClick(number_7) }
        number_8.setOnClickListener { onClick(number_8) }
        number_9.setOnClickListener { onClick(number_9) }
        number_0.setOnClickListener { onClick(number_0) }

        number_del.setOnClickListener { onClick(number_del) }
        btCall.setOnClickListener { onClick(btCall) }

        // Only the 0 key gets a long-click listener; onLongClick returns true for it, so a long
        // press is consumed and does not also append a 0 as a click.
        number_0.setOnLongClickListener { onLongClick(number_0) }
    }

    fun setListener(listener: (event: PhoneDialPadEvent, value: String) -> Unit) {
        this.mListener = listener
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.number_1 -> onNumberInputed("1")
            R.id.number_2 -> onNumberInputed("2")
            R.id.number_3 -> onNumberInputed("3")
            R.id.number_4 -> onNumberInputed("4")
            R.id.number_5 -> onNumberInputed("5")
            R.id.number_6 -> onNumberInputed("6")
            R.id.number_7 -> onNumberInputed("7")
            R.id.number_8 -> onNumberInputed("8")
            R.id.number_9 -> onNumberInputed("9")
            R.id.number_0 -> onNumberInputed("0")

            R.id.number_del -> onDelClicked()
            // Reports the value as it stands without clearing it; after the first edit, clicks
            // arrive only while onValueChanged has left the call key clickable.
            R.id.btCall -> mListener?.invoke(PhoneDialPadEvent.CALL, mValue)
        }
    }

    override fun onLongClick(view: View?): Boolean {
        when (view?.id) {
            R.id.number_0 -> {}
        }
        return true
    }

    private fun onNumberInputed(value: String) {
        // Appends the digit, e.g. "12" plus "3" gives "123".
        mValue = String.format("%s%s", mValue, value)
        onValueChanged()
    }

    private fun onDelClicked() {
        // Delete on an empty value returns without notifying the listener or touching the call
        // key.
        if (mValue.isEmpty()) return
        mValue = mValue.substring(0, mValue.length - 1)
        onValueChanged()
    }

    private fun onValueChanged() {
        mListener?.invoke(PhoneDialPadEvent.VALUE_CHANGED, mValue)

        // Resets the call key to dimmed and unclickable, then re-enables it below, e.g. "5"
        // enables it while "" keeps it off; until the first edit the key keeps the layout's own
        // state.
        btCall.alpha = 0.5F
        btCall.isClickable = false

        if (mValue.isNotEmpty() && mValue != "+") {
            btCall.alpha = 1F
            btCall.isClickable = true
        }
    }
}
