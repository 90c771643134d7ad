/*
 * Shows the details of one payment transaction passed in the intent, then asks the mPOS controller
 * for the actions allowed on it and for an online lookup that supplies its token. The controller
 * answers through the overridden callbacks. The actions callback fills the option grid with
 * resend-voucher and cancel entries, the lookup callback shows the token for the matching folio,
 * and the cancel callback saves the cancellation and opens the result screen. Picking an option
 * disables the grid until a dialog button or a result enables it again.
 */
package com.telvinix.mitpv.nextpay.activities

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.TextView
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.adapters.GridOptionsAdapter
import com.telvinix.mitpv.nextpay.beans.BeanItemGrid
import com.telvinix.mitpv.nextpay.beans.BeanTransaction
import com.telvinix.mitpv.nextpay.databinding.ActivityTransactionDetailBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.setDialogWindowParams
import java.io.Serializable
import mx.com.telvinix.mposintegration.beans.MPosError
import mx.com.telvinix.mposintegration.beans.MPosTransaction
import mx.com.telvinix.mposintegration.beans.MPosTransactionActions

class TransactionDetailActivity : BaseActivity() {

    @Suppress("ktlint:standard:property-naming", "PropertyName")
    var tpOperation: String? = null
    private lateinit var binding: ActivityTransactionDetailBinding
    private var transactionResult: BeanTransaction? = null
    /**
     * Becomes true only when both requests were sent without throwing. Whichever lookup callback
     * returns first clears it, and onMPosError hides its dialog while it is true.
     */
    private var isSearching = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTransactionDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun init() {
        // On API 33 and above the typed overload is used; older versions cast with as?. In both
        // cases a missing or wrong-typed "nextpaytransaction" extra leaves transactionResult null,
        // and every label below is then blank.
        transactionResult = if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("nextpaytransaction", BeanTransaction::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("nextpaytransaction") as? BeanTransaction
            }
        } else {
            null
        }
        // These run before the mposController calls further down. Those calls use ?., so they are
        // skipped silently if the controller is null.
        initCredentials()
        initController()
        setHomeButton()
        binding.tpOperationLabel.text = transactionResult?.tpOperation
        binding.amount.text =
            getString(R.string.label_amount_arg, Utilities.formatAmount(transactionResult?.amount))
        binding.reference.text = transactionResult?.reference
        binding.auth.text = transactionResult?.auth
        binding.operation.text = transactionResult?.folio
        binding.maskedPan.text =
            getString(R.string.label_maskedpan_arg, transactionResult?.ccNumber)
        binding.tokenClipboard.setOnClickListener {
            Utilities.copyToClipboard(
                this,
                "El token",
                binding.token.text.toString(),
            )
        }
        // If transactionResult is null, toString() sends the text "null" as both folio and
        // reference.
        try {
            mposController?.getTransactionActions(
                transactionResult?.folio.toString(),
                transactionResult?.reference.toString(),
            )
            mposController?.webOnlineQuery(transactionResult?.reference, transactionResult?.date)
            isSearching = true
        } catch (e: Exception) {
            Utilities.showLog(e)
            isSearching = false
        }
    }

    /**
     * The dialog cannot be closed by back or by touching outside it, so only Cancel or Accept
     * closes it. Cancel enables the grid again. Accept shows progress and leaves the grid disabled
     * until onReturnCancelTransactionResult runs.
     */
    private fun dialogConfirm() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirmation)
        dialog.setCancelable(false)
        val window = dialog.window
        if (window != null) {
            window.setDialogWindowParams()
        }
        val texto = dialog.findViewById<TextView>(R.id.message)
        val accept = dialog.findViewById<Button>(R.id.accept)
        val cancel = dialog.findViewById<Button>(R.id.cancel)
        texto.text = resources.getString(R.string.label_confirm_cancel)
        cancel.setOnClickListener {
            dialog.dismiss()
            binding.progressTransaction.visibility = View.GONE
            binding.options.isEnabled = true
        }
        accept.setOnClickListener {
            dialog.dismiss()
            binding.progressTransaction.visibility = View.VISIBLE
            // For CASHBACK the amount sent for cancellation is Utilities.getTotal of amount and
            // amountCash; the transaction keeps its own amount.
            var amount = transactionResult?.amount
            if (transactionResult?.tpOperation == "CASHBACK") {
                amount = Utilities.getTotal(
                    transactionResult?.amount!!,
                    transactionResult?.amountCash!!,
                )
            }
            // The !! operators throw NullPointerException if folio, auth or the amount is null.
            mposController?.cancelTransaction(
                transactionResult?.folio!!,
                transactionResult?.auth!!,
                amount!!,
                userController,
            )
        }
        dialog.show()
    }

    /**
     * The error dialog is skipped while a lookup is pending, because each lookup callback reports
     * its own failure. The grid is enabled again in every case.
     */
    override fun onMPosError(error: MPosError?) {
        var desc: String? = error?.description?.let { Utilities.formatErrorDescription(it) }
        if (desc == null) {
            desc = ""
        }
        Utilities.showLog("onMPosError $desc")
        if (!isSearching) {
            showDialog(null, desc, false)
        }
        binding.options.isEnabled = true
    }

    override fun onReturnTransactionActions(
        actions: MPosTransactionActions?,
        mPosError: MPosError?,
    ) {
        Utilities.showLog("onReturnTransactionActions")
        // isSearching is cleared before the check below, so the error dialog in the null branch is
        // always shown.
        isSearching = false
        when (actions) {
            null -> {
                var desc: String? = mPosError?.description?.let { Utilities.formatErrorDescription(it) }
                if (desc == null) {
                    desc = ""
                }
                Utilities.showLog("Error $desc")
                if (!isSearching) {
                    showDialog(null, desc, false)
                }
            }

            else -> {
                val arrayList: ArrayList<BeanItemGrid> = ArrayList()
                if (actions.isEmail) {
                    val msg = getString(R.string.label_resend_voucher)
                    arrayList.add(BeanItemGrid(msg, R.drawable.ic_email))
                }
                if (actions.isCancelable) {
                    // Cancel is offered only when the amount string has no minus sign. For
                    // example, "-150.00" gets only the resend option. The !! throws if the
                    // transaction or its amount is null.
                    if (!transactionResult?.amount!!.contains("-")) {
                        val msg = getString(R.string.button_cancel_transaction)
                        arrayList.add(BeanItemGrid(msg, R.drawable.ic_cancel_list_item))
                    }
                }
                val itemGridAdapter = GridOptionsAdapter(this, arrayList)
                binding.options.adapter = itemGridAdapter
                binding.options.onItemClickListener =
                    OnItemClickListener { parent, _, position, _ ->
                        val selectedItem: BeanItemGrid =
                            parent.getItemAtPosition(position) as BeanItemGrid
                        Utilities.showLog("GridView item clicked : ${selectedItem.name} \nAt index position : $position")
                        Utilities.showLog("GridView item clicked : $selectedItem \nAt index position : $position")
                        binding.options.isEnabled = false
                        // Items are matched by their display text against the same string
                        // resources used to build them.
                        if (selectedItem.name.toString() == getString(R.string.label_resend_voucher)) {
                            startActivity(
                                Intent(this, VoucherActivity::class.java)
                                    .putExtra("nextpaytransaction", transactionResult as Serializable?)
                                    .putExtra("detail", true),
                            )
                            // Finishing here removes this screen, so backing out of the voucher
                            // does not return to it.
                            finish()
                        } else if (selectedItem.name.toString() == getString(R.string.button_cancel_transaction)) {
                            dialogConfirm()
                        }
                    }
            }
        }
    }

    override fun onReturnWebOnlineQuery(
        transactionsList: ArrayList<MPosTransaction>?,
        mPosError: MPosError?,
    ) {
        isSearching = false
        when (transactionsList) {
            null -> {
                val desc = mPosError?.description?.let { Utilities.formatErrorDescription(it) }
                showDialog(
                    null,
                    desc ?: "",
                    false,
                )
            } else -> {
            // Only an entry whose folio equals this transaction's folio sets the token. With no
            // match the token view keeps its initial content; with several matches, the last one
            // wins.
            for (transac in transactionsList) {
                Utilities.showLog("transaction consulta $transac")
                if (transac.folio == transactionResult?.folio) {
                    binding.token.text = transac.token
                    // The copy button and its label appear only for a non-empty token; a null or
                    // "" token hides both.
                    binding.tokenClipboard.visibility =
                        if (!transac.token.isNullOrEmpty()) View.VISIBLE else View.GONE
                    binding.labelToken.visibility =
                        binding.tokenClipboard.visibility
                }
            }
        }
        }
    }

    override fun onReturnCancelTransactionResult(
        transactionResult: MPosTransaction?,
        mPosError: MPosError?,
    ) {
        binding.progressTransaction.visibility = View.GONE
        binding.options.isEnabled = true
        // This is assigned before the null check, so it is "CANCELACION" even when the
        // cancellation failed.
        tpOperation = "CANCELACION"
        when (transactionResult) {
            null -> {
                val desc: String? = mPosError?.description?.let { Utilities.formatErrorDescription(it) }
                showDialog(null, desc ?: "", false)
            }
            else -> {
                Utilities.saveTransaction(
                    transactionResult,
                    this,
                    tpOperation,
                )
                // finish() only marks this activity to close, so the startActivity below still
                // launches ResultActivity, with flags for a cancellation that needs a signature.
                finish()
                val intent = Intent(this, ResultActivity::class.java)
                    .putExtra("nextpaytransaction", transactionResult as Serializable)
                    .putExtra("isCancel", true)
                    .putExtra("sign", true)
                startActivity(intent)
            }
        }
    }
}
