/*
 * Shows stored bank transactions in a RecyclerView, filtered by a three-button toggle through
 * BanTransactionsViewModel. The view model's LiveData state is the only thing that sets
 * listTransactions; each update redraws the list and the empty-state view. On first display the
 * list is still null, so setType asks for approved transactions and checks the Retail button. A
 * swipe refresh calls mitController, and onReturnBanTransactions converts the result, saves it,
 * and then switches the view to all transactions.
 */
package com.telvinix.mitpv.nextpay.fragments.transactions

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.activities.BanTransactionDetailActivity
import com.telvinix.mitpv.nextpay.adapters.BanTransactionsAdapter
import com.telvinix.mitpv.nextpay.database.room.domain.BanTransaction
import com.telvinix.mitpv.nextpay.database.room.domain.toBanTransaction
import com.telvinix.mitpv.nextpay.databinding.FragmentTransactionsBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mx.com.telvinix.mitcontroller.beans.BeanBanTransactionData
import mx.com.telvinix.mitcontroller.beans.MITError

@AndroidEntryPoint
class BanTransactionsFragment : Hilt_BanTransactionsFragment(R.layout.fragment_transactions) {

    private val binding: FragmentTransactionsBinding by viewBinding { FragmentTransactionsBinding.bind(requireView()) }
    /**
     * Null until the first view model state arrives, and null is what makes loadRecyclerViewData
     * request the default approved filter.
     */
    private var listTransactions: List<BanTransaction>? = null
    private val viewModel by viewModels<BanTransactionsViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()

    }

    private fun init() {

        // Order matters here: credentials and controller are set up before the refresh listener
        // can use mitController, and the observer is registered before loadRecyclerViewData makes
        // its first request through setType.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            initCredentialsSuspend()

            initController()

            initObserver()

            loadRecyclerViewData()

            binding.swipeContainer.setOnRefreshListener {
                Utilities.showLog("Se hace refresh")
                // The refresh spinner stays on until onReturnBanTransactions clears it; onMITError
                // does not touch it.
                mitController?.getBanTransactions(userController)
            }

            binding.swipeContainer.setColorSchemeResources(
                R.color.colorAccent,
                R.color.colorPrimaryDark,
                R.color.colorSuccess)

            binding.expandableListView.setOnScrollListener(object : AbsListView.OnScrollListener {

                override fun onScroll(view: AbsListView,
                                      firstVisibleItem: Int,
                                      visibleItemCount: Int,
                                      totalItemCount: Int) {

                    // With no children the top is taken as 0, so an empty list still allows
                    // pull-to-refresh.
                    val topRowVerticalPosition =
                        if (binding.expandableListView.childCount == 0) 0 else binding.expandableListView.getChildAt(0).top

                    // Refresh is enabled only when the list is scrolled fully to the top. For
                    // example, firstVisibleItem 0 with a top of -12 disables it, so an upward
                    // scroll is not taken for a refresh.
                    binding.swipeContainer.isEnabled = firstVisibleItem == 0 && topRowVerticalPosition >= 0
                }

                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            })

            setTransactionType()

            // Has no effect on first load, because listTransactions is still null here; the
            // observer calls it again once data arrives.
            isThereTransactions()
        }
    }

    private fun isThereTransactions() {
        // A null list leaves the visibility of the unsupported view unchanged.
        listTransactions?.let {
            Utilities.showLog("isThereTransactions " + it.size)
            if (it.size == 0) {
                binding.unsupported.visibility = View.VISIBLE
            } else {
                binding.unsupported.visibility = View.GONE
            }
        }
    }

    private fun initObserver() {
        viewModel.banTransactionsUiModelState.observe(
            viewLifecycleOwner) { transactionsUiModelState ->

            if (transactionsUiModelState.approvedTransactions != null) {
                binding.listTransactionType.text =
                    getString(R.string.label_retail)
                listTransactions = transactionsUiModelState.approvedTransactions
                setList()
            }

            if (transactionsUiModelState.deniedTransactions != null) {
                binding.listTransactionType.text =
                    getString(R.string.label_denied)
                listTransactions = transactionsUiModelState.deniedTransactions
                setList()
            }

            if (transactionsUiModelState.allTransactions != null) {
                binding.listTransactionType.text =
                    getString(R.string.label_list_all)
                listTransactions = transactionsUiModelState.allTransactions
                setList()
            }
        }
    }

    private fun loadRecyclerViewData() {
        Utilities.showLog("Transacciones size " + listTransactions?.size)
        listTransactions?.forEach {
            Utilities.showLog("bean almacenado $it")
        }

        // Null means no state has been observed yet. An empty list does not trigger the default
        // request again.
        if (listTransactions == null) {
            Utilities.showLog("Lista es nula")
            setType()
        }

        // On the first pass this takes the else branch and shows the unsupported view until the
        // observer supplies data.
        if (listTransactions.isNullOrEmpty().not()) {
            Utilities.showLog("Lista noraml no es nula: " + listTransactions)

            binding.expandableListView.visibility = View.GONE
            binding.rvTransactions.visibility = View.VISIBLE

            binding.rvTransactions.layoutManager = LinearLayoutManager(requireActivity())
            // A new adapter is built on every update, and it receives this fragment so
            // onItemSelected can be called back.
            binding.rvTransactions.adapter =
                BanTransactionsAdapter(listTransactions ?: emptyList(), this@BanTransactionsFragment)

        } else {
            binding.rvTransactions.visibility = View.GONE
            binding.unsupported.visibility = View.VISIBLE
        }
    }

    private fun setTransactionType() {
        // The listener fires for both check and uncheck events, so each branch also tests
        // isChecked to react only to the newly selected button.
        binding.toggleButtonTransactions.addOnButtonCheckedListener { group, checkedId, isChecked ->
            if (binding.buttonRetail.id == checkedId && isChecked) {
                Utilities.showLog("Se da click en aprobadas")
                viewModel.getApprovedBanTransactions()
            }

            if (binding.buttonCanceled.id == checkedId && isChecked) {
                Utilities.showLog("Se da click en buttonCanceled")
                viewModel.getCanceledBanTransactions()
            }

            if (binding.buttonAll.id == checkedId && isChecked) {
                Utilities.showLog("Se da click en todas")
                viewModel.getBanTransactions()
            }
        }
    }

    /**
     * Used by the observer after it replaces listTransactions.
     */
    private fun setList() {
        loadRecyclerViewData()
        isThereTransactions()
    }

    private fun setType() {
        // Setting buttonRetail checked also fires the toggle listener, which calls
        // getApprovedBanTransactions a second time.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            viewModel.getApprovedBanTransactions()

            binding.buttonRetail.isChecked = true
            binding.listTransactionType.text = getString(R.string.label_retail)
        }
    }

    fun onItemSelected(banTransaction: BanTransaction) {
        Utilities.showLog("La que se da click $banTransaction")

        val intent = Intent(requireActivity(), BanTransactionDetailActivity::class.java)
        // The detail activity reads the transaction under the key "nextpaytransaction".
        intent.putExtra("nextpaytransaction", (banTransaction as Serializable))
        startActivity(intent)
    }

    override fun onReturnBanTransactions(banTransactions: ArrayList<BeanBanTransactionData>) {
        Utilities.showLog("onReturnBanTransactions Transacciones: $banTransactions")

        binding.swipeContainer.isRefreshing = false

        if (banTransactions.isNotEmpty()) {
            // Each BeanBanTransactionData is mapped one-to-one with toBanTransaction, so the input
            // order is kept.
            val list = arrayListOf<BanTransaction>().also { listTrans ->
                banTransactions.forEach { listTrans.add(it.toBanTransaction()) }
            }

            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                Utilities.showLog("Transacciones a salvar: $list")
                // join waits for the save job to finish, so the following getBanTransactions reads
                // the rows that were just stored.
                viewModel.saveBanTransactions(list).join()

                withContext(Dispatchers.Main) {
                    Snackbar.make(binding.expandableListView,
                        getString(R.string.process_transaction_success),
                        Snackbar.LENGTH_SHORT
                    ).show()

                    viewModel.getBanTransactions()
                    // Checking buttonAll fires the toggle listener, which asks for all
                    // transactions again.
                    binding.buttonAll.isChecked = true
                }
            }

        } else {
            // An empty response is not saved and the current list stays as it is.
            showDialog("Lista vacía", false)
        }
    }

    override fun onMITError(error: MITError?) {
        // A null error or a null description shows a dialog with an empty string as its message.
        val showMessage = error?.description?.let {
            Utilities.formatErrorDescription(it)
        }

        showDialog(showMessage ?: "", false)
    }

}
