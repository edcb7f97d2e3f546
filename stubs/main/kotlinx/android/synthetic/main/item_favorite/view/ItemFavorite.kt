// Stand-in for the view accessors kotlin-android-extensions generates for layout item_favorite.xml
// (kotlinx.android.synthetic.main.item_favorite.view): each finds its view by id under the receiver.
package kotlinx.android.synthetic.main.item_favorite.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixlalor.tlkr_in.R

/**
 * Throws on a missing id, where the generated accessor gives null.
 */
val View.tvName: TextView get() = findViewById<TextView>(R.id.tvName)!!
val View.ivAvatar: ImageView get() = findViewById<ImageView>(R.id.ivAvatar)!!
