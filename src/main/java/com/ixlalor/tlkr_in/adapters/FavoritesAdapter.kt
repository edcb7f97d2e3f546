/*
 * Shows favorite users as rows with a name and avatar, using one layout for every item. Each row
 * reports a tap by passing only its adapter position to the listener, and the caller looks the
 * user up in the same list it passed in.
 */
package com.ixlalor.tlkr_in.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.models.User
import com.ixlalor.tlkr_in.models.loadAvatar

import kotlinx.android.synthetic.main.item_favorite.view.*

class FavoritesAdapter(private var context: Context, private var users: ArrayList<User>, private var listener: (Int) -> Unit) :
    RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder>() {

    override fun onBindViewHolder(holder: FavoriteViewHolder, position: Int) {
        holder.bindData(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
        return FavoriteViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_favorite, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return users.size
    }

    inner class FavoriteViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bindData(position: Int) {
            val user = users[position]
            itemView.tvName.text = user.fullName
            itemView.ivAvatar.loadAvatar(user)

            // The position is the one captured when the row was bound.
            itemView.setOnClickListener {
                listener.invoke(position)
            }
        }

    }

}
