package com.ixlalor.tlkr_in.customs

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.graphics.Typeface

import com.ixlalor.tlkr_in.R

/**
 * EditText whose typeface is chosen by the fontNo attribute; built from code only, it keeps fontNo
 * -1 and the inherited font.
 */
class CFEditText : EditText {

    private var fontNo = -1

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.CFEditText, 0, 0
        )
        try {
            // Fetch the custom value. The second param is the default value.
            fontNo = a.getInteger(R.styleable.CFEditText_fontNo, 1)
        } finally {
            a.recycle() // Make sure you call this, in order to free up the TypedArray so it can be re-used
        }
        // With the attribute absent fontNo is 1, so XML-inflated fields get SFUIText-Regular.
        setCFFont(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        // defStyle goes to super only; this lookup passes 0, so fontNo comes from the XML attrs or
        // their style.
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.CFEditText, 0, 0
        )
        try {
            // Fetch the custom value. The second param is the default value.
            fontNo = a.getInteger(R.styleable.CFEditText_fontNo, 1)
        } finally {
            a.recycle() // Make sure you call this, in order to free up the TypedArray so it can be re-used
        }
        setCFFont(context)
    }

    private fun setCFFont(context: Context) {
        var fontPath: String? = null
        // Any other number leaves the typeface unchanged; createFromAsset throws if the asset file
        // is missing.
        when (fontNo) {
            1   -> fontPath = "fonts/SFUIText-Regular.ttf"
            10  -> fontPath = "fonts/HelveticaNeue.ttf"
            20  -> fontPath = "fonts/OpenSans-Regular.ttf"
            21  -> fontPath = "fonts/OpenSans-Bold.ttf"
            30  -> fontPath = "fonts/SF-Pro-Text-Regular.ttf"
            31  -> fontPath = "fonts/SF-Pro-Text-Bold.ttf"
        }
        if (fontPath != null) {
            typeface = Typeface.createFromAsset(context.assets, fontPath)
        }
    }

}
