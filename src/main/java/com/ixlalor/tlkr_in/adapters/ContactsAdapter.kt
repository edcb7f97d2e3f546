/*
 * Shows a contact list in which each User is either a section title or a contact, depending on its
 * title flag. getItemViewType maps the flag to a view type, onCreateViewHolder picks the matching
 * layout and holder, and onBindViewHolder dispatches by holder class. Both holders are inner
 * classes that read the adapter's contacts list directly. Contact rows report favorite and row
 * taps as a ContactEvent carrying the User itself rather than its position.
 */
package com.ixlalor.tlkr_in.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.models.ContactEvent
import com.ixlalor.tlkr_in.models.User
import com.ixlalor.tlkr_in.models.loadAvatar

import kotlinx.android.synthetic.main.item_contact.view.*
import kotlinx.android.synthetic.main.item_contact_title.view.*

class ContactsAdapter(private var context: Context, private var contacts: ArrayList<User>, private var listener: (ContactEvent, User) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TYPE_TITLE = 0
    private val TYPE_CONTACT = 1

    // A holder of neither class would be left unbound, but onCreateViewHolder only creates these
    // two.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ContactTitleViewHolder)
            holder.bindData(position)
        else if (holder is ContactViewHolder)
            holder.bindData(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (TYPE_TITLE == viewType)
            ContactTitleViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_contact_title, parent, false)
            )
        else
            ContactViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false)
            )
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (contacts[position].title)
            TYPE_TITLE
        else
            TYPE_CONTACT
    }

    inner class ContactViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bindData(position: Int) {
            val user = contacts[position]
            itemView.tvName.text = user.fullName
            itemView.ivAvatar.loadAvatar(user)
            // The icon reflects the favorite flag at bind time. A FAVORITE tap does not change it
            // here, so the icon changes only when the row is bound again.
            itemView.ivFavorite.setImageResource(if (user.favorite) R.drawable.ic_favorite else R.drawable.ic_unfavorite)

            itemView.ivFavorite.setOnClickListener {
                listener.invoke(ContactEvent.FAVORITE, user)
            }

            itemView.setOnClickListener {
                listener.invoke(ContactEvent.ITEM_CLICKED, user)
            }
        }

    }

    inner class ContactTitleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bindData(position: Int) {
            // Title rows use first_name as the header text.
            itemView.tvTitle.text = contacts[position].first_name
        }

    }

}
