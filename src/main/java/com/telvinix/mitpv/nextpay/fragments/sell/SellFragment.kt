package com.telvinix.mitpv.nextpay.fragments.sell

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.google.android.material.snackbar.Snackbar
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.adapters.MerchantAdapter
import com.telvinix.mitpv.nextpay.beans.PaymentMethodEnum
import com.telvinix.mitpv.nextpay.databinding.FragmentSellBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.extensions.getDouble
import dagger.hilt.android.AndroidEntryPoint
import io.card.payment.CreditCard
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mx.com.telvinix.mitcontroller.beans.BeanPolicyStatus
import mx.com.telvinix.mitcontroller.beans.MITError
import mx.com.telvinix.mitcontroller.enums.MITCardType
import mx.com.telvinix.mitcontroller.enums.NpPaymentMode
import mx.com.telvinix.mitcontroller.enums.NpReferenceType

@AndroidEntryPoint
class SellFragment : Hilt_SellFragment(R.layout.fragment_sell), MerchantAdapter.OnItemClickListener {

    var binding: FragmentSellBinding? = null
    var currencyValue: String = ""
    private val sellViewModel: SellViewModel by viewModels()
    private var dialogMerchant: Dialog? = null
    private var receiver: BroadcastReceiver? = null
    var isPrompToSave: Boolean = false
    var arrayListCurrency: ArrayList<String>? = null
    private var cardDate: String? = null
    private var isLocalLimitDate = false
    var localLimitDate: Date? = null

    private var isScanning = false
    var paymentMethod = PaymentMethodEnum.CARD
    private var isCLABEVisible = false
    val currentDate = Utilities.getCurrentDate()

    var generatePaymentLink = false

    var policyStatus: BeanPolicyStatus? = null
    var referenceType: NpReferenceType? = null
    var strReferenceType = ""

    var merchantAmex: String? = null
    var merchantVMC: String? = null


    internal fun validateBankAccountNumber() {
        mitController?.validateBankAccountNumber(binding!!.clabe.text.toString().trim().replace(" ", ""))
    }

    //region Validate Account
    override fun onReturnValidatedAccount(isAccountValid: Boolean, error: MITError?) {

        // Views stay disabled while a request is in flight. Every error path re-enables them
        // before returning.
        enableViews(false)
        error?.let {
            showDialog(error.getDescription(), false)
            binding!!.clabeLayout.requestFocus()
            enableViews(true)
            return
        }
        if (isAccountValid) {
            // Amounts above 49999.99 need an extra limit check on the account. Smaller amounts
            // skip it by calling the result handler directly with true.
            if (binding!!.viewAmount.amount.text.toString()
                    .getDouble() > 49999.99
            ) {
                mitController?.validateBanMaxAmount(
                    binding!!.viewAmount.amount.text.toString().replace("$", ""),
                    binding!!.clabe.text.toString()
                )
            } else {
                onReturnBanMaxAmount(true, null)
            }
        }
    }

    override fun onReturnBanMaxAmount(validAmount: Boolean?, error: MITError?) {

        if (validAmount == true) {
            // referenceType must be set before this point or the !! throws. The promotion passes
            // only the spinner text before its first space.
            mitController?.doBanPayment(userController,
                binding!!.cardholder.text.toString().trim(),
                binding!!.clabe.text.toString(),
                binding!!.viewAmount.amount.text.toString().replace("$", ""),
                binding!!.email.text.toString(),
                binding!!.spnPromotion.adapter.getItem(binding!!.spnPromotion.selectedItemPosition).toString().substringBefore(" "),
                binding!!.viewAmount.reference.text.toString(),
                referenceType!!,
                binding!!.spnBusinessLine.adapter.getItem(binding!!.spnBusinessLine.selectedItemPosition).toString(),
                NpPaymentMode.ONLINE)
        } else {
            // A false or null result with no error falls back to the generic max-amount message.
            val message = error?.let { error.getDescription() } ?: getString(R.string.error_account_max_amount)

            showDialog("$message", false)
            binding!!.clabeLayout.requestFocus()
            enableViews(true)
        }
    }

    //endregion

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSellBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (null == activity) return

        init(this.requireActivity())

        // The connection check runs on the shared thread pool, off the main thread.
        CheckForConnection().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when a receiver was registered, since unregistering an unknown receiver
        // throws.
        if (null != receiver) {
            Utilities.showLog("Se destruye servicio")

            activity?.unregisterReceiver(receiver)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the reference scanner
        if (resultCode == 790 && data != null) {
            // Throws if the result carries no "data" extra. An empty string only shows the
            // snackbar.
            val scannedReference = data.getStringExtra("data")!!
            if (scannedReference.isNotEmpty()) {
                binding!!.viewAmount.reference.setText(scannedReference)
            } else {
                Snackbar.make(
                    binding!!.viewAmount.amount,
                    getString(R.string.error_unsupported_scan),
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }
        // Result of the card.io card scanner
        if (requestCode == 121) {
            // A successful scan flips isScanning twice, leaving it unchanged. A cancelled scan
            // flips it once.
            isScanning = !isScanning
            var resultDisplayStr: String
            if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                // API 33+ uses the typed getParcelableExtra. Older versions cast the untyped
                // result. The !! throws if the extra is not a CreditCard.
                val card: CreditCard = if (Build.VERSION.SDK_INT >= 33) {
                    data.getParcelableExtra("io.card.payment.scanResult", CreditCard::class.java)
                } else {
                    data.getParcelableExtra<Parcelable>("io.card.payment.scanResult") as? CreditCard
                }!!
                resultDisplayStr = "Card Number: " + card.redactedCardNumber + "\n"
                Utilities.showLog("Card Number: " + card.redactedCardNumber)
                binding!!.card.setText(card.cardNumber)
                isScanning = !isScanning
                if (card.isExpiryValid) {
                    resultDisplayStr += "Expiration Date: " + card.expiryMonth + "/" + card.expiryYear + "\n"
                    // Pads single-digit months and keeps the last two year digits, e.g. month 3,
                    // year 2027 becomes "03/27".
                    if (card.expiryMonth.toString().length == 1) {
                        binding!!.expirationDate.setText("0" + card.expiryMonth + "/" + card.expiryYear.toString().takeLast(2))
                    } else {
                        binding!!.expirationDate.setText(card.expiryMonth.toString() + "/" + card.expiryYear.toString().takeLast(2))
                    }
                }
                if (card.cvv != null) {
                    resultDisplayStr += "CVV has " + card.cvv.length + " digits.\n"
                }
                if (card.postalCode != null) {
                    resultDisplayStr += "Postal Code: " + card.postalCode + "\n"
                }
            } else {
                resultDisplayStr = "Scan was canceled."
            }
            Utilities.showLog("String resultDisplayStr $resultDisplayStr")
        }
    }

    private fun init(
        context: Context
    ) {
        // Credentials load on the IO dispatcher first. Merchants are set up on the main thread
        // only after that finishes.
        MainScope().launch(Dispatchers.IO) {
            initCredentials()
            withContext(Dispatchers.Main) {
                initMerchants(context)
            }
        }
    }

    //region Validate CardType
    internal fun validateCardType() {
        val cardNumber = binding!!.card.text.toString()

        // References starting with "004" are accepted only with a debit card, so the card type is
        // checked before the policy.
        if (binding!!.viewAmount.reference.text.toString().startsWith("004")) {
            if (cardNumber.length <= 8) {
                mitController?.getCardType(cardNumber)
            } else {
                // The card type lookup gets at most the first 8 digits, e.g. a 16-digit number
                // sends its first 8.
                mitController?.getCardType(cardNumber.substring(0,8))
            }
        } else {
            checkPolicy()
        }
    }

    override fun onReturnCardType(cardType: MITCardType, error: MITError?) {
        enableViews(false)
        error?.let {
            showDialog(error.getDescription(), false)
            enableViews(true)
            return
        }
        Utilities.showLog("Card detected: $cardType")

        // Any non-debit card is rejected for "004" references, and the views are re-enabled so the
        // user can change the card.
        if (cardType != MITCardType.DEBIT) {
            showDialog(getString(R.string.mt_error_payment_ref004), false)
            enableViews(true)
        } else {
            checkPolicy()
        }
    }



    override fun onValidatePolicyResponse(policy: BeanPolicyStatus?, error: MITError?) {
        // Responses that arrive while binding is null are ignored.
        if (binding == null) return

        enableViews(false)
        error?.let {
            showDialog(error.description, false)
            enableViews(true)
            return
        }

        // The same policy response serves both flows, and the flag from checkPolicy decides which
        // one runs.
        if (generatePaymentLink) {

            //check if selected reference type is Referenced Reference
            if (binding!!.spnReferenceType.adapter.getItem(binding!!.spnReferenceType.selectedItemPosition).toString() == getString(R.string.label_referenced_reference)) {
                if (!Utilities.validateReferencedReference(binding!!.viewAmount.reference.text.toString())) {
                    showDialog(getString(R.string.error_reference), false)
                    enableViews(true)
                    return
                }
            }

            // The policy flag is true when a policy was found or only cash payment applies.
            generatePaymentLink(
                policy?.isPolicyFound() == true || payCashOnly(),
                Utilities.validate004ReferencesForPaymentLink(binding!!.viewAmount.reference.text.toString())
            )
        } else {
            // The policy is kept for the card-not-present flow to use later.
            policyStatus = policy
            doCardNotPresentTransaction()
        }
    }



    internal fun checkPolicy(isPaymentLink: Boolean = false) {
        // The flag must be set before the request, because onValidatePolicyResponse reads it to
        // choose between a payment link and a card charge.
        generatePaymentLink = isPaymentLink
        mitController?.validatePolicy(
            "0",
            binding!!.viewAmount.reference.text.toString()
        )
    }

    internal fun doCardNotPresentTransaction() {
        // Utilities.getCurrency must return a value for currencyValue, or the !! throws. The
        // amount is sent without its "$" sign.
        mposController?.doCardNotPresentTransaction(
                binding!!.viewAmount.amount.text.toString().replace("$", ""),
                binding!!.viewAmount.reference.text.toString(),
                Utilities.getCurrency(currencyValue)!!,
                userController,
                binding!!.card.text.toString(),
                binding!!.expirationDate.text.toString(),
                binding!!.cardholder.text.toString(),
                binding!!.cvv.text.toString()
            )

    }

    inner class CheckForConnection : AsyncTask<Void?, Void?, Void?>() {
        override fun onPreExecute() {}

        @SuppressWarnings("deprecation")
        override fun doInBackground(vararg params: Void?): Void? {
            updateConnection()
            return null
        }
    }

}
