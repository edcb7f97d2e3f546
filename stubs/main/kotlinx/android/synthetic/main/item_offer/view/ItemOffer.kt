// Stand-in for the view accessors kotlin-android-extensions generates for layout item_offer.xml
// (kotlinx.android.synthetic.main.item_offer.view): each finds its view by id under the receiver.
package kotlinx.android.synthetic.main.item_offer.view

import android.view.View
import android.widget.TextView
import com.ixlalor.tlkr_in.R

/**
 * Throws on a missing id, where the generated accessor gives null.
 */
val View.tvTitle: TextView get() = findViewById<TextView>(R.id.tvTitle)!!
