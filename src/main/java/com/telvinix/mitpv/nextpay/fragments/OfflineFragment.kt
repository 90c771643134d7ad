/*
 * Shows the stored NextPay transactions of one kind and keeps them in step with the server.
 * onCreate turns the "action" argument into an option key, "1" for offline and "0" otherwise.
 * Pull-to-refresh asks the controller for the matching list, and onReturnListNextPayTransactions
 * replaces the stored rows for that key before redrawing. A delete from the adapter goes through a
 * confirmation dialog. Rows whose intents is "-" are removed locally. Other rows are sent to the
 * server, and onDeleteNextPayTransaction marks them "Cancelada" through the shared transaction
 * field.
 */
package com.telvinix.mitpv.nextpay.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AbsListView
import android.widget.Button
import android.widget.TextView
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.adapters.AdapterOfflineTransactions
import com.telvinix.mitpv.nextpay.adapters.OfflineAction
import com.telvinix.mitpv.nextpay.beans.BeanLocalTransactions
import com.telvinix.mitpv.nextpay.beans.BeanOfflineTransactions
import com.telvinix.mitpv.nextpay.databinding.FragmentOfflineBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.setDialogWindowParams
import com.telvinix.mitpv.nextpay.utilities.viewBinding
import mx.com.telvinix.mitcontroller.beans.BeanNextPayTransaction
import mx.com.telvinix.mitcontroller.beans.MITError
import mx.com.telvinix.mitcontroller.enums.MITNextPayOptions
import mx.com.telvinix.mposintegration.beans.MPosError

class OfflineFragment : BaseFragment(R.layout.fragment_offline), OfflineAction {

    private val binding by viewBinding { FragmentOfflineBinding.bind(requireView()) }
    /**
     * Compared against "offline" in onCreate and in the refresh listener; any other value,
     * including a missing argument, is treated as the programmed kind.
     */
    private var action: String? = null
    /**
     * Key used to read, delete and tag stored rows; it must be set before setList, which unwraps
     * it with !!.
     */
    private var option: String? = null
    /**
     * Holds the row chosen in deleteTransaction so onDeleteNextPayTransaction can update it when
     * the server replies; reading it before any delete throws, since it is lateinit.
     */
    private lateinit var transaction: BeanOfflineTransactions


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        action = requireArguments().getString("action")
        Utilities.showLog("valor de action $action")
        // For example, "offline" gives "1", while "programmed" or null gives "0".
        option = if (action == "offline") "1" else "0"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // The controller and credentials are set up before the refresh listener, which uses
        // mitController and beanUser, can fire.
        initController()
        initCredentials()
        setList()
        binding.swipeContainer2.setOnRefreshListener {
            // The server set requested matches option, so the reply replaces the same rows; the
            // company lookup throws if no user is loaded.
            var options = MITNextPayOptions.PROGRAMED
            if (action == "offline") {
                options = MITNextPayOptions.OFFLINE
            }
            mitController?.getNextPayTransactions(options, beanUser?.get(0)?.company!!)
        }
        binding.listOperations.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                // Only allow pull-to-refresh when the list is scrolled to the very top
                val topRowVerticalPosition =
                    if (binding.listOperations.childCount == 0) 0 else binding.listOperations.getChildAt(
                        0
                    ).top
                // An empty list counts as being at the top (0), so refresh stays enabled; a partly
                // scrolled first row has a negative top and disables it.
                binding.swipeContainer2.isEnabled =
                    firstVisibleItem == 0 && topRowVerticalPosition >= 0
            }
        })
    }

    private fun setList() {
        // getOfflineTransactions is called twice, here and for the empty check; a null result
        // throws at the !! here before the check runs.
        val adapter = AdapterOfflineTransactions(
            activity,
            getOfflineTransactions(option!!)!!,
            action!!,
            this
        )
        binding.listOperations.adapter = adapter
        // Only a list of size zero swaps the list for the alertData view.
        if (getOfflineTransactions(option!!)?.size == 0) {
            binding.listOperations.visibility = View.GONE
            binding.alertData.visibility = View.VISIBLE
        } else {
            binding.listOperations.visibility = View.VISIBLE
            binding.alertData.visibility = View.GONE
        }
    }


    override fun onMPosError(error: MPosError?) {
        // The refresh spinner is stopped before the error dialog, so a failed refresh does not
        // leave it spinning.
        binding.swipeContainer2.isRefreshing = false
        this.showDialog(error?.description, false)
    }

    override fun onReturnListNextPayTransactions(
        transactionsList: ArrayList<BeanNextPayTransaction>?,
        error: MITError?
    ) {
        Utilities.showLog("onReturnListNextPayTransactions ")
        binding.swipeContainer2.isRefreshing = false
        // On success the stored rows for this option are deleted first, then each server entry is
        // saved, tagged with option, so the local set mirrors the server list. An empty list
        // leaves no rows and shows the alert.
        if (transactionsList != null) {
            deleteOfflineTransactions(option!!)
            transactionsList.forEach {
                Utilities.showLog("transacción $it")
                BeanOfflineTransactions().apply {
                    id = it.id
                    card = it.card
                    amount = it.amount
                    reference = it.reference
                    date = it.date
                    status = it.status
                    intents = it.intents
                    // The qualified this is needed because, inside apply, plain this is the new
                    // bean.
                    stOffline = this@OfflineFragment.option
                }.save()
            }
            setList()
        } else {
            this.showDialog(error?.description, false)
        }
    }

    private fun deleteTransaction(position: Int) {
        val transactions = getOfflineTransactions(option!!)
        // position indexes a fresh read of the same query the adapter was built from, so it relies
        // on both lists keeping the same order.
        transaction = transactions?.get(position)!!
        Utilities.showLog("Position $transaction")
        // Rows with intents "-" are deleted from local storage only, with no server call, and the
        // list is rebuilt at once.
        if (transaction.intents == "-") {
            Utilities.showLog("Se procede a eliminar local")
            val local = getLocalTransactionByID(transaction.id!!)
            Utilities.showLog("local  $local")
            if (local != null) {
                // Only the first entry found for this id is cast and deleted.
                val transactions2 = local[0] as BeanLocalTransactions?
                transactions2?.delete()
            }
            transaction.delete()
            setList()
        } else {
            Utilities.showLog("Se procede a eliminar del server")
            // The reply arrives in onDeleteNextPayTransaction, which works on the transaction
            // stored above.
            mitController?.deleteNextPayTransaction(transaction.id!!, companyController)
        }
    }

    override fun onDeleteNextPayTransaction(deleted: Boolean, error: MITError?) {
        if (error != null) {
            this.showDialog(error.description, false)
        } else {
            // On success the row is kept but relabelled "Cancelada" rather than removed; the
            // deleted flag is not read.
            transaction.status = "Cancelada"
            transaction.update()
            setList()
        }
    }

    override fun delete(position: Int) {
        // If activity is null, dialog is null and the !! on its window below throws.
        val dialog = activity?.let { Dialog(it) }
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.dialog_confirmation)
        dialog?.setCancelable(false)
        dialog?.window!!.setDialogWindowParams()
        val message = dialog?.findViewById<TextView>(R.id.message)
        val accept = dialog?.findViewById<Button>(R.id.accept)
        val cancel = dialog?.findViewById<Button>(R.id.cancel)
        message?.text = getString(R.string.process_delete_transaction)
        // The dialog is dismissed before deleting, and deletion happens only on accept.
        accept?.setOnClickListener {
            dialog?.dismiss()
            this.deleteTransaction(position)
        }
        cancel?.setOnClickListener {
            dialog?.dismiss()
        }
        dialog?.show()
    }
}
