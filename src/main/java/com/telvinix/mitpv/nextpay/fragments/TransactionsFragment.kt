/*
 * Lists stored transactions in an ExpandableListView filtered by a three-way toggle, and opens the
 * detail screen for a tapped child row. Checking a toggle button, or pulling to refresh, calls
 * setList. setList picks the retail, cancelled or full list, labels it and replaces the adapter.
 * It also shows the empty-state text when nothing is found. Checking retail at the end of
 * onViewCreated triggers the first load.
 */
package com.telvinix.mitpv.nextpay.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.activities.TransactionDetailActivity
import com.telvinix.mitpv.nextpay.adapters.ExpandibleListAdapter
import com.telvinix.mitpv.nextpay.beans.BeanTransaction
import com.telvinix.mitpv.nextpay.databinding.FragmentTransactionsBinding
import com.telvinix.mitpv.nextpay.utilities.viewBinding
import java.io.Serializable

/**
 * The online sales stored on this device: approved, cancelled or all of them, each opening its
 * detail.
 */
class TransactionsFragment : BaseFragment(R.layout.fragment_transactions) {

    /**
     * The delegate binds from requireView, so the binding may only be touched once the view
     * exists.
     */
    private val binding: FragmentTransactionsBinding by viewBinding { FragmentTransactionsBinding.bind(requireView()) }
    /**
     * Kept in step with the adapter so child clicks can map a group position back to its
     * transaction.
     */
    private var listTransactions: List<BeanTransaction> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.buttonCanceled.text = getString(R.string.label_canceled)
        // Acts only when a button becomes checked, so switching buttons reloads once instead of
        // also on the uncheck.
        binding.toggleButtonTransactions.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) setList(checkedId)
        }
        binding.swipeContainer.setOnRefreshListener {
            setList(binding.toggleButtonTransactions.checkedButtonId)
            // setList runs synchronously, so the refresh spinner can be cleared right after it
            // returns.
            binding.swipeContainer.isRefreshing = false
        }
        // Uses the group position, so every child row opens its group's transaction; returning
        // true marks the click as handled.
        binding.expandableListView.setOnChildClickListener { _, _, groupPosition, _, _ ->
            val intent = Intent(requireActivity(), TransactionDetailActivity::class.java)
            // The "nextpaytransaction" key must match what TransactionDetailActivity reads, and
            // BeanTransaction must be Serializable for the cast to succeed.
            intent.putExtra("nextpaytransaction", listTransactions[groupPosition] as Serializable)
            startActivity(intent)
            true
        }
        // Done after the listeners are registered, so checking retail fires the listener and loads
        // the first list.
        binding.buttonRetail.isChecked = true
    }

    private fun setList(checkedId: Int) {
        // Any id other than retail or cancelled falls to the full list, including View.NO_ID when
        // nothing is checked during a refresh.
        when (checkedId) {
            binding.buttonRetail.id -> {
                binding.listTransactionType.text = getString(R.string.label_retail)
                listTransactions = getTransactionsRetail().orEmpty()
            }
            binding.buttonCanceled.id -> {
                binding.listTransactionType.text = getString(R.string.label_canceled)
                listTransactions = getTransactionsCanceled().orEmpty()
            }
            else -> {
                binding.listTransactionType.text = getString(R.string.label_list_all)
                listTransactions = getTransactions().orEmpty()
            }
        }
        // A new adapter is built on every call, so the list always reflects the latest source.
        binding.expandableListView.setAdapter(ExpandibleListAdapter(requireContext(), listTransactions))
        // Shows the empty-state text only for an empty list; null results were already turned into
        // empty lists by orEmpty.
        binding.unsupported.visibility = if (listTransactions.isEmpty()) View.VISIBLE else View.GONE
    }
}
