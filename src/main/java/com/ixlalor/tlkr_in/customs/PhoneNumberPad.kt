/*
 * Collects a digit string from an inflated keypad: ten digit keys append to the value and a delete
 * key drops its last character, and each change passes the whole new value to the registered
 * callback. All key listeners call onClick, which maps the view id to the action. There is no call
 * key or event type here, and the 0 key is a TextView.
 */
package com.ixlalor.tlkr_in.customs

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixlalor.tlkr_in.R

class PhoneNumberPad @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), View.OnClickListener {

    /**
     * Null until setListener runs; edits made before then still change the value but are not
     * reported.
     */
    private var mListener: ((value: String) -> Unit)? = null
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
    private lateinit var number_0: TextView

    private lateinit var number_del: ImageView

    init {
        // Must run before the lookups below, since the keys are children of this inflated layout.
        LayoutInflater.from(context).inflate(R.layout.layout_phone_number_pad, this, true)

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

        number_1.setOnClickListener { onClick(number_1) }
        number_2.setOnClickListener { onClick(number_2) }
        number_3.setOnClickListener { onClick(number_3) }
        number_4.setOnClickListener { onClick(number_4) }
        number_5.setOnClickListener { onClick(number_5) }
        number_6.setOnClickListener { onClick(number_6) }
        number_7.setOnClickListener { onClick(number_7) }
        number_8.setOnClickListener { onClick(number_8) }
        number_9.setOnClickListener { onClick(number_9) }
        // The 0 key is a TextView rather than a RelativeLayout, but the same id-based dispatch in
        // onClick handles it.
        number_0.setOnClickListener { onClick(number_0) }

        number_del.setOnClickListener { onClick(number_del) }
    }

    fun setListener(listener: (value: String) -> Unit) {
        this.mListener = listener
    }

    override fun onClick(view: View?) {
        // A view whose id matches none of these branches is ignored.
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
        }
    }

    private fun onNumberInputed(value: String) {
        // Concatenates the digit onto the value, e.g. "40" and "7" give "407", then notifies.
        mValue = String.format("%s%s", mValue, value)
        onValueChanged()
    }

    private fun onDelClicked() {
        // Delete on an empty value is a no-op, so the callback never gets a repeated empty string
        // from it; "7" becomes "" and is reported once.
        if (mValue.isEmpty()) return
        mValue = mValue.substring(0, mValue.length - 1)
        onValueChanged()
    }

    private fun onValueChanged() {
        // The callback runs on each edit with the full string, not the single key pressed.
        mListener?.invoke(mValue)
    }
}
