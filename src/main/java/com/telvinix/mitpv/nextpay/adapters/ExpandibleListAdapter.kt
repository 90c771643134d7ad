/*
 * Feeds a transaction list to an expandable list in which every entry is a group with exactly one
 * child, and the group and child read the same transaction. The group row shows operation type,
 * amount and date, with an icon chosen by operation type. The child row shows reference,
 * authorization, folio, masked card number and card type. Both rows are inflated anew on every
 * call, without using convertView.
 */
package com.telvinix.mitpv.nextpay.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import androidx.appcompat.content.res.AppCompatResources
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.beans.BeanTransaction
import com.telvinix.mitpv.nextpay.databinding.ItemAdapterGroupTransactionBinding
import com.telvinix.mitpv.nextpay.databinding.ItemAdapterTransactionChildBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities

class ExpandibleListAdapter(
    private var context: Context?,
    private val expandableListDetail: List<BeanTransaction>
) : BaseExpandableListAdapter() {

    /**
     * expandedListPosition is ignored because each group has a single child, and that child is the
     * group's own transaction.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): BeanTransaction {
        return expandableListDetail[listPosition]
    }

    /**
     * Since getChildrenCount returns 1, the only child position, and so this id, is always 0.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        Utilities.showLog("getChildId $listPosition expandedListPosition $expandedListPosition")
        return expandedListPosition.toLong()
    }

    override fun getChildView(listPosition: Int, expandedListPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val transaction: BeanTransaction? = getChild(listPosition, expandedListPosition)

        val itemBinding = ItemAdapterTransactionChildBinding.inflate(LayoutInflater.from(context))

        itemBinding.reference.text = transaction?.reference
        itemBinding.auth.text = transaction?.auth
        itemBinding.operation.text = transaction?.folio
        // The masked card number is formatted through a string resource, with ccNumber as its
        // argument.
        itemBinding.maskedPan.text = context?.getString(R.string.label_maskedpan_arg, transaction?.ccNumber)
        itemBinding.tpCard.text = transaction?.cdType

        return itemBinding.root
    }

    override fun getChildrenCount(listPosition: Int) = 1

    override fun getGroup(listPosition: Int): Any {
        return expandableListDetail[listPosition]
    }

    override fun getGroupCount() = expandableListDetail.size

    override fun getGroupId(listPosition: Int) = listPosition.toLong()

    override fun getGroupView(listPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val itemBinding = ItemAdapterGroupTransactionBinding.inflate(LayoutInflater.from(context))

        val transaction: BeanTransaction? = getGroup(listPosition) as BeanTransaction?

        itemBinding.tpOperation.text = transaction?.tpOperation
        itemBinding.amount.text = transaction?.amount
        itemBinding.date.text = transaction?.date
            
        // "VENTA" sets the approved icon and "CANCELACION" or "DEVOLUCION" the cancel icon; any
        // other type keeps whatever icon the layout declares.
        if (transaction?.tpOperation == "VENTA"){
            itemBinding.transactionIcon.setImageDrawable(AppCompatResources.getDrawable(itemBinding.root.context, R.drawable.ic_pay_approved))
        }
        if (transaction?.tpOperation == "CANCELACION" || transaction?.tpOperation == "DEVOLUCION"){
            itemBinding.transactionIcon.setImageDrawable(AppCompatResources.getDrawable(itemBinding.root.context, R.drawable.ic_cancel_list_item))
        }

        return itemBinding.root
    }

    /**
     * Ids are just positions, so they are declared unstable and the list does not rely on them
     * across data changes.
     */
    override fun hasStableIds() = false

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int) = true
}
