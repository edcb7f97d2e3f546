/*
 * Binds a nullable list of ChatRoom entries into item_message rows, showing name, avatar, relative
 * time, read status and a message preview. On each bind the adapter hands its context, the room at
 * that position and the click callback to MessageViewHolder.bindData. A tap reports the row's
 * position back through the callback.
 */
package com.ixlalor.tlkr_in.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.models.ChatRoom
import com.ixlalor.tlkr_in.models.getTimeAgo
import com.ixlalor.tlkr_in.models.loadAvatar
import com.ixlalor.tlkr_in.models.parseDate
import kotlinx.android.synthetic.main.item_message.view.*

class MessagesAdapter(context: Context, rooms: ArrayList<ChatRoom>?, listener: (Int) -> Unit) :
    RecyclerView.Adapter<MessagesAdapter.MessageViewHolder>() {
    private var context: Context
    // When null, getItemCount reports zero rows, so the !! in onBindViewHolder is not reached.
    private var rooms: ArrayList<ChatRoom>?
    private var listener: (Int) -> Unit

    init {
        this.context = context
        this.rooms = rooms
        this.listener = listener
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.bindData(context, rooms!![position], position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false)
        return MessageViewHolder(v)
    }

    override fun getItemCount(): Int {
        return rooms?.size ?: 0
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(context: Context, room: ChatRoom, position: Int, listener: (Int) -> Unit) {
            itemView.tvName.text = room.fullName
            itemView.ivAvatar.loadAvatar(room.avatar)

            // Expects an ISO-8601 timestamp with milliseconds and a zone offset. A null result
            // leaves the date blank.
            val date = room.date.parseDate("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
            itemView.tvDate.text = date?.let{it.time.getTimeAgo()} ?: ""

            // A null read state hides the icon with INVISIBLE, which keeps its layout space. True
            // shows the read mark and false the sent mark.
            if (room.readed != null) {
                itemView.ivStatus.visibility = View.VISIBLE
                itemView.ivStatus.setImageResource(when(room.readed) {
                    true -> R.drawable.chat_read
                    false -> R.drawable.chat_sent
                    else -> R.drawable.chat_sending
                })
            } else {
                itemView.ivStatus.visibility = View.INVISIBLE
            }

            // Types 1 and 2 show a grey label instead of content. Any other type shows the text in
            // black, or an empty string when it is null. Every branch sets the colour, so a
            // recycled row does not keep the old one.
            when (room.type) {
                1 -> {
                    itemView.tvMessage.setTextColor(Color.GRAY)
                    itemView.tvMessage.text = "Image"
                }
                2 -> {
                    itemView.tvMessage.setTextColor(Color.GRAY)
                    itemView.tvMessage.text = "File"
                }
                else -> {
                    itemView.tvMessage.setTextColor(Color.BLACK)
                    itemView.tvMessage.text = room.text ?: ""
                }
            }

            itemView.setOnClickListener { listener(position) }
        }
    }
}
