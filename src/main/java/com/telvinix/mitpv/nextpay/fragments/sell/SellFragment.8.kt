package com.telvinix.mitpv.nextpay.fragments.sell

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Build
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvinix.mitpv.nextpay.activities.BanTransactionDetailActivity
import com.telvinix.mitpv.nextpay.activities.PaymentLinkActivity
import com.telvinix.mitpv.nextpay.activities.ResultActivity
import com.telvinix.mitpv.nextpay.adapters.MerchantAdapter
import com.telvinix.mitpv.nextpay.background.ConnectionHelper
import com.telvinix.mitpv.nextpay.beans.PaymentMethodEnum
import com.telvinix.mitpv.nextpay.database.room.domain.BanStatus
import com.telvinix.mitpv.nextpay.database.room.domain.toBanTransaction
import com.telvinix.mitpv.nextpay.databinding.FragmentSellBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.setDialogWindowParams
import dagger.hilt.android.AndroidEntryPoint
import mx.com.telvinix.mitcontroller.beans.BeanBanTransaction
import mx.com.telvinix.mitcontroller.beans.BeanPolicyStatus
import mx.com.telvinix.mitcontroller.beans.MITError
import mx.com.telvinix.mposintegration.beans.MPosDCCTransaction
import mx.com.telvinix.mposintegration.beans.MPosError
import mx.com.telvinix.mposintegration.beans.MPosMerchant
import mx.com.telvinix.mposintegration.beans.MPosTransaction
import mx.com.telvinix.mposintegration.enums.MPosDCCTypeTransaction
import mx.com.telvinix.mposintegration.enums.MPosResponse

@AndroidEntryPoint
class SellFragment : Hilt_SellFragment(), MerchantAdapter.OnItemClickListener {

    private lateinit var dialogMerchant: Dialog
    internal var binding: FragmentSellBinding? = null
    private var policyStatus: BeanPolicyStatus? = null

    private var receiver: BroadcastReceiver? = null
    private var currencyValue: String? = null
    private var paymentMethod: PaymentMethodEnum? = null

    override fun onReturnMerchants(
        contado: ArrayList<MPosMerchant>?,
        msi: ArrayList<MPosMerchant>?,
        mci: ArrayList<MPosMerchant>?
    ) {
        // Only merchants whose currency equals currencyValue are kept, as copies of the five
        // listed fields.
        val contados = arrayListOf<MPosMerchant>()
        for (i in contado!!.indices) {
            val mposMerchant = MPosMerchant().apply {
                merchant = contado[i].merchant
                name = contado[i].name
                afiliacion = contado[i].afiliacion
                currency = contado[i].currency
                cdCurrency = contado[i].cdCurrency
            }
            if (mposMerchant.currency == currencyValue) {
                Utilities.showLog("Se añade nuevo elemento ")
                contados.add(mposMerchant)
            }
        }

        Utilities.showLog("tamaño de contados ${contados.size}")

        // For the private-individual business line, a found policy removes the installment
        // options. policyStatus is reset whenever it was set, so it applies to this merchant list
        // only.
        if (binding!!.spnBusinessLine.selectedItem == getString(com.telvinix.mitpv.nextpay.R.string.label_lob_private_individual)) {
            policyStatus?.let {
                if (it.isPolicyFound) {
                    msi?.clear()
                    mci?.clear()
                }
                policyStatus = null
            }
        }

        // Clears the caller's msi and mci lists in place. MerchantAdapter is built from msi
        // afterwards, so an emptied msi keeps the installment button hidden.
        if (payCashOnly()) {
            msi?.clear()
            mci?.clear()
        }

        dialogMerchant = Dialog(requireActivity())
        dialogMerchant.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogMerchant.setContentView(com.telvinix.mitpv.nextpay.R.layout.dialog_merchants)
        dialogMerchant.setCancelable(false)

        dialogMerchant.window?.apply {
            setDialogWindowParams()
        }

        val contadoBtn = dialogMerchant.findViewById<TextView>(com.telvinix.mitpv.nextpay.R.id.contado)
        val msiBtn = dialogMerchant.findViewById<Button>(com.telvinix.mitpv.nextpay.R.id.msi)
        val cancel = dialogMerchant.findViewById<Button>(com.telvinix.mitpv.nextpay.R.id.cancel)

        Utilities.showLog("tamaño de msi ${msi?.size}")
        Utilities.showLog("tamaño de contado ${contado.size}")

        if (contados.size > 0) contadoBtn.visibility = View.VISIBLE
        if (msi!!.size >= 1) {
            msiBtn.visibility = View.VISIBLE
            Utilities.showLog("lista1 $msi")
            val recyclerView = dialogMerchant.findViewById<RecyclerView>(com.telvinix.mitpv.nextpay.R.id.recyclerView)
            val mLayoutManager = LinearLayoutManager(activity)
            mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recyclerView.layoutManager = mLayoutManager
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = MerchantAdapter(msi, this)
        }

        dialogMerchant.show()
        // With exactly one matching cash merchant and no installment merchants, the dialog is
        // dismissed right after showing and the payment goes straight to that merchant.
        if (contados.size == 1 && msi.size == 0) {
            dialogMerchant.dismiss()
            mposController?.sendPay(contados[0]?.merchant)
        }

        contadoBtn.setOnClickListener {
            // A single cash merchant pays directly; several open a picker.
            if (contados.size == 1) {
                dialogMerchant.dismiss()
                mposController?.sendPay(contados[0]?.merchant)
                return@setOnClickListener
            }
            showMerchants(contados)
        }

        // Cancel re-enables and clears the form so a new sale can start.
        cancel.setOnClickListener {
            dialogMerchant.dismiss()
            enableViews(true)
            clearViews()
        }
    }

    override fun onReturnDCCInformationTransaction(
        localDCC: MPosDCCTransaction?,
        foreignDCC: MPosDCCTransaction?
    ) {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(com.telvinix.mitpv.nextpay.R.layout.dialog_dcc)
        dialog.setCancelable(false)

        dialog.window?.apply {
            setDialogWindowParams()
        }

        val localCurrency = dialog.findViewById<TextView>(com.telvinix.mitpv.nextpay.R.id.localCurrency)
        val foreignCurrency = dialog.findViewById<TextView>(com.telvinix.mitpv.nextpay.R.id.foreignCurrency)
        val localAmount = dialog.findViewById<TextView>(com.telvinix.mitpv.nextpay.R.id.localAmount)
        val foreignAmount = dialog.findViewById<TextView>(com.telvinix.mitpv.nextpay.R.id.foreignAmount)
        val doLocalDCC = dialog.findViewById<LinearLayout>(com.telvinix.mitpv.nextpay.R.id.doLocalDCC)
        val doForeignDCC = dialog.findViewById<LinearLayout>(com.telvinix.mitpv.nextpay.R.id.doForeignDcc)
        val buttonCancelDcc = dialog.findViewById<Button>(com.telvinix.mitpv.nextpay.R.id.buttonCancelDcc)

        val acceptLocal = dialog.findViewById<TextView>(com.telvinix.mitpv.nextpay.R.id.acceptLocal)

        localCurrency.text = localDCC?.currencyCode
        foreignCurrency.text = foreignDCC?.currencyCode
        localAmount.text = "${localDCC?.currencySimbol}${localDCC?.amount}"
        foreignAmount.text = "${foreignDCC?.currencySimbol}${foreignDCC?.amount}"

        acceptLocal.text =
            "${getString(com.telvinix.mitpv.nextpay.R.string.label_accept)} ${localDCC?.currencyCode}"

        doLocalDCC.setOnClickListener {
            // Picking a currency sets the DCC mode and closes the dialog; the controller carries
            // on with the transaction.
            mposController?.setDCCTransactionMode(MPosDCCTypeTransaction.CURRENCY_LOCAL)
            dialog.dismiss()
        }

        doForeignDCC.setOnClickListener {
            mposController?.setDCCTransactionMode(MPosDCCTypeTransaction.CURRENCY_FOREIGN)
            dialog.dismiss()
        }

        // Cancelling stops the whole transaction, not just this dialog.
        buttonCancelDcc.setOnClickListener {
            dialog.dismiss()
            mposController?.stopTransaction()
        }

        dialog.show()
    }

    override fun onReturnBanPayment(transactionResult: BeanBanTransaction?, error: MITError?) {
        enableViews(true)
        // It counts as a failure only when there is an error and no result. If both are present,
        // the error is passed on into toBanTransaction.
        if (error != null && transactionResult == null) {
            val errorDescription = error.description?.let {
                Utilities.formatErrorDescription(it)
            } ?: ""
            showDialog(errorDescription, false)
            return
        }

        transactionResult?.let { beanTransaction ->
            beanTransaction.transaction?.let { mposTransaction ->
                val transaction = mposTransaction.toBanTransaction(error)

                // Only pending or approved transactions are stored locally; the detail screen
                // opens for any status.
                if (transaction.mitStatus == BanStatus.PENDING ||
                    transaction.mitStatus == BanStatus.APPROVED
                ) {
                    getSellViewModel().saveBanTransaction(transaction)
                }

                val transactionIntent = Intent(requireActivity(), BanTransactionDetailActivity::class.java)
                transactionIntent.putExtra("nextpaytransaction", transaction)
                transactionIntent.putExtra("banresult", true)
                clearViews()
                requireActivity().finish()
                startActivity(transactionIntent)
            }
        }
    }

    override fun onReturnTransactionResult(transactionResult: MPosTransaction?) {
        // Returns early if the fragment is no longer attached, before binding or requireActivity
        // are used.
        val activity = getActivity() ?: return
        // Only approved results are saved, under "VENTA". ResultActivity still opens for declined
        // or null results.
        if (transactionResult?.response == MPosResponse.APPROVED) {
            Utilities.saveTransaction(transactionResult, activity, "VENTA")
        }
        val transactionIntent = Intent(activity, ResultActivity::class.java)
            .putExtra("nextpaytransaction", transactionResult)
            .putExtra("email", binding!!.email.text.toString())
            .putExtra("card", binding!!.card.text.toString())
        enableViews(true)
        clearViews()
        startActivity(transactionIntent)
        requireActivity().finish()
    }

    override fun onReturnUrlPayment(paymentLink: String?, error: MPosError?) {
        enableViews(true)
        if (paymentLink != null) {
            getActivity()?.apply {
                val intent = Intent(this, PaymentLinkActivity::class.java)
                    .putExtra("urlPayment", paymentLink)
                    .putExtra(
                        "amount",
                        binding!!.viewAmount.amount.text.toString().replace("$", "")
                    )
                startActivity(intent)
            }
            clearViews()
            return
        }
        // Reached only when no link came back; a null error or description shows an empty message.
        val errorDescription = error?.description?.let {
            Utilities.formatErrorDescription(it)
        } ?: ""
        showDialog(errorDescription, false)
    }

    override fun onItemClicked(merchant: MPosMerchant) {
        Utilities.showLog("se dio clcik en el merchant ${merchant.merchant}")
        // The adapter that calls this is created only in onReturnMerchants, after dialogMerchant
        // is assigned.
        dialogMerchant.dismiss()
        mposController?.sendPay(merchant.merchant)
    }

    override fun onInternetConnection(isConnected: Boolean) {
        Utilities.showLog("onInternetConnection $isConnected")
        // While offline, the user is prompted to save instead of paying online.
        isPrompToSave = !isConnected
        changePayHint(paymentMethod, isConnected)
        validatePaymentLink(paymentMethod, isConnected)
    }

    var isPrompToSave = false

    private fun updateConnection() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (CONNECTIVITY_CHANGE_ACTION == action) {

                    // cuando se declara como no esta conectado a internet
                    if (!ConnectionHelper.isConnectedOrConnecting(context)) {
                        // -1L means no disconnect has been recorded yet, so the first one only
                        // stores its time and then goes on to the offline transition.
                        if (ConnectionHelper.lastNoConnectionTs == -1L) {
                            ConnectionHelper.lastNoConnectionTs =
                                System.currentTimeMillis()
                        } else {
                            // Debounce: a disconnect within 1000 ms of the last recorded one only
                            // refreshes the views. For example, disconnects at 5000 ms and 5400 ms
                            // are 400 ms apart, so the second is skipped; one at 6200 ms is 1200
                            // ms after 5000 ms and is processed, storing a new timestamp.
                            if (System.currentTimeMillis() - ConnectionHelper.lastNoConnectionTs > 1000) {
                                ConnectionHelper.lastNoConnectionTs =
                                    System.currentTimeMillis()
                            } else {
                                Utilities.showLog("********** Holis")
                                validateConnectionViews()
                                return
                            }
                        }

                        // Only the first offline event after being online flips the state and
                        // updates the hint and payment link; repeated offline events just refresh
                        // the views.
                        if (ConnectionHelper.isOnline) {
                            ConnectionHelper.isOnline = false
                            Utilities.showLog("********** No hay conexión en moto")
                            isPrompToSave = true
                            changePayHint(getPaymentMethod(), ConnectionHelper.isOnline)
                            validatePaymentLink(getPaymentMethod(), ConnectionHelper.isOnline)

                        } else {
                            Utilities.showLog("********** Holis")
                            validateConnectionViews()
                        }
                    } else {
                        ConnectionHelper.isOnline = true
                        Utilities.showLog("********** Hay conexión en moto")
                        isPrompToSave = false
                        // On reconnect, the date label is reset to currentDate if another date was
                        // selected.
                        if (getSelectedDate() != currentDate) {
                            binding!!.date.text =
                                "${resources.getString(com.telvinix.mitpv.nextpay.R.string.label_date)} $currentDate"
                        }
                        changePayHint(getPaymentMethod(), ConnectionHelper.isOnline)
                        validatePaymentLink(getPaymentMethod(), ConnectionHelper.isOnline)
                    }
                }
            }
        }
        // From API 33 on, registerReceiver takes an explicit export flag.
        if (Build.VERSION.SDK_INT >= 33) {
            activity?.registerReceiver(
                receiver,
                intentFilter,
                Context.RECEIVER_EXPORTED
            )
        } else {
            activity?.registerReceiver(receiver, intentFilter)
        }
    }

    inner class CheckForConnection : AsyncTask<Void, Void, Void>() {

        override fun onPreExecute() {
        }

        override fun doInBackground(vararg params: Void?): Void? {
            updateConnection()
            return null
        }
    }

    val currentDate: String = ""

    fun getSelectedDate(): String {
        // A blank date label means currentDate. Otherwise the label prefix is removed and the rest
        // is trimmed, leaving only the selected date text.
        return if (binding!!.date.text.isNullOrBlank()){
            currentDate
        }else{
            "${binding!!.date.text}".replace("${resources.getString(com.telvinix.mitpv.nextpay.R.string.label_date)}", "").trim()
        }
    }

}
