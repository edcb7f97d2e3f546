/*
 * Lists call history entries in item_recent rows, showing the other party's name, phone, avatar
 * and the call's date. Each row picks the other party by comparing the signed-in user's id from
 * Global with the entry's caller_id. A tap passes the row position to the listener.
 */
package com.ixlalor.tlkr_in.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.History
import com.ixlalor.tlkr_in.models.loadAvatar
import kotlinx.android.synthetic.main.item_recent.view.*
import java.text.SimpleDateFormat

class RecentsAdapter(context: Context, histories: ArrayList<History>, listener: (Int) -> Unit) :
    RecyclerView.Adapter<RecentsAdapter.RecentViewHolder>() {
    private var context: Context
    private var histories: ArrayList<History>
    var listener: (Int) -> Unit

    init {
        this.context = context
        this.histories = histories
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecentViewHolder, position: Int) {
        holder.bindData(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_recent, parent, false)
        return RecentViewHolder(v)
    }

    override fun getItemCount(): Int {
        return histories.size
    }

    inner class RecentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(position: Int) {
            val history: History = histories[position]
            // If the signed-in user placed the call, the callee is shown; otherwise the caller is.
            // The linked user's fullName comes first, and the stored name is used when that object
            // or field is null. The phone follows the same rule.
            itemView.tvName.setText(
                if (Global.user?.id == history.caller_id) history.callee?.fullName?: history.callee_name else history.caller?.fullName ?: history.caller_name
            )
            itemView.tvPhone.setText(
                if (Global.user?.id == history.caller_id) history.callee?.phone?: history.callee_phone else history.caller?.phone ?: history.caller_phone
            )

            itemView.ivAvatar.loadAvatar(if (Global.user?.id == history.caller_id) history.callee else history.caller)

            // Parses the ISO-8601 timestamp and shows it as abbreviated month, day and year. Any
            // failure is logged and leaves the date empty, so a recycled row never shows a stale
            // date.
            try {
                val date =
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse(history.date)
                val format = SimpleDateFormat("MMM d, yyyy")
                itemView.tvDate.setText(format.format(date))
            } catch (ex: Exception) {
                ex.printStackTrace()
                itemView.tvDate.setText("")
            }

            itemView.setOnClickListener(View.OnClickListener { listener(position) })
        }
    }
}
