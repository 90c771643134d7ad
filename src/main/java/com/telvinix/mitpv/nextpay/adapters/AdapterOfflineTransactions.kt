/*
 * Binds a list of offline or scheduled transactions into row views, building a fresh row on every
 * getView call. Each row shows the card, reference, date, dollar-prefixed amount, status and
 * intents count. It picks an icon from the action string given at construction, colours the status
 * text, and decides whether a delete button appears. Tapping delete passes the row position to the
 * OfflineAction listener, which does the actual removal.
 */
package com.telvinix.mitpv.nextpay.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.beans.BeanOfflineTransactions
import com.telvinix.mitpv.nextpay.databinding.ItemAdapterOfflineTransactionsBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities

class AdapterOfflineTransactions(
    private var context: Context?,
    expandableListDetail: List<BeanOfflineTransactions>,
    private val action: String,
    private val listener: OfflineAction
):BaseAdapter() {

    /**
     * Holds the list given at construction; getView, getItem and getCount all index or size it
     * directly.
     */
    private var transactions : List<BeanOfflineTransactions>? = expandableListDetail

    @SuppressLint("SetTextI18n")

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val layoutInflater = LayoutInflater.from(context)
        // A new binding is inflated on every call and convertView is never reused, so each row is
        // built from scratch.
        val itemBinding = ItemAdapterOfflineTransactionsBinding.inflate(layoutInflater,parent,false)

        val transaction = transactions!![position]

        itemBinding.card.text = transaction.card
        itemBinding.reference.text = transaction.reference
        itemBinding.date.text = transaction.date
        itemBinding.amount.text = "$"+transaction.amount
        itemBinding.status.text = transaction.status
        itemBinding.intents.text = transaction.intents

        // Delete shows in two cases: intents is "-" and the device has no internet connection, or
        // intents is a number no greater than 3 and the status is "Pendiente de cobro". For
        // example, intents "2" with that status shows the button and "4" hides it; an empty
        // intents value always hides it.
        if (transaction.intents != ""){
            if (transaction.intents == "-"){
                if (Utilities.isInternetConnection(context!!)){
                    itemBinding.delete.visibility = View.GONE
                }else{
                    itemBinding.delete.visibility = View.VISIBLE
                }
            }
            else
            {
                val numberOfIntents = itemBinding.intents.text.toString().toInt()
                if (numberOfIntents <= 3 && transaction.status == "Pendiente de cobro"){
                    itemBinding.delete.visibility = View.VISIBLE
                }else {
                    itemBinding.delete.visibility = View.GONE
                }
            }
        }else{
            Utilities.showLog("Intents vacio")
            itemBinding.delete.visibility = View.GONE
        }



        // The listener gets the adapter position rather than the bean, so the receiver maps it
        // back to an item by index in its own list.
        itemBinding.delete.setOnClickListener(View.OnClickListener {
            Utilities.showLog("bean que se manda "+transactions!![position])
            Utilities.showLog("posicion que se manda "+position)
            listener?.delete(position)
        })

        if (action == "offline"){
            itemBinding.transactionIcon.setImageDrawable(
                AppCompatResources.getDrawable(
                    itemBinding.root.context,
                    R.drawable.ic_offline
                )
            )
        }else{
            itemBinding.transactionIcon.setImageDrawable(
                AppCompatResources.getDrawable(
                    itemBinding.root.context,
                    R.drawable.ic_programed
                )
            )
        }

        // Colour follows status: "Declinada" and "Cancelada" get the denied colour, "Pendiente de
        // cobro" the progress colour, and any other value the success colour.
        if (transaction.status != "Declinada" && transaction.status != "Cancelada"){
            if (transaction.status == "Pendiente de cobro"){
                itemBinding.status.setTextColor(ContextCompat.getColor(itemBinding.root.context, R.color.colorProgress))
            }else{
                itemBinding.status.setTextColor(ContextCompat.getColor(itemBinding.root.context, R.color.colorSuccess))
            }
        }else{
            itemBinding.status.setTextColor(ContextCompat.getColor(itemBinding.root.context, R.color.colorDenied))
        }

        return itemBinding.root
    }

    @SuppressLint("SetTextI18n")

    override fun getItem(position: Int): Any {
        return transactions!![position]
    }

    override fun getCount(): Int {
        return transactions?.size!!
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
