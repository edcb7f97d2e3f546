// Stand-in for the view accessors kotlin-android-extensions generates for layout item_message.xml
// (kotlinx.android.synthetic.main.item_message.view): each finds its view by id under the receiver.
package kotlinx.android.synthetic.main.item_message.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixlalor.tlkr_in.R

/**
 * Throws on a missing id, where the generated accessor gives null.
 */
val View.tvName: TextView get() = findViewById<TextView>(R.id.tvName)!!
val View.ivAvatar: ImageView get() = findViewById<ImageView>(R.id.ivAvatar)!!
val View.tvDate: TextView get() = findViewById<TextView>(R.id.tvDate)!!
val View.ivStatus: ImageView get() = findViewById<ImageView>(R.id.ivStatus)!!
val View.tvMessage: TextView get() = findViewById<TextView>(R.id.tvMessage)!!
