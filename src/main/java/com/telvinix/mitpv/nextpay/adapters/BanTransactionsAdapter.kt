/*
 * Shows transactions in a RecyclerView as one card per entry, with the card background and the
 * date and time chosen by the entry's status. Rows are inflated with the hosting fragment's
 * activity. A row tap is forwarded to that fragment only when it is a BanTransactionsFragment;
 * with any other fragment the tap does nothing. The list is only read here, so getItemCount and
 * bind always see the same entries.
 */
package com.telvinix.mitpv.nextpay.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.database.room.domain.BanStatus
import com.telvinix.mitpv.nextpay.database.room.domain.BanTransaction
import com.telvinix.mitpv.nextpay.databinding.ItemAdapterGroupBanTransactionBinding
import com.telvinix.mitpv.nextpay.fragments.transactions.BanTransactionsFragment

class BanTransactionsAdapter(
    private val transactions: List<BanTransaction>,
    private val fragment: Fragment
) : RecyclerView.Adapter<BanTransactionsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemAdapterGroupBanTransactionBinding.inflate(
                LayoutInflater.from(fragment.requireActivity()),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listener is set again on every bind, so a recycled holder always reports the
        // transaction it currently shows.
        holder.itemView.setOnClickListener {
            if (fragment is BanTransactionsFragment) {
                fragment.onItemSelected(transactions[position])
            }
        }
        holder.bind(transactions[position])
    }

    override fun getItemCount() = transactions.size

    class ViewHolder(val itemBinding: ItemAdapterGroupBanTransactionBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(banTransaction: BanTransaction) {
            itemBinding.amount.text = itemBinding.root.context.getString(
                R.string.label_amount_arg,
                banTransaction.amount
            )
            itemBinding.reference.text = banTransaction.reference


            // Pending and error rows show the request date and time. Approved and declined rows
            // show the completion date and time, each falling back on its own to the request value
            // when empty. For example, an approved entry with a date but an empty time shows that
            // date with the request time. Pending uses the pending background, approved the
            // success background, and every other case the error background.
            when (banTransaction.mitStatus) {
                BanStatus.PENDING -> {
                    itemBinding.transactionCard.setBackgroundResource(R.drawable.bg_rounded_pending)
                    itemBinding.date.text = banTransaction.requestDate
                    itemBinding.time.text = banTransaction.requestTime
                }
                BanStatus.APPROVED -> {
                    itemBinding.transactionCard.setBackgroundResource(R.drawable.bg_rounded_success)
                    itemBinding.date.text = banTransaction.date.ifEmpty { banTransaction.requestDate }
                    itemBinding.time.text = banTransaction.time.ifEmpty { banTransaction.requestTime }
                }
                BanStatus.DECLINED -> {
                    itemBinding.transactionCard.setBackgroundResource(R.drawable.bg_rounded_error)
                    itemBinding.date.text = banTransaction.date.ifEmpty { banTransaction.requestDate }
                    itemBinding.time.text = banTransaction.time.ifEmpty { banTransaction.requestTime }
                }
                BanStatus.ERROR -> {
                    itemBinding.transactionCard.setBackgroundResource(R.drawable.bg_rounded_error)
                    itemBinding.date.text = banTransaction.requestDate
                    itemBinding.time.text = banTransaction.requestTime
                }
                // A null status sets the error background and shows the request date and time.
                null -> {
                    itemBinding.transactionCard.setBackgroundResource(R.drawable.bg_rounded_error)
                    itemBinding.date.text = banTransaction.requestDate
                    itemBinding.time.text = banTransaction.requestTime
                }
            }
        }
    }
}
