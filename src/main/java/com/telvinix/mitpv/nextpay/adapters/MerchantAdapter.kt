/*
 * Lists MPosMerchant entries in a RecyclerView and reports a tapped row's merchant to the
 * OnItemClickListener given at construction. Each holder looks up its title view once, and bind
 * sets the click listener together with the title.
 */
package com.telvinix.mitpv.nextpay.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.utilities.Utilities
import java.util.ArrayList
import mx.com.telvinix.mposintegration.beans.MPosMerchant

class MerchantAdapter(
    msi: ArrayList<MPosMerchant>, private val itemClickListener: OnItemClickListener
) :
    RecyclerView.Adapter<MerchantAdapter.MyViewHolder>() {
    private var merchantList: ArrayList<MPosMerchant>

    interface OnItemClickListener {
        fun onItemClicked(merchant: MPosMerchant?)
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView

        init {
            title = view.findViewById<View>(R.id.title) as TextView
        }

        fun bind(user: MPosMerchant, clickListener: OnItemClickListener) {
            title.text = user.merchant
            // The listener receives the bound merchant object, not the row position.
            itemView.setOnClickListener { clickListener.onItemClicked(user) }
        }
    }

    init {
        merchantList = msi
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_adapter_merchant, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Utilities.showLog("lista $merchantList")
        val mPosMerchant = merchantList[position]
        holder.bind(mPosMerchant, itemClickListener)
        // This replaces the title set by bind with the last three characters of the name, trimmed.
        // For example, "Store 012" shows "012", and "Store  12" takes " 12", which trims to "12".
        holder.title.text =
            mPosMerchant.name!!.substring(mPosMerchant.name!!.length - 3).trim()
    }

    override fun getItemCount(): Int {
        return merchantList.size
    }
}
