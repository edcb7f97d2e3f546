/*
 * Renders a chat message list in a RecyclerView, picking one of two row layouts for each message
 * by comparing its sender_id with the given user's id. getItemViewType picks the layout,
 * onCreateViewHolder inflates it, and ChatViewHolder.bindData fills in the time, avatar, delivery
 * status and a text, photo or file body. Taps on rows and on the download label go back through
 * the listener as a ChatEvent plus the adapter position, and the caller resolves the message from
 * its own list.
 */
package com.ixlalor.tlkr_in.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.Chat
import com.ixlalor.tlkr_in.apis.ServiceConfigs
import com.ixlalor.tlkr_in.models.ChatEvent
import com.ixlalor.tlkr_in.models.User
import com.ixlalor.tlkr_in.models.getTimeAgo
import com.ixlalor.tlkr_in.models.loadAvatar
import com.ixlalor.tlkr_in.models.parseDate
import com.ixlalor.tlkr_in.utils.FileHelper
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

/**
 * chats may be null. getItemCount treats null as zero rows, so binding and view-type lookups are
 * not requested for a null list.
 */
class ChatsAdapter(private var context: Context, private var user: User, private var chats: ArrayList<Chat>?, private var listener: (ChatEvent, Int) -> Unit) :
    RecyclerView.Adapter<ChatsAdapter.ChatViewHolder>() {

    /**
     * View type codes returned by getItemViewType. CHAT_ME inflates item_chat_me, and any other
     * value inflates item_chat_other.
     */
    private val CHAT_ME = 0
    private val CHAT_OTHER = 1

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        holder.bindData(context, user, chats!![position], position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        return ChatViewHolder(
            if (CHAT_ME == viewType)
                LayoutInflater.from(context).inflate(R.layout.item_chat_me, parent, false)
            else
                LayoutInflater.from(context).inflate(R.layout.item_chat_other, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return if (chats == null)
            0
        else
            chats!!.size
    }

    /**
     * A message whose sender_id equals user.id gets CHAT_OTHER, and every other message gets
     * CHAT_ME. For example, with user.id 5, a message from sender 5 uses item_chat_other and a
     * message from sender 7 uses item_chat_me.
     */
    override fun getItemViewType(position: Int): Int {
        return if (chats!![position].sender_id == user.id)
            CHAT_OTHER
        else
            CHAT_ME
    }

    class ChatViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bindData(context: Context, user: User, chat: Chat, position: Int, listener: (ChatEvent, Int) -> Unit) {

            // The date string is parsed as an ISO 8601 timestamp with milliseconds and a zone
            // offset. If parsing yields null, the label is set to an empty string, so a recycled
            // row never keeps the previous message's time.
            itemView.findViewById<TextView>(R.id.tvTime).text =
                chat.date.parseDate("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")?.time?.getTimeAgo()
                    ?: ""

            val ivAvatar = itemView.findViewById<CircleImageView>(R.id.ivAvatar)

            // Rows from user.id show that user's avatar. All other rows show Global.user's avatar
            // plus a status icon, so ivStatus is only looked up in rows inflated from
            // item_chat_me.
            if (chat.sender_id == user.id)
                ivAvatar.loadAvatar(user)
            else {
                ivAvatar.loadAvatar(Global.user)

                itemView.findViewById<ImageView>(R.id.ivStatus).setImageResource(
                    when (chat.readed) {
                        false -> R.drawable.chat_sent
                        true -> R.drawable.chat_read
                        else -> R.drawable.chat_sending
                    }
                )
            }

            val tvChat = itemView.findViewById<TextView>(R.id.tvChat)
            val ivPhoto = itemView.findViewById<ImageView>(R.id.ivPhoto)
            val ivFile = itemView.findViewById<ImageView>(R.id.ivFile)
            val tvDownload = itemView.findViewById<TextView>(R.id.tvDownload)

            // Type 1 is a photo, 2 is a file, and anything else is plain text. Every branch sets
            // the visibility of all four views because a recycled holder keeps whatever the
            // previous message left visible.
            when (chat.type) {
                1 -> {
                    tvChat.visibility = View.GONE
                    ivPhoto.visibility = View.VISIBLE
                    ivFile.visibility = View.GONE
                    tvDownload.visibility = View.GONE

                    // For photos, text holds a path relative to the media path. A null text loads
                    // the bare media URL, and the placeholder shows until the image arrives.
                    Picasso.get().load(ServiceConfigs.mediaPath + (chat.text ?: "")).placeholder(R.drawable.gallery)
                        .into(ivPhoto)
                }
                2 -> {
                    tvChat.visibility = View.VISIBLE
                    ivPhoto.visibility = View.GONE
                    ivFile.visibility = View.VISIBLE
                    tvDownload.visibility = View.VISIBLE

                    tvChat.text = FileHelper.getChatFileName(chat)
                    // The label also serves as state. It reads Open when FileHelper finds the file
                    // locally, and the click handler below compares against this exact text to
                    // choose OPEN or DOWNLOAD.
                    tvDownload.text =
                        if (FileHelper.fileExists(chat))
                            "Open"
                        else
                            "Download"

                    tvDownload.setOnClickListener {
                        if (tvDownload.text == "Download")
                            listener.invoke(ChatEvent.DOWNLOAD, position)
                        else
                            listener.invoke(ChatEvent.OPEN, position)
                    }
                }
                else -> {
                    tvChat.visibility = View.VISIBLE
                    ivPhoto.visibility = View.GONE
                    ivFile.visibility = View.GONE
                    tvDownload.visibility = View.GONE

                    tvChat.text = chat.text
                }
            }

            // The click reports the position captured when this row was bound.
            itemView.setOnClickListener {
                listener.invoke(ChatEvent.ITEM_CLICKED, position)
            }

        }

    }

}
