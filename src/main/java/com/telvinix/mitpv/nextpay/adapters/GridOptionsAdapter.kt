/*
 * Supplies a grid of options, each cell showing an image resource and a title from the given
 * BeanItemGrid list. Positions serve as item ids, and every getView inflates a new cell instead of
 * reusing convertView.
 */
package com.telvinix.mitpv.nextpay.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.telvinix.mitpv.nextpay.beans.BeanItemGrid
import com.telvinix.mitpv.nextpay.databinding.ItemAdapterTransactionOptionsBinding
import java.util.ArrayList

class GridOptionsAdapter(context: Context, foodsList: ArrayList<BeanItemGrid>) : BaseAdapter() {
    var itemList = ArrayList<BeanItemGrid>()
    var context: Context? = null
    init {
        this.itemList = foodsList
        this.context = context
    }

    override fun getCount(): Int {
        return itemList.size
    }
    override fun getItem(position: Int): Any {
        return itemList[position]
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val itemBinding = ItemAdapterTransactionOptionsBinding.inflate(LayoutInflater.from(context))
        val foodOne = itemList[position]

        // Both image and name are force-unwrapped, so every entry must have them set before it is
        // displayed.
        itemBinding.imageSell.setImageResource(foodOne.image!!)
        itemBinding.titleSell.text = foodOne.name!!

        return itemBinding.root
    }

}
