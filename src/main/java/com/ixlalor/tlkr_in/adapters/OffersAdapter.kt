/*
 * Shows four offer cards in item_offer rows and alternates two styles by position. The inner
 * OfferViewHolder reads the adapter's context and listener directly. A tap passes the row position
 * to the listener.
 */
package com.ixlalor.tlkr_in.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixlalor.tlkr_in.R
import kotlinx.android.synthetic.main.item_offer.view.*

class OffersAdapter(context: Context, offers: ArrayList<Any>?, listener: (Int) -> Unit) :
    RecyclerView.Adapter<OffersAdapter.OfferViewHolder>() {
    private var context: Context
    private var offers: ArrayList<Any>?
    var listener: (Int) -> Unit

    init {
        this.context = context
        this.offers = offers
        this.listener = listener
    }

    override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
        holder.bindData(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_offer, parent, false)
        return OfferViewHolder(v)
    }

    override fun getItemCount(): Int {
        // The count is fixed at four, whatever list is supplied.
        return 4
    }

    inner class OfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(position: Int) {
            // Even positions (0, 2) get offer_bg1 with a semi-transparent black title. Odd
            // positions (1, 3) get offer_bg2 with a semi-transparent white title. Both branches
            // set both values, so recycled rows lose the other style.
            if (position % 2 == 0) {
                itemView.setBackgroundResource(R.drawable.offer_bg1)
                itemView.tvTitle.setTextColor(context.getResources().getColor(R.color.colorSemiTransBlack))
            } else {
                itemView.setBackgroundResource(R.drawable.offer_bg2)
                itemView.tvTitle.setTextColor(context.getResources().getColor(R.color.colorSemiTransWhite))
            }
            itemView.setOnClickListener(View.OnClickListener { listener(position) })
        }
    }
}
