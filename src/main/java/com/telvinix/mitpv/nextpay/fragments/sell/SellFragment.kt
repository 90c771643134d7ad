/*
 * Runs a card-not-present sale form: it checks the cardholder, card or CLABE account, amount,
 * reference, birthday and email, then hands them to mitController and mposController, whose
 * answers return through the overridden callbacks. A card sale passes validateCardType,
 * checkPolicy, onValidatePolicyResponse and doCardNotPresentTransaction before the merchant and
 * DCC dialogs and onReturnTransactionResult; a CLABE sale passes validateBankAccountNumber,
 * onReturnValidatedAccount and onReturnBanMaxAmount to onReturnBanPayment. Spinner and tab
 * listeners keep paymentMethod, referenceType and the visible fields in step, and text watchers
 * rebuild the automatic reference. A connectivity receiver and the date dialog switch the pay and
 * payment-link buttons between online and offline modes.
 */
package com.telvinix.mitpv.nextpay.fragments.sell

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.activities.BanTransactionDetailActivity
import com.telvinix.mitpv.nextpay.activities.PaymentLinkActivity
import com.telvinix.mitpv.nextpay.activities.ResultActivity
import com.telvinix.mitpv.nextpay.activities.ScanActivity
import com.telvinix.mitpv.nextpay.adapters.MerchantAdapter
import com.telvinix.mitpv.nextpay.background.ConnectionHelper
import com.telvinix.mitpv.nextpay.beans.PaymentMethodEnum
import com.telvinix.mitpv.nextpay.database.room.domain.BanStatus
import com.telvinix.mitpv.nextpay.database.room.domain.toBanTransaction
import com.telvinix.mitpv.nextpay.databinding.FragmentSellBinding
import com.telvinix.mitpv.nextpay.utilities.CardTransformationMethod
import com.telvinix.mitpv.nextpay.utilities.REQUEST_CODE_CARDIO
import com.telvinix.mitpv.nextpay.utilities.DateTextWatcher
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.Utilities.empty
import com.telvinix.mitpv.nextpay.utilities.extensions.CTA_CLABE_MAX_AMOUNT
import com.telvinix.mitpv.nextpay.utilities.extensions.generateDate
import com.telvinix.mitpv.nextpay.utilities.extensions.getDouble
import com.telvinix.mitpv.nextpay.utilities.extensions.isWrongBirthdayDate
import com.telvinix.mitpv.nextpay.utilities.setDialogWindowParams
import com.telvinix.mitpv.nextpay.utilities.validations.BanValidator
import com.telvinix.mitpv.nextpay.utilities.validations.ExpirationValidatorShortVersion
import dagger.hilt.android.AndroidEntryPoint
import io.card.payment.CreditCard
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mx.com.telvinix.mitcontroller.beans.BeanBanTransaction
import mx.com.telvinix.mitcontroller.beans.BeanPolicyStatus
import mx.com.telvinix.mitcontroller.beans.MITError
import mx.com.telvinix.mitcontroller.enums.MITCardType
import mx.com.telvinix.mitcontroller.enums.NpPaymentMode
import mx.com.telvinix.mitcontroller.enums.NpReferenceType
import mx.com.telvinix.mposintegration.beans.MPosDCCTransaction
import mx.com.telvinix.mposintegration.beans.MPosError
import mx.com.telvinix.mposintegration.beans.MPosMerchant
import mx.com.telvinix.mposintegration.beans.MPosTransaction
import mx.com.telvinix.mposintegration.enums.MPosCardType
import mx.com.telvinix.mposintegration.enums.MPosDCCTypeTransaction
import mx.com.telvinix.mposintegration.enums.MPosResponse
import mx.com.telvinix.mposintegration.utilities.InputsValidator
import mx.com.telvinix.mposintegration.utilities.UserUtilities

/**
 * Hilt entry point, so fields such as sellViewModel are filled by the framework. Controller
 * results arrive as overrides from the base class, and taps in the installment list arrive through
 * onItemClicked as the MerchantAdapter listener.
 */
@AndroidEntryPoint
class SellFragment : Hilt_SellFragment(R.layout.fragment_sell), MerchantAdapter.OnItemClickListener {

    /**
     * Holds the view binding between onCreateView and view teardown; onValidatePolicyResponse
     * reads this nullable field directly so a late answer can be dropped without throwing.
     */
    private var _binding: FragmentSellBinding? = null

    /**
     * The getter asserts non-null, so any access before onCreateView assigns it throws
     * NullPointerException. The setter is private, so only this class can replace the binding.
     */
    var binding: FragmentSellBinding get() = _binding!!
        private set(value) {
            _binding = value
        }
    /**
     * Currency code for the sale. Choosing the CLABE tab forces it to "MXN". Utilities.getCurrency
     * must map it to a value, because every caller asserts that result non-null, and
     * onReturnMerchants keeps only cash merchants whose currency text equals it.
     */
    var currencyValue: String = ""
    private val sellViewModel: SellViewModel by viewModels()
    /**
     * Created in onReturnMerchants. showMerchants and onItemClicked dismiss it, so they may only
     * run after that callback has built the dialog; otherwise the lateinit access throws.
     */
    private lateinit var dialogMerchant: Dialog
    /**
     * Connectivity receiver registered by updateConnection. It is unregistered before a new one is
     * registered and again in onDestroy, so at most one instance is registered on the activity
     * through these paths.
     */
    private var receiver: BroadcastReceiver? = null
    /**
     * True when the sale would be stored instead of sent now: set while offline and when
     * compareDates accepts a future date; cleared when the connection returns.
     */
    var isPrompToSave: Boolean = false
    var arrayListCurrency: ArrayList<String>? = null
    /**
     * Copy of the expiration field, written by the watcher in expirationFormat after each edit.
     * validateOnlineInputs reads it as MM/YY, taking the month from characters 0-1 and the year
     * from 3-4.
     */
    private var cardDate: String? = null
    /**
     * True only while the private-individual business line is selected; compareDates then checks
     * the chosen date against localLimitDate instead of the user's limitDate.
     */
    private var isLocalLimitDate = false
    var localLimitDate: Date? = null

    /**
     * Flipped around a card.io result so the card TextWatcher lets the whole scanned number be
     * inserted at once instead of undoing it as a paste.
     */
    private var isScanning = false
    var paymentMethod = PaymentMethodEnum.CARD
    private var isCLABEVisible = false
    /**
     * Today's date as text, taken once when the fragment is built. It is compared as a string with
     * the picked and displayed dates, so both must use the same format; compareDates also parses
     * it with dd/MM/yyyy when the user has no limitDate.
     */
    val currentDate = Utilities.getCurrentDate()

    /**
     * Set by checkPolicy before the policy request; onValidatePolicyResponse reads it to decide
     * whether the answer leads to a payment link or to a card charge.
     */
    var generatePaymentLink = false

    /**
     * Policy answer kept for card charges. onReturnMerchants reads it once for the
     * private-individual line and then clears it, so the next sale starts without it.
     */
    var policyStatus: BeanPolicyStatus? = null
    /**
     * Reference kind sent with CLABE payments; onReturnBanMaxAmount asserts it non-null, so a
     * reference-type selection or onNothingSelected must have set it first.
     */
    var referenceType: NpReferenceType? = null
    /**
     * Code kept alongside referenceType: "01" for automatic references, "02" for manual and
     * referenced ones.
     */
    var strReferenceType = ""

    /**
     * Merchant ids taken from the user's MOTO affiliations by getMerchants; each stays null when
     * its affiliation text is missing or has no merchant= entry.
     */
    var merchantAmex: String? = null
    var merchantVMC: String? = null

    private val isConnectedMerchant = true

    lateinit var alertDialog: Dialog

    private var initialDate: Long = Date().time
    private var finalDate: Long = Date().time

    private var isCvvVisible = false

    private enum class PayByEnum {
        L1002, L1253, I1255, T1011
    }

    private var premerchant: String? = null

    private var txtPre = "{   \"policy_id\":\"\", \"merchant_info\":"
    private var txtPost = ",   \"device_info\":{     \"os\":\"Android\",     \"os_version\":\"30\",     \"manufacturer\":\"samsung\",     \"model\":\"SM-A528M\",     \"mobile_app_info\":{       \"device_id\":\"ffd8e71f72bc8040\",       \"installation_id\":\"3d15dac0-4400-4988-95ae-7eb211f88eb6\"     }   } }"

    /**
     * Filled by initPreferences from default SharedPreferences under key "strFld", defaulting to
     * "0"; reading it before initPreferences throws because it is lateinit.
     */
    private lateinit var strFld: String


    /**
     * Starts the CLABE sale: all spaces are stripped from the account before the request, and the
     * answer arrives in onReturnValidatedAccount.
     */
    internal fun validateBankAccountNumber() {
        mitController?.validateBankAccountNumber(binding!!.clabe.text.toString().trim().replace(" ", ""))
    }

    //region Validate Account
    override fun onReturnValidatedAccount(isAccountValid: Boolean, error: MITError?) {

        // Locks the form and shows the progress overlay while the account chain runs; each error
        // branch below re-enables it before returning.
        enableViews(false)
        // A controller error wins over the validity flag: the error text is shown and focus
        // returns to the account field.
        error?.let {
            showDialog(error.getDescription(), false)
            binding!!.clabeLayout.requestFocus()
            enableViews(true)
            return
        }
        // Amounts above CTA_CLABE_MAX_AMOUNT need a server check of the account's limit; smaller
        // amounts call onReturnBanMaxAmount(true, null) directly, so both paths end in the same
        // payment step.
        if (isAccountValid) {
            if (binding!!.viewAmount.amount.text.toString()
                    .getDouble() > CTA_CLABE_MAX_AMOUNT
            ) {
                // The "$" sign is stripped here, but thousands separators are passed on as typed.
                mitController?.validateBanMaxAmount(
                    binding!!.viewAmount.amount.text.toString().replace("$", ""),
                    binding!!.clabe.text.toString()
                )
            } else {
                onReturnBanMaxAmount(true, null)
            }
        }
    }

    /**
     * Sends the CLABE payment once the amount is allowed. The promotion is the text before the
     * first space of the spinner item, which initSpinners builds as "key - description", so "12 -
     * X" sends "12"; the business line is sent as its full label. The answer comes back in
     * onReturnBanPayment.
     */
    override fun onReturnBanMaxAmount(validAmount: Boolean?, error: MITError?) {

        if (validAmount == true) {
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
            // A null or false validAmount both count as a rejection; the controller's description
            // is preferred, with the local max-amount message as fallback.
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
        // Inflated without attaching to the container; the fragment returns the root and the
        // framework attaches it.
        binding = FragmentSellBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Skips setup when the fragment is not attached, since init and the receiver both need the
        // activity.
        if (null == activity) return

        // Credential loading starts first; CheckForConnection then registers the connectivity
        // receiver from a thread-pool thread.
        init(this.requireActivity())

        CheckForConnection().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * The receiver is unregistered through the activity; when the activity is already null the
     * call is skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (null != receiver) {
            Utilities.showLog("Se destruye servicio")

            // Unregistering through the same activity that registered it in updateConnection.
            activity?.unregisterReceiver(receiver)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the reference scanner
        if (resultCode == 790 && data != null) {
            // Reference scanner result: ScanActivity is launched with request code 790, and this
            // branch checks the result code 790. The "data" extra is asserted non-null; an empty
            // string shows the unsupported-scan snackbar instead of filling the reference.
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
        if (requestCode == REQUEST_CODE_CARDIO) {
            // First flip of isScanning: from false to true before the number is written, so the
            // card watcher accepts the full number; the second flip below sets it back once the
            // text is in.
            isScanning = !isScanning
            var resultDisplayStr: String
            if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                // From API 33 the typed getParcelableExtra overload is used; older versions cast
                // the untyped extra. Either result is asserted non-null.
                val card: CreditCard = if (Build.VERSION.SDK_INT >= 33) {
                    data.getParcelableExtra("io.card.payment.scanResult", CreditCard::class.java)
                } else {
                    data.getParcelableExtra<Parcelable>("io.card.payment.scanResult") as? CreditCard
                }!!
                // Only the redacted number goes to the log; the full number is written to the card
                // field.
                resultDisplayStr = "Card Number: " + card.redactedCardNumber + "\n"
                Utilities.showLog("Card Number: " + card.redactedCardNumber)
                binding!!.card.setText(card.cardNumber)
                isScanning = !isScanning
                if (card.isExpiryValid) {
                    resultDisplayStr += "Expiration Date: " + card.expiryMonth + "/" + card.expiryYear + "\n"
                    // Pads one-digit months and keeps the last two year digits: month 3, year 2027
                    // gives "03/27"; month 11 gives "11/27". Writing the field also runs the
                    // expirationFormat watcher, which validates five-character input.
                    if (card.expiryMonth.toString().length == 1) {
                        binding!!.expirationDate.setText("0" + card.expiryMonth + "/" + card.expiryYear.toString().takeLast(2))
                    } else {
                        binding!!.expirationDate.setText(card.expiryMonth.toString() + "/" + card.expiryYear.toString().takeLast(2))
                    }
                }
                // CVV and postal code are only logged by length or value; they are not copied into
                // the form.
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

    /**
     * Loads credentials on an IO thread, then runs initSell on the main thread, so initSell always
     * sees the credentials the suspend call loaded.
     */
    private fun init(
        context: Context
    ) {
        MainScope().launch(Dispatchers.IO) {
            initCredentialsSuspend()
            withContext(Dispatchers.Main) {
                initSell(context)
            }
        }
    }

    //region Validate CardType
    internal fun validateCardType() {
        // Card step of a card sale. References starting with "004" accept only debit cards, so the
        // card type is looked up first; others go straight to checkPolicy.
        val cardNumber = binding!!.card.text.toString()

        if (binding!!.viewAmount.reference.text.toString().startsWith("004")) {
            // At most the first eight digits are sent for the type lookup: "4111111111111111"
            // sends "41111111", while a six-digit entry is sent whole.
            if (cardNumber.length <= 8) {
                mitController?.getCardType(cardNumber)
            } else {
                mitController?.getCardType(cardNumber.substring(0,8))
            }
        } else {
            checkPolicy()
        }
    }

    override fun onReturnCardType(cardType: MITCardType, error: MITError?) {
        // Form is locked while the type answer is handled; each ending branch re-enables it unless
        // checkPolicy continues the chain.
        enableViews(false)
        error?.let {
            showDialog(error.getDescription(), false)
            enableViews(true)
            return
        }
        Utilities.showLog("Card detected: $cardType")

        // Any type other than DEBIT ends the sale with the 004-reference message, so credit cards
        // cannot pay these references.
        if (cardType != MITCardType.DEBIT) {
            showDialog(getString(R.string.mt_error_payment_ref004), false)
            enableViews(true)
        } else {
            checkPolicy()
        }
    }



    override fun onValidatePolicyResponse(policy: BeanPolicyStatus?, error: MITError?) {
        // The answer may arrive after the view is gone; checking the backing field avoids the
        // throwing binding getter.
        if (_binding == null) return

        enableViews(false)
        error?.let {
            showDialog(error.description, false)
            enableViews(true)
            return
        }

        // Payment-link path: a referenced reference is checked again, then the link is cash-only
        // when a policy was found or payCashOnly holds, and the card block comes from the 004
        // reference rule.
        if (generatePaymentLink) {

            //check if selected reference type is Referenced Reference
            if (binding!!.spnReferenceType.adapter.getItem(binding!!.spnReferenceType.selectedItemPosition).toString() == getString(R.string.label_referenced_reference)) {
                if (!Utilities.validateReferencedReference(binding!!.viewAmount.reference.text.toString())) {
                    showDialog(getString(R.string.error_reference), false)
                    enableViews(true)
                    return
                }
            }

            generatePaymentLink(
                policy?.isPolicyFound() == true || payCashOnly(),
                Utilities.validate004ReferencesForPaymentLink(binding!!.viewAmount.reference.text.toString())
            )
        } else {
            // Card path keeps the policy so onReturnMerchants can drop installment merchants, then
            // charges the card.
            policyStatus = policy
            doCardNotPresentTransaction()
        }
    }



    internal fun checkPolicy(isPaymentLink: Boolean = false) {
        // The flag must be set before the request, because the response handler reads it to choose
        // between payment link and card charge. The first argument is passed as the fixed text
        // "0".
        generatePaymentLink = isPaymentLink
        mitController?.validatePolicy(
            "0",
            binding!!.viewAmount.reference.text.toString()
        )
    }

    internal fun doCardNotPresentTransaction() {
        // Sends the card charge with the amount minus "$", the expiration text as typed in MM/YY,
        // and the currency mapped from currencyValue, which is asserted non-null.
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

    /**
     * Runs updateConnection off the main thread; the receiver it registers still gets onReceive on
     * the main thread by default, so its view updates run there.
     */
    inner class CheckForConnection : AsyncTask<Void?, Void?, Void?>() {
        override fun onPreExecute() {}

        @SuppressWarnings("deprecation")
        override fun doInBackground(vararg params: Void?): Void? {
            updateConnection()
            return null
        }
    }



    /**
     * Requests a payment URL for the current amount and reference. cashOnly sends a list holding
     * 0, otherwise an empty list; cardBlock defaults to ALL.
     */
    internal fun generatePaymentLink(cashOnly: Boolean = false, cardBlock: MPosCardType = MPosCardType.ALL) {

        // Nothing happens when mposController returns null.
        mposController?.run {

            // "$" is removed from the amount; thousands separators stay as typed.
            val amount = binding!!.viewAmount.amount.text
                .toString()
                .replace("$", "")
            val reference = binding!!.viewAmount.reference.text
                .toString()

            generateUrlPayment(
                amount,
                reference,
                Utilities.getCurrency(currencyValue)!!,
                if (cashOnly) ArrayList(listOf(0)) else ArrayList<Int>(),
                cardBlock
            )
        }
    }

    /**
     * Checks the online form in a fixed order and stops at the first failure, showing only that
     * failure's message; reordering changes which message the user sees.
     */
    internal fun validateOnlineInputs(): Boolean {
        Utilities.showLog("cardDate: $cardDate")
        run {
            // CLABE sales cannot be stored for later, so they fail at once without a connection.
            if (paymentMethod == PaymentMethodEnum.CLABE &&
                !Utilities.isInternetConnection(requireActivity())
            ) {
                showDialog(getString(R.string.error_connection), false)
                return false
            }
        }
        // Name is required for both methods; only the message differs between account holder and
        // cardholder.
        run {
            val name = binding!!.cardholder.text?.toString() ?: ""
            if (name.trim().isEmpty()) {
                val msg =
                    if (paymentMethod == PaymentMethodEnum.CLABE) getString(R.string.error_name_account) else getString(
                        R.string.error_name
                    )
                showDialog(msg, false)
                return false
            }
        }

        // The birthday is checked only when its layout is visible, which is the
        // automatic-reference case.
        if (isWrongBirthday(binding!!.birthday)) {
            showDialog(getString(R.string.error_birthday_date), false)
            binding!!.birthday.requestFocus()
            return false
        }

        // For automatic references the birthday must also pass formatDateYYMMDD, the same test
        // setAutomaticReference uses before building the reference.
        if (binding!!.spnReferenceType.adapter.getItem(binding!!.spnReferenceType.selectedItemPosition)
                .toString() == getString(R.string.label_automatic_reference)
            && !Utilities.formatDateYYMMDD(binding!!.birthday.text.toString())
        ) {
            showDialog(getString(R.string.error_birthday), false)

            return false
        }

        // Card method needs 14 to 16 digits with no spaces or other characters, a full expiration,
        // a month not earlier than now and a valid CVV; the CLABE method instead needs
        // BanValidator to return no error.
        if (paymentMethod == PaymentMethodEnum.CARD) {
            val pattern = "[0-9]{14,16}"
            if (!pattern.toRegex().matches(binding!!.card.text ?: "")) {
                showDialog(getString(R.string.error_card), false)
                return false
            }

            // Fewer than five characters means the MM/YY mask is incomplete, for example "03/2".
            if (cardDate.isNullOrEmpty() || cardDate!!.length <= 4) {
                Utilities.showLog("paso: ")
                showDialog(getString(R.string.error_card_date_empty), false)
                return false
            }

            // Only a card expiring in the current year needs the month test. With cardDate "03/27"
            // and two-digit current year "27", temp "03" becomes 3; if the current month is 5, 3 <
            // 5 fails.
            val temp = cardDate?.substring(0, 2)
            if (cardDate?.substring(3, 5) == Utilities.getCurrentYear(2)) {
                // Leading zero of the card month is dropped before parsing
                val cardMonth =
                    (if (temp!!.startsWith("0")) temp.replace("0", "") else temp).toInt()
                // The current month comes back as text and is converted; the result is asserted
                // non-null.
                val dateMonth = Utilities.getInt(Utilities.getCurrentMonth())

                if (cardMonth < dateMonth!!) {
                    showDialog(getString(R.string.error_card_date_offline), false)
                    return false
                }
            }


            val cvv = binding!!.cvv.text ?: ""
            // CVV must be three or four digits, and "0000" is refused.
            if (!"[0-9]{3,4}".toRegex().matches(cvv) || cvv.toString() == "0000") {
                showDialog(getString(R.string.error_cvv), false)
                return false
            }
        } else {
            // Valida Clabe
            if (BanValidator(
                    binding!!.clabe.text.toString(),
                    requireActivity() as Context
                ).isValid() != null) {
                // A non-null result from BanValidator.isValid is an error, so a null result means
                // the account passed.
                showDialog(getString(R.string.error_bank_account_number), false)
                return false
            }
        }


        // Empty or exactly "0.00" is refused.
        val amountText = binding!!.viewAmount.amount.text ?: ""
        if (amountText.isEmpty() || amountText.toString() == "0.00") {
            showDialog(getString(R.string.error_amount), false)
            return false
        }


        if (binding!!.viewAmount.reference.text.toString().isEmpty()) {
            showDialog(getString(R.string.error_reference), false)
            return false
        }

        // An automatic reference is exactly 18 characters: six birthday digits, eight amount
        // digits and four account digits, as built by setAutomaticReference.
        if (binding!!.spnReferenceType.adapter.getItem(binding!!.spnReferenceType.selectedItemPosition)
                .toString() == getString(R.string.label_automatic_reference)
        ) {
            if (binding!!.viewAmount.reference.text.toString().length != 18) {
                showDialog(getString(R.string.error_reference), false)
                return false
            }
        }

        // Referenced references must also pass Utilities.validateReferencedReference.
        if (binding!!.spnReferenceType.adapter.getItem(binding!!.spnReferenceType.selectedItemPosition)
                .toString() == getString(R.string.label_referenced_reference)
            && !Utilities.validateReferencedReference(binding!!.viewAmount.reference.text.toString())
        ) {
            Utilities.showLog("Paso 4")
            showDialog(getString(R.string.error_reference), false)
            return false
        }

        if (!Utilities.isEmailValid(binding!!.email.text.toString())) {
            showDialog(getString(R.string.error_email), false)
            return false
        }


        return true
    }

    internal suspend fun validateOfflineInputs(): Boolean {
        // Reads the stored user in the caller's coroutine context before switching to the main
        // thread to read the views.
        val userController = getUserThread()

        // View reads and the dialog need the main thread, so the whole validation runs inside
        // withContext(Dispatchers.Main) and its Boolean is returned.
        return withContext(Dispatchers.Main) {
            val inputsValidator = InputsValidator()
            val amount =
                binding!!.viewAmount.amount.text.toString().replace("$", "")
            val reference = binding!!.viewAmount.reference.text.toString()

            // The validator returns an error object or null. userController is passed in two
            // positions, company and branch come from the first stored user or empty text, and the
            // country is fixed to "MEX".
            val error = inputsValidator.validateCardNotPresentTransaction(
                amount,
                reference,
                Utilities.getCurrency(currencyValue)!!,
                this@SellFragment.userController,
                passwordController ?: "",
                this@SellFragment.userController,
                userController?.firstOrNull()?.company ?: "",
                userController?.firstOrNull()?.branch ?: "",
                "MEX",
                binding!!.card.text.toString(),
                binding!!.expirationDate.text.toString(),
                binding!!.cardholder.text.toString(),
                binding!!.cvv.text.toString()
            )

            Utilities.showLog("Expiration date que se va ${binding!!.expirationDate.text}")

            // On error the validator's code is turned into a description through
            // Utilities.getErrorValue and shown; null means the offline sale can proceed.
            return@withContext if (error != null) {
                Utilities.showLog("validateOfflineInputs - error: $error")
                showDialog(Utilities.getErrorValue(activity, error)?.description, false)
                false
            } else {
                true
            }
        }
    }

    /**
     * Reports a birthday as wrong only while its layout is visible: empty text, any mask letter Y,
     * M or D left in, or a date that isWrongBirthdayDate rejects.
     */
    private fun isWrongBirthday(birthdayInput: TextInputEditText): Boolean {
        if (binding!!.birthdayLayout.visibility == View.VISIBLE) {
            val birthday = birthdayInput.text.toString()

            if (birthday.isEmpty()
                || birthday.contains("Y")
                || birthday.contains("M")
                || birthday.contains("D")
            ) {
                return true
            } else if (birthday.generateDate().isWrongBirthdayDate()
            ) {
                return true
            }
        }

        return false
    }


    /**
     * Cash-only applies to private individuals with a manual or referenced reference starting with
     * "004"; onReturnMerchants then drops installment merchants and payment links become
     * cash-only.
     */
    private fun payCashOnly(): Boolean {
        if (binding!!.spnBusinessLine.selectedItem == getString(R.string.label_lob_private_individual) &&
                (binding!!.spnReferenceType.selectedItem == getString(R.string.label_manual_reference)
                        || binding!!.spnReferenceType.selectedItem == getString(R.string.label_referenced_reference)) &&
                binding!!.viewAmount.reference.text.toString().startsWith("004"))
            return true
        return false
    }

    /**
     * Manual references drop every AllCaps filter while keeping the other filters; other types
     * append one, and each call for a non-manual type appends another.
     */
    private fun setReferenceAllCaps() {
        if (binding!!.spnReferenceType.selectedItem == getString(R.string.label_manual_reference)) {
            binding!!.viewAmount.reference.filters = binding!!.viewAmount.reference.filters.filter {
                it.javaClass != InputFilter.AllCaps::class.java
            }.toTypedArray()
        } else {
            binding!!.viewAmount.reference.filters += InputFilter.AllCaps()
        }
    }

    /**
     * Shows a copy icon only for the not-assigned business line with an automatic reference. The
     * else branch changes only the icon, so the click action stays whatever the reference-type
     * listener set last.
     */
    private fun enableCopyReference() {
        if (binding!!.spnBusinessLine.selectedItem == getString(R.string.label_lob_not_assignation) &&
            binding!!.spnReferenceType.selectedItem == getString(R.string.label_automatic_reference))
        {
            binding!!.viewAmount.referenceLayout.setEndIconDrawable(R.drawable.ic_copy)
            // Copies the trimmed reference and skips empty text.
            binding!!.viewAmount.referenceLayout.setEndIconOnClickListener(View.OnClickListener { v: View ->
                val reference = binding!!.viewAmount.reference.text.toString().trim()
                if (reference.isNotEmpty()) {
                    Utilities.copyToClipboard(requireContext(), getString(R.string.label_reference_clipboard), reference)
                }
            })
        } else {
            binding!!.viewAmount.referenceLayout.setEndIconDrawable(R.drawable.ic_scan)
        }
    }

    /**
     * Builds the three spinner adapters over mutable lists, so the business-line listener can add
     * or remove entries later and just call notifyDataSetChanged. clearViews calls this again,
     * which replaces the adapters and listeners.
     */
    fun initSpinners() {
        var adapterPromotory: ArrayAdapter<String>? = null
        var adapterReference: ArrayAdapter<String>? = null
        var adapterLines: ArrayAdapter<String>? = null
        val listLines: MutableList<String> = ArrayList()
        val listReference: MutableList<String> = ArrayList()
        val listPromotory: MutableList<String> = ArrayList()

        // getLines and getPromotories are asserted non-null; lines without a description are left
        // out.
        for (lines in getLines()!!) {
            val description = lines.description
            if (description != null) {
                listLines.add(description)
            }
        }
        for (promotory in getPromotories()!!) {
            // Items read "key - description"; onReturnBanMaxAmount later takes the text before the
            // first space as the key.
            listPromotory.add(promotory.key.toString() + " - " + promotory.description)
        }
        // Reference types start in the order manual, automatic, referenced; the business-line
        // listener changes this list as lines are chosen.
        listReference.add(getString(R.string.label_manual_reference))
        listReference.add(getString(R.string.label_automatic_reference))
        listReference.add(getString(R.string.label_referenced_reference))
        // When the activity is gone the adapter stays null and the spinner gets a null adapter.
        activity?.let {
            adapterLines = ArrayAdapter(it, android.R.layout.simple_spinner_dropdown_item, listLines)
        }

        binding!!.spnBusinessLine.setAdapter(adapterLines)
        activity?.let {
            adapterReference = ArrayAdapter(it, android.R.layout.simple_spinner_dropdown_item, listReference)
        }
        binding!!.spnReferenceType.setAdapter(adapterReference)
        activity?.let {
            adapterPromotory = ArrayAdapter(it, android.R.layout.simple_spinner_dropdown_item, listPromotory)
        }

        binding!!.spnPromotion.setAdapter(adapterPromotory)

        // Each change of reference type clears and unfocuses the reference, sets the visible
        // fields for the current payment method and records the reference kind.
        binding!!.spnReferenceType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Only the automatic reference moves focus from the cardholder to the birthday field
                var hasOnEditorActionListener = false
                val selectedItem = parent.getItemAtPosition(position).toString()
                binding!!.viewAmount.reference.setText("")
                binding!!.viewAmount.reference.clearFocus()

                // Automatic: the reference is built, not typed, so the field is disabled and the
                // end icon does nothing; the birthday is shown because the reference starts with
                // it.
                if (selectedItem == getString(R.string.label_automatic_reference)) {
                    hasOnEditorActionListener = true

                    if (paymentMethod == PaymentMethodEnum.CARD) {
                        binding!!.clabeLayout.visibility = View.GONE
                        binding!!.birthdayLayout.visibility = View.VISIBLE
                        binding!!.cardLayout.visibility = View.VISIBLE
                        binding!!.cardDataLayout.visibility = View.VISIBLE
                        binding!!.cardholderLayout.visibility = View.VISIBLE
                    } else {
                        binding!!.cardLayout.visibility = View.GONE
                        binding!!.cardDataLayout.visibility = View.GONE
                        binding!!.cardholderLayout.visibility = View.VISIBLE
                        binding!!.birthdayLayout.visibility = View.VISIBLE
                        binding!!.clabeLayout.visibility = View.VISIBLE
                    }

                    // Automatic references use code "01".
                    strReferenceType = "01"
                    referenceType = NpReferenceType.AUTOMATIC
                    binding!!.viewAmount.reference.isEnabled = false
                    binding!!.viewAmount.referenceLayout.setEndIconOnClickListener { }

                    setAutomaticReference()
                } else if (selectedItem == getString(R.string.label_referenced_reference)
                    || selectedItem == getString(R.string.label_manual_reference)
                ) {
                    if (paymentMethod == PaymentMethodEnum.CARD) {
                        binding!!.birthdayLayout.visibility = View.GONE
                        binding!!.clabeLayout.visibility = View.GONE
                        binding!!.cardholderLayout.visibility = View.VISIBLE
                        binding!!.cardLayout.visibility = View.VISIBLE
                        binding!!.cardDataLayout.visibility = View.VISIBLE
                    } else {
                        binding!!.cardholderLayout.visibility = View.VISIBLE
                        binding!!.birthdayLayout.visibility = View.GONE
                        binding!!.cardLayout.visibility = View.GONE
                        binding!!.cardDataLayout.visibility = View.GONE
                        binding!!.clabeLayout.visibility = View.VISIBLE
                    }

                    // Manual and referenced references both use code "02"; referenceType tells
                    // them apart.
                    strReferenceType = "02"

                    referenceType = if (selectedItem == getString(R.string.label_referenced_reference)) NpReferenceType.REFERENCED else NpReferenceType.MANUAL
                    binding!!.viewAmount.reference.isEnabled = true
                    binding!!.viewAmount.reference.setAllCaps(false)

                    // Request code 790 identifies the scanner result
                    binding!!.viewAmount.referenceLayout.setEndIconOnClickListener {
                        // Request code 790 launches the scanner; onActivityResult matches its
                        // result code 790.
                        startActivityForResult(Intent(activity, ScanActivity::class.java), 790)
                    }
                }
                // Filters and icon are applied after the listeners above, so the copy icon set by
                // enableCopyReference replaces the scan icon where it applies.
                setReferenceAllCaps()
                enableCopyReference()

                // Done on the cardholder field moves to the birthday for automatic references,
                // otherwise to the card number.
                if (hasOnEditorActionListener) {
                    binding!!.cardholder.setOnEditorActionListener { _, actionId, event ->
                        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                            binding!!.birthday.requestFocus()
                            return@setOnEditorActionListener true
                        }
                        false
                    }
                } else {
                    binding!!.cardholder.setOnEditorActionListener { _, actionId, event ->
                        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                            binding!!.card.requestFocus()
                            return@setOnEditorActionListener true
                        }
                        false
                    }
                }
            }

            // With nothing selected the kind falls back to automatic.
            override fun onNothingSelected(parent: AdapterView<*>) {
                strReferenceType = "01"
                referenceType = NpReferenceType.AUTOMATIC
            }
        }

        // Each business line changes which reference types and promotions are offered. The lists
        // are shared with the adapters, so changes show after notifyDataSetChanged below.
        binding!!.spnBusinessLine.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val selectedItem = parent.getItemAtPosition(position).toString()
                binding!!.viewAmount.reference.setText("")
                binding!!.viewAmount.reference.clearFocus()
                Utilities.showLog("selectedItem = $selectedItem")

                // Public individual: manual is removed and automatic ensured, the "N/A" promotion
                // is removed, the promotion spinner is enabled at its first item and the user's
                // limitDate applies.
                if (selectedItem == getString(R.string.label_lob_public_individual)) {
                    listReference.remove(getString(R.string.label_manual_reference))
                    if (listReference.indexOf(getString(R.string.label_automatic_reference)) < 0) {
                        listReference.add(getString(R.string.label_automatic_reference))
                    }

                    if (listPromotory.indexOf("N/A") >= 0) {
                        listPromotory.remove("N/A")
                    }

                    binding!!.spnPromotion.isEnabled = true
                    binding!!.spnPromotion.setSelection(0)
                    isLocalLimitDate = false

                    setAutomaticReference()
                } else if (selectedItem == getString(R.string.label_lob_private_individual)) {
                    // Private individual: automatic is removed and manual ensured, "N/A" is added
                    // once, selected and locked, and compareDates switches to localLimitDate.
                    listReference.remove(getString(R.string.label_automatic_reference))
                    if (listReference.indexOf(getString(R.string.label_manual_reference)) < 0) {
                        listReference.add(getString(R.string.label_manual_reference))
                    }
                    if (listPromotory.indexOf("N/A") < 0) {
                        listPromotory.add("N/A")
                    }

                    // adapterPromotory is asserted non-null; getPosition searches the list as
                    // updated above.
                    binding!!.spnPromotion.setSelection(adapterPromotory!!.getPosition("N/A"))
                    binding!!.spnPromotion.isEnabled = false
                    isLocalLimitDate = true
                } else if (selectedItem == getString(R.string.label_lob_not_assignation)) {
                    Utilities.showLog("==Se seleccioo Sin Asig==")
                    // Not assigned: automatic is ensured, manual removed, then referenced is
                    // selected; promotions and the date limit are left as they were.
                    if (listReference.indexOf(getString(R.string.label_automatic_reference)) < 0) {
                        listReference.add(getString(R.string.label_automatic_reference))
                    }
                    if (listReference.indexOf(getString(R.string.label_manual_reference)) >= 0) {
                        listReference.remove(getString(R.string.label_manual_reference))
                    }
                    // The position is looked up in the reference list as the changes above leave it.
                    binding!!.spnReferenceType.setSelection(adapterReference!!.getPosition(getString(R.string.label_referenced_reference)))
                } else {
                    // Any other line: same reference list as not assigned, "N/A" removed,
                    // promotions enabled at the first item and the user's limitDate used.
                    if (listReference.indexOf(getString(R.string.label_automatic_reference)) < 0) {
                        listReference.add(getString(R.string.label_automatic_reference))
                    }
                    if (listReference.indexOf(getString(R.string.label_manual_reference)) >= 0) {
                        listReference.remove(getString(R.string.label_manual_reference))
                    }

                    listPromotory.remove("N/A")
                    binding!!.spnPromotion.isEnabled = true
                    binding!!.spnPromotion.setSelection(0)
                    isLocalLimitDate = false

                    setAutomaticReference()
                }

                // Lists were changed in place, so the adapters are told to redraw.
                adapterLines?.notifyDataSetChanged()
                adapterReference?.notifyDataSetChanged()
                adapterPromotory?.notifyDataSetChanged()

                Utilities.showLog("lista $listReference")
                setReferenceAllCaps()
                // Removing entries can move the selected reference type, so the layout is
                // reapplied for whatever is selected now.
                validateSpnInputs(binding!!.spnReferenceType.selectedItem.toString(), true)
                enableCopyReference()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                strReferenceType = "01"
                referenceType = NpReferenceType.AUTOMATIC
            }
        }
    }


    internal fun initTabListener() {
        binding!!.paymentMethodTab.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tab 0 is card; any other tab is CLABE, which forces MXN and hides the date
                // picker because CLABE sales cannot be stored for a later date.
                paymentMethod = if (tab?.position == 0) {
                    binding!!.date.isEnabled = true
                    binding!!.dateContainer.visibility = View.VISIBLE
                    PaymentMethodEnum.CARD
                } else {
                    binding!!.viewAmount.currency.setText("MXN")
                    currencyValue = "MXN"
                    binding!!.date.isEnabled = false
                    binding!!.dateContainer.visibility = View.GONE
                    PaymentMethodEnum.CLABE
                }
                // Buttons are updated first, then the holder hint and visible fields, and last the
                // reference is rebuilt from the fields now shown.
                validateConnectionViews()
                changeCardHolderHint(paymentMethod)
                validateSpnInputs(binding!!.spnReferenceType.selectedItem.toString(), true)
                setAutomaticReference()

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * CLABE asks for the account holder; any other value, including null, asks for the cardholder.
     */
    internal fun changeCardHolderHint(paymentMethodEnum: PaymentMethodEnum?) {
        if (paymentMethodEnum == PaymentMethodEnum.CLABE) {
            binding!!.cardholder.setHint(R.string.label_account_holder)
        } else {
            binding!!.cardholder.setHint(R.string.label_cardholder)
        }
    }

    private fun changePayHint(paymentMethodEnum: PaymentMethodEnum?, isOnline: Boolean) {
        // CLABE always shows the online pay label, since it cannot be stored offline; card shows
        // the offline label when isOnline is false.
        if (paymentMethodEnum == PaymentMethodEnum.CLABE || isOnline) {
            binding!!.pay.setText(R.string.button_pay)

        } else {
            binding!!.pay.setText(R.string.button_pay_offline)
        }
    }

    private fun validatePaymentLink(paymentMethodEnum: PaymentMethodEnum?, isOnline: Boolean) {
        val beanUser = beanUser?.firstOrNull()
        // The link button shows only when the first stored user allows payment links, the method
        // is card and the app is online.
        if (beanUser?.isPaymentLink == true && paymentMethodEnum == PaymentMethodEnum.CARD && isOnline) {
            binding!!.paymentLink.visibility = View.VISIBLE
            binding!!.paymentLink.isEnabled = true
        } else {
            binding!!.paymentLink.visibility = View.GONE
            binding!!.paymentLink.isEnabled = false
        }
    }

    /**
     * Reapplies the layout for a label. With isReference true it matches reference-type labels and
     * sets fields, codes and the end icon; with false it matches business-line labels and sets
     * only the promotion spinner and isLocalLimitDate. It does not clear the reference or change
     * the cardholder editor action.
     */
    private fun validateSpnInputs(selectedItem: String, isReference: Boolean) {
        Utilities.showLog("validateSpnInputs ${selectedItem} ${isReference}")
        if (isReference) {
            when (selectedItem) {
                getString(R.string.label_automatic_reference) -> {
                    if (paymentMethod == PaymentMethodEnum.CARD) {
                        binding!!.clabeLayout.visibility = View.GONE
                        binding!!.birthdayLayout.visibility = View.VISIBLE
                        binding!!.cardLayout.visibility = View.VISIBLE
                        binding!!.cardDataLayout.visibility = View.VISIBLE
                        binding!!.cardholderLayout.visibility = View.VISIBLE
                    } else {
                        binding!!.cardLayout.visibility = View.GONE
                        binding!!.cardDataLayout.visibility = View.GONE
                        binding!!.cardholderLayout.visibility = View.VISIBLE
                        binding!!.birthdayLayout.visibility = View.VISIBLE
                        binding!!.clabeLayout.visibility = View.VISIBLE
                    }
                    strReferenceType = "01"
                    referenceType = NpReferenceType.AUTOMATIC
                    binding!!.viewAmount.reference.isEnabled = false
                    binding!!.viewAmount.referenceLayout.setEndIconOnClickListener { }
                }
                getString(R.string.label_manual_reference) -> {
                    if (paymentMethod == PaymentMethodEnum.CARD) {
                        binding!!.birthdayLayout.visibility = View.GONE
                        binding!!.clabeLayout.visibility = View.GONE
                        binding!!.cardholderLayout.visibility = View.VISIBLE
                        binding!!.cardLayout.visibility = View.VISIBLE
                        binding!!.cardDataLayout.visibility = View.VISIBLE
                    } else {
                        binding!!.cardholderLayout.visibility = View.VISIBLE
                        binding!!.birthdayLayout.visibility = View.GONE
                        binding!!.cardLayout.visibility = View.GONE
                        binding!!.cardDataLayout.visibility = View.GONE
                        binding!!.clabeLayout.visibility = View.VISIBLE
                    }
                    strReferenceType = "02"
                    referenceType = NpReferenceType.MANUAL
                    binding!!.viewAmount.reference.isEnabled = true
                    binding!!.viewAmount.reference.isAllCaps = false
                    // The end icon opens the scanner to read the reference
                    binding!!.viewAmount.referenceLayout.setEndIconOnClickListener {
                        startActivityForResult(
                            Intent(
                                activity,
                                ScanActivity::class.java
                            ), 790
                        )
                    }
                }
                getString(R.string.label_referenced_reference) -> {
                    if (paymentMethod == PaymentMethodEnum.CARD) {
                        binding!!.birthdayLayout.visibility = View.GONE
                        binding!!.clabeLayout.visibility = View.GONE
                        binding!!.cardholderLayout.visibility = View.VISIBLE
                        binding!!.cardLayout.visibility = View.VISIBLE
                        binding!!.cardDataLayout.visibility = View.VISIBLE
                    } else {
                        binding!!.cardholderLayout.visibility = View.VISIBLE
                        binding!!.birthdayLayout.visibility = View.GONE
                        binding!!.cardLayout.visibility = View.GONE
                        binding!!.cardDataLayout.visibility = View.GONE
                        binding!!.clabeLayout.visibility = View.VISIBLE
                    }
                    strReferenceType = "02"
                    referenceType = NpReferenceType.REFERENCED
                    binding!!.viewAmount.reference.isEnabled = true
                    // Referenced references are shown in capitals here, while manual ones are not.
                    binding!!.viewAmount.reference.isAllCaps = true
                    binding!!.viewAmount.referenceLayout.setEndIconOnClickListener { }
                }
            }
        } else {
            when (selectedItem) {
                getString(R.string.label_lob_public_individual) -> {
                    binding!!.spnPromotion.isEnabled = true
                    binding!!.spnPromotion.setSelection(0)
                    isLocalLimitDate = false
                }
                // Locks the promotion spinner without reselecting "N/A"; the business-line
                // listener does that selection.
                getString(R.string.label_lob_private_individual) -> {
                    binding!!.spnPromotion.isEnabled = false
                    isLocalLimitDate = true
                }
                else -> {
                    binding!!.spnPromotion.isEnabled = true
                    binding!!.spnPromotion.setSelection(0)
                    isLocalLimitDate = false
                }
            }
        }
    }

    fun initEditListeners() {
        with(binding.viewAmount) {
            // Focus puts the cursor at the end of the reference so typing appends.
            reference.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus)
                    reference.setSelection(reference.text!!.length)
            }

            // Any amount change rebuilds the automatic reference.
            amount.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(et: Editable) {
                    setAutomaticReference()
                }

            })
        }

        with(binding.card) {
            addTextChangedListener(object : TextWatcher {
                // Text before each edit, used to spot multi-character insertions.
                private var originalString = ""

                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    originalString = charSequence.toString().trim()
                }

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                    // The number turns red while UserUtilities.formatCard rejects it, and back to
                    // the default color when it passes.
                    if (!UserUtilities.formatCard("$text"))
                        binding.card.setTextColor(
                            requireActivity().getColor(R.color.colorDenied)
                        )
                    else
                        binding.card.setTextColor(
                            requireActivity().getColor(com.google.android.material.R.color.design_default_color_on_secondary)
                        )
                    binding.card.setSelection(charSequence.length)
                }

                override fun afterTextChanged(et: Editable) {
                    // Reference is rebuilt on every card edit, before the paste check below.
                    setAutomaticReference()
                    val length = et.toString().trim().length
                    // Multi-character insertions are undone unless the number comes from the scanner
                    if (length - originalString.length > 1 && !isScanning)
                        binding.card.setText(originalString)
                    val text = binding.card.text ?: ""
                    // Numbers starting with 3 and 15 digits long get a four-digit CVV, others
                    // three: "378282246310005" allows 4.
                    if (text.startsWith("3") && length == 15) {
                        binding.cvv.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(4))
                    }else{
                        binding.cvv.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3))
                    }
                }

            })
        }

        with(binding.birthday) {
            addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(et: Editable) {
                    setAutomaticReference()
                }

            })
        }

        with(binding.clabe) {
            // The account is masked by CardTransformationMethod until the visibility icon is
            // tapped.
            transformationMethod = CardTransformationMethod()

            addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    // The account turns red while BanValidator reports an error, and the cursor is
                    // kept at the end.
                    if(BanValidator("$text", requireActivity()).isValid() != null)
                        binding.clabe.setTextColor(
                            requireActivity().getColor(R.color.colorDenied)
                        )
                    else
                        binding.clabe.setTextColor(
                            requireActivity().getColor(com.google.android.material.R.color.design_default_color_on_secondary)
                        )
                    binding.clabe.setSelection(text?.length ?: 0)
                }

                override fun afterTextChanged(s: Editable?) {
                    // The visibility icon appears only after more than four characters and shows
                    // the masked state icon.
                    if("$s".length > 4)
                        binding.clabeLayout.endIconDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_visibility_off)
                    else
                        binding.clabeLayout.endIconDrawable = null
                    setAutomaticReference()
                }
            })
        }

        with(binding.clabeLayout){
            setEndIconOnClickListener {
                // Tapping toggles masking; the icon shows the new state and the cursor goes back
                // to the end.
                isCLABEVisible = !isCLABEVisible

                if (isCLABEVisible) {
                    binding.clabe.transformationMethod = null
                    binding.clabeLayout.endIconDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_visibility)
                } else {
                    binding.clabe.transformationMethod = CardTransformationMethod()
                    binding.clabeLayout.endIconDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_visibility_off)
                }
                binding.clabe.setSelection(binding.clabe.text?.length ?: 0)
            }
        }
    }

    private fun setAutomaticReference() {

        // Builds the automatic reference only when that type is chosen, the birthday passes
        // formatDateYYMMDD and the amount is non-zero. Birthday "90/05/17", amount "$1,234.50" and
        // card ending 1111 give "900517" + "00123450" + "1111".
        if(binding.spnReferenceType.selectedItem.toString().equals(getString(R.string.label_automatic_reference), true)) {
            if (Utilities.formatDateYYMMDD("${binding.birthday.text}")) {
                if (!binding.viewAmount.amount.text.isNullOrEmpty() &&
                    (binding.viewAmount.amount.text.toString() != "0.00" && binding.viewAmount.amount.text.toString() != "$0.00")) {

                    // Reference: birthday digits, amount in cents padded to 8 digits, last four digits of the account
                    val currentVal = Formatter().format(
                        "%08d",
                        binding.viewAmount.amount.text.toString().replace("$", "").replace(",", "")
                            .replace(".", "").toInt()
                    )
                    // Card path needs a number that formatCard accepts; the last four digits come
                    // from the number with spaces removed.
                    if (paymentMethod == PaymentMethodEnum.CARD) {
                        if (UserUtilities.formatCard("${binding.card.text}")) {
                            val card = "${binding.card.text}".replace(" ", "")
                            binding.viewAmount.reference.setText(
                                "${binding.birthday.text}".replace("/", "") + currentVal.toString() +
                                        card.substring(card.length - 4, card.length)
                            )
                        }
                    }
                    // CLABE path needs an account that BanValidator accepts; its last four digits
                    // close the reference.
                    if (paymentMethod == PaymentMethodEnum.CLABE) {
                        if(BanValidator("${binding.clabe.text}", requireActivity()).isValid() == null) {
                            val clabe = "${binding.clabe.text}".replace(" ", "")
                            binding.viewAmount.reference.setText(
                                "${binding.birthday.text}".replace("/", "") + currentVal.toString() +
                                        clabe.substring(clabe.length - 4, clabe.length)
                            )
                        }
                    }
                    // Returning here keeps the reference; a built reference is not cleared by the
                    // code below.
                    return
                }
            }
        }
        // Reached when no automatic reference was built: manual and referenced types enable the
        // field, while an automatic type with incomplete data disables and clears it.
        if(binding.spnReferenceType.selectedItem.toString().equals(getString(R.string.label_referenced_reference), true) || binding.spnReferenceType.selectedItem.toString().equals(getString(R.string.label_manual_reference), true)) {
            binding.viewAmount.reference.isEnabled = true
        } else {
            binding.viewAmount.reference.isEnabled = false
            binding.viewAmount.reference.setText("")
        }
    }

    /**
     * Reads the stored user on an IO thread and passes the list to the setCurrency overload on the
     * main thread.
     */
    fun setCurrency(){
        MainScope().launch(Dispatchers.IO){
            val list = getUserThread()
            withContext(Dispatchers.Main){
                setCurrency(list)
            }
        }
    }

    /**
     * Same pattern as setCurrency: user read on IO, dialog shown on the main thread.
     */
    fun showRetailCurrencyDialog(){
        MainScope().launch(Dispatchers.IO){
            val list = getUserThread()
            withContext(Dispatchers.Main){
                showRetailCurrencyDialog(list)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    internal fun initDates() {
        // Shows today's date with the date label; getSelectedDate later strips the label to read
        // the date back.
        binding!!.date.setText(
            "${requireActivity().getString(R.string.label_date)} $currentDate")
        // DateTextWatcher formats the birthday while typing; the focus listener below fills in the
        // date mask when the field is empty.
        binding!!.birthday.addTextChangedListener(
            DateTextWatcher(
                binding!!.birthday,
                requireActivity()
            )
        )
        // Fill in the date mask when the empty field gains focus
        binding!!.birthday.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) if (binding!!.birthday.text == null || binding!!.birthday.text!!.isEmpty()) binding!!.birthday.setText(
                    R.string.label_date_mask
                )
            }
    }

    private fun initPreferences() {
        val preferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(requireActivity())

        // The stored value is asserted non-null; with the "0" default a missing key still yields
        // text.
        strFld = preferences.getString("strFld", "0")!!
    }

    internal fun validateConnectionViews() {
        // Online clears the save prompt and shows online labels and the link button; offline sets
        // the prompt and hides the link button.
        if (Utilities.isInternetConnection(requireActivity())) {
            isPrompToSave = false
            changePayHint(paymentMethod, true)
            validatePaymentLink(paymentMethod, true)
        } else {
            isPrompToSave = true
            changePayHint(paymentMethod, false)
            validatePaymentLink(paymentMethod, false)
        }
    }


    internal fun validateConfiguration() {
        // Runs only when the first stored user has a non-empty limitDate.
        if (beanUser?.firstOrNull()?.limitDate?.isNotEmpty() == true) {
            // The limit is parsed as dd/MM/yyyy at midnight in America/Mexico_City, so once that
            // day starts the current instant is after it and pay is disabled.
            val formatter: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            formatter.timeZone = TimeZone.getTimeZone("America/Mexico_City")
            val currentDate: Date = Date()
            val limitDate: Date? = formatter.parse(beanUser?.firstOrNull()?.limitDate ?: "")

            if (currentDate.after(limitDate)) {
                this.showDialog(getString(R.string.error_update_date), false)
                binding!!.pay.isEnabled = false
            }
        }
    }

    /**
     * Sets the reference field for the selected type. Automatic references get the length filter
     * and code "01" and are rebuilt from amount, birthday and card; manual and referenced ones get
     * code "02".
     */
    internal fun validateReference() {
        if (!binding!!.spnReferenceType.selectedItem.toString().equals(
                getString(R.string.label_manual_reference),
                ignoreCase = true
            ) && !binding!!.spnReferenceType.selectedItem.toString().equals(
                getString(R.string.label_referenced_reference),
                ignoreCase = true
            )
        ) {
            binding!!.viewAmount.reference.filters =
                arrayOf<InputFilter>(LengthFilter(20))
            strReferenceType = "01"
            referenceType = NpReferenceType.AUTOMATIC
            binding!!.viewAmount.reference.setText("")
            // Builds only when amount, card and birthday are present and the birthday holds none
            // of the mask letters A, M or D.
            if (binding!!.viewAmount.amount.text.toString().isNotEmpty() && (binding!!.birthday.text.toString().isNotEmpty() &&
                        (!binding!!.birthday.text.toString().contains("A") &&
                                (!binding!!.birthday.text.toString().contains("M") &&
                                        (!binding!!.birthday.text.toString().contains("D") &&
                                                binding!!.card.text.toString().isNotEmpty()))))
            ) {
                // Automatic reference: birth date + amount in cents (8 digits) + last 4 card digits
                val formatter = Formatter()
                // Amount in cents, padded to eight digits: "$1,234.50" becomes "00123450".
                val reference: String = formatter.format(
                    "%08d",
                    binding!!.viewAmount.amount.text.toString().replace("$", "")
                        .replace(",", "").replace(".", "").toInt()
                ).toString()
                // Birthday without slashes, then the padded amount, then the last four card digits
                // with spaces removed.
                binding!!.viewAmount.reference.setText(
                    binding!!.birthday.text.toString().replace("/", "") + reference +
                            binding!!.card.text.toString().replace(" ", "").substring(
                                binding!!.card.text.toString().replace(" ", "").length - 4,
                                binding!!.card.text.toString().replace(" ", "").length
                            )
                )
                binding!!.viewAmount.reference.isEnabled = false
                binding!!.viewAmount.reference.error = null
                binding!!.viewAmount.reference.isEnabled = false
            } else {
                // Marks the first missing input in this order: card, amount, then birthday for the
                // automatic type only.
                if (binding!!.card.text.toString().isEmpty()) {
                    binding!!.card.error = resources.getString(R.string.error_inputs)
                } else if (binding!!.viewAmount.amount.text.toString().isEmpty()) {
                    binding!!.viewAmount.amount.error = resources.getString(R.string.error_inputs)
                } else if (((binding!!.birthday.text.toString().isEmpty()) ||
                    (binding!!.birthday.text.toString().contains("A") ||
                            binding!!.birthday.text.toString().contains("M") ||
                            binding!!.birthday.text.toString().contains("D"))) &&
                    binding!!.spnReferenceType.selectedItem.toString().equals(
                        getString(R.string.label_automatic_reference),
                        ignoreCase = true
                    )
                ) {
                    binding!!.birthday.error = resources.getString(R.string.error_inputs)
                }
                binding!!.viewAmount.reference.isEnabled = false
            }
        } else {
            binding!!.viewAmount.reference.isEnabled = true
            if (binding!!.spnReferenceType.selectedItem.toString().equals(
                    getString(R.string.label_manual_reference),
                    ignoreCase = true
                )
            ) {
                binding!!.viewAmount.reference.isEnabled = true
                binding!!.viewAmount.reference.filters =
                    arrayOf<InputFilter>(LengthFilter(20))
            } else {
                // Referenced references are disabled, upper-cased and cut to 20 characters; manual
                // ones stay editable with the same 20-character filter.
                binding!!.viewAmount.reference.isEnabled = false
                binding!!.viewAmount.reference.setText(
                    binding!!.viewAmount.reference.text.toString().uppercase()
                )
                binding!!.viewAmount.reference.filters =
                    arrayOf<InputFilter>(LengthFilter(20))
                if (binding!!.viewAmount.reference.text.toString().length > 20) {
                    binding!!.viewAmount.reference.setText(
                        binding!!.viewAmount.reference.text.toString().substring(0, 20)
                    )
                }
            }
            // Manual and referenced both use code "02"; referenceType separates them.
            strReferenceType = "02"
            referenceType =
                if (binding!!.spnReferenceType.selectedItem.toString().equals(
                        getString(R.string.label_referenced_reference),
                        ignoreCase = true
                    )
                ) NpReferenceType.REFERENCED else NpReferenceType.MANUAL
        }
    }

    internal fun expirationFormat() {
        // Auto-formats the expiration as MM/YY while typing and checks a complete value.
        binding!!.expirationDate.addTextChangedListener(object : TextWatcher {

            // Text color when the watcher is installed, used to restore the field once a complete
            // date passes.
            private val currentTextColor = binding!!.expirationDate.currentTextColor
            private val expirationValidator: ExpirationValidatorShortVersion =
                ExpirationValidatorShortVersion("", requireContext())
            var previousLength: Int = 0

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                // Length before the edit; growing edits are told apart from deletions by comparing
                // with the new length.
                previousLength = binding!!.expirationDate.text.toString().length
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The field turns error-colored on every change and is restored only when a
                // five-character date passes the validator.
                binding!!.expirationDate.setTextColor(
                        requireActivity().getColor(
                            com.google.android.material.R.color.design_default_color_error
                        )
                    )

                if (!binding!!.expirationDate.text.isNullOrEmpty()) {
                    val strText = binding!!.expirationDate.text.toString()
                    val length = strText.trim { it <= ' ' }.length

                    Utilities.showLog("length: $length - ${binding!!.expirationDate.text}")
                    // Month entry while growing and under three characters: "4" becomes "04/", "1"
                    // waits for a second digit, "12" becomes "12/", and "13" is cut back to "1".
                    // setText here runs the watcher again with the new text.
                    if (previousLength <= length && length < 3) {
                        // Month
                        val editText: Int = binding!!.expirationDate.text.toString().toInt()
                        if (length == 1 && editText >= 2) {
                            binding!!.expirationDate.setText(
                                "0$editText" + "/"
                            )
                            binding!!.expirationDate.setSelection(3)
                        } else if (length == 2 && editText <= 12) {
                            binding!!.expirationDate.setText("${binding!!.expirationDate.text}/")
                            binding!!.expirationDate.setSelection(3)
                        } else if (length == 2 && editText > 12) {
                            binding!!.expirationDate.setText("1")
                            binding!!.expirationDate.setSelection(1)
                        }
                    } else if (length == 5) {
                        // Five characters make a full MM/YY: a valid date restores the color and
                        // moves focus to the CVV; otherwise the field shows the expiration error.
                        expirationValidator.expirationDate =
                            binding!!.expirationDate.text.toString()
                        if (expirationValidator.isValid() == null) {
                            binding!!.expirationDate.setTextColor(currentTextColor)
                            binding!!.cvv.requestFocus()
                        } else {
                            binding!!.expirationDate.error = requireActivity().getString(
                                R.string.error_invalid_expiration
                            )
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
                // cardDate always mirrors the field, including partial text, for
                // validateOnlineInputs.
                cardDate = s.toString()
            }
        })
    }



    fun getMerchants() {
        // Se extrae el valor de "merchant=" de las afiliaciones MOTO del usuario
        try {
            // Takes the text from merchant= to the next comma and strips the key and quotes:
            // "a=1,merchant='1234',b=2" gives "1234". With no merchant= the indexOf is -1,
            // substring throws, and the catch sets null.
            merchantVMC = beanUser?.firstOrNull()?.afiliacionesVMCMoto?.let {
                it.substring(it.indexOf("merchant=")).substringBefore(",").replace("merchant=", "").replace("'","")
            }
            Utilities.showLog("merchant vmc $merchantVMC")
        }catch (ex:Exception){
            merchantVMC = null
            Utilities.showLog("merchant vmc nulo")
        }
        try {
            merchantAmex = beanUser?.firstOrNull()?.afiliacionesAmexMoto?.let {
                it.substring(it.indexOf("merchant=")).substringBefore(",").replace("merchant=","").replace("'","")
            }
            Utilities.showLog("merchant amex $merchantAmex")
        }catch (ex:Exception){
            merchantAmex = null
            Utilities.showLog("merchant amex nulo")
        }

    }






    /**
     * Date picker for storing a card sale on a later date. It starts at today; each change runs
     * compareDates, which returns empty text for an out-of-range date.
     */
    fun showDialogDate() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_date)
        dialog.setCancelable(true)
        val cancelar = dialog.findViewById<View>(R.id.cancel) as Button
        val aceptar = dialog.findViewById<View>(R.id.accept) as Button
        val datePicker = dialog.findViewById<View>(R.id.datepicker) as DatePicker
        val today = Calendar.getInstance()
        var date = currentDate
        today.timeInMillis = System.currentTimeMillis()
        datePicker.init(
            today[Calendar.YEAR],
            today[Calendar.MONTH],
            today[Calendar.DAY_OF_MONTH],
        ) { _, year, month, day ->
            requireActivity().runOnUiThread {
                // Calendar months are zero-based, so one is added; day and month go through
                // Utilities.formatDate to build a dd/MM/yyyy text.
                date = "${Utilities.formatDate(day)}/${Utilities.formatDate(month + 1)}/$year"
                date = compareDates(date)
            }
        }

        cancelar.setOnClickListener { dialog.dismiss() }

        aceptar.setOnClickListener {
            // A valid future date switches the buttons to offline mode and shows that date; empty
            // text or today restores the connection-based mode and today's date.
            if (date != String.empty() && date != currentDate) {
                changePayHint(paymentMethod, false)
                validatePaymentLink(paymentMethod, false)
                binding!!.date.setText("${resources.getString(R.string.label_date)} $date")
            } else {
                validateConnectionViews()
                binding!!.date.setText("${resources.getString(R.string.label_date)} $currentDate")
            }
            dialog.dismiss()
        }
        // Establecer las propiedades del layout para el diálogo
        val layoutParams = WindowManager.LayoutParams()
        // Width and height are set on a copy of the window attributes and applied after show, so
        // they override what setDialogWindowParams set.
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.window?.setDialogWindowParams()
        dialog.show()
        dialog.window!!.attributes = layoutParams
    }

    /**
     * Returns the picked date when it lies after now and not after the limit, empty text after
     * showing an error when out of range, and currentDate when the date equals today or parsing
     * fails.
     */
    private fun compareDates(date: String): String {
        try {
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
            val selectedDate: Date? = simpleDateFormat.parse(date)
            val baseDate: Date? = simpleDateFormat.parse(beanUser?.firstOrNull()?.limitDate ?: currentDate)

            Utilities.showLog("selectedDate $selectedDate")
            Utilities.showLog("baseDate $baseDate")

            // The private-individual line compares with localLimitDate; others use the user's
            // limitDate, or today when there is none. If localLimitDate is null, Date.after throws
            // and the catch returns currentDate.
            val dateToCompare = if (isLocalLimitDate) {
                localLimitDate
            } else {
                baseDate
            }
            if (isLocalLimitDate) {
                Utilities.showLog("Se cambia baseDate $dateToCompare")
            }

            if (currentDate == date) {
                Utilities.showLog("Misma fecha y se valida conexión")
            } else if (selectedDate != null) {
                when {
                    // selectedDate is midnight of the picked day, so any later day passes the
                    // lower bound, while an earlier day is refused.
                    selectedDate.after(dateToCompare) -> {
                        Utilities.showLog("Se pasa de rango")
                        showDialog(getString(R.string.error_date3), false)
                        return String.empty()
                    }

                    selectedDate.before(Date()) -> {
                        Utilities.showLog("Es menor rango")
                        showDialog(getString(R.string.error_date3), false)
                        return String.empty()
                    }

                    else -> {
                        Utilities.showLog("Está en rango para guardar")
                        // Accepting a later date marks the sale to be stored instead of sent.
                        isPrompToSave = true
                        return date
                    }
                }
            }
        } catch (e: Exception) {
            Utilities.showLog(e)
        }
        return currentDate
    }

    /**
     * Disables or enables every input and shows the progress overlay while disabled. Date and
     * payment link are enabled only for card. An IllegalStateException, such as getString on a
     * detached fragment, is logged and ignored.
     */
    fun enableViews(enabled: Boolean) {
        try {
            binding!!.apply {
                spnBusinessLine.isEnabled = enabled
                spnReferenceType.isEnabled = enabled
                spnPromotion.isEnabled = enabled
                cardholder.isEnabled = enabled
                card.isEnabled = enabled
                expirationDate.isEnabled = enabled
                cvv.isEnabled = enabled
                viewAmount.amount.isEnabled = enabled
                viewAmount.currency.isEnabled = enabled
                binding!!.viewAmount.reference.isEnabled = enabled
                email.isEnabled = enabled
                date.isEnabled = enabled && paymentMethod == PaymentMethodEnum.CARD
                pay.isEnabled = enabled
                paymentLink.isEnabled = enabled && paymentMethod == PaymentMethodEnum.CARD
                if (!enabled) {
                    layoutProgressProccContainer.visibility = View.VISIBLE
                    layoutProgressProcc.layoutProgress.visibility = View.VISIBLE
                } else {
                    layoutProgressProccContainer.visibility = View.GONE
                    layoutProgressProcc.layoutProgress.visibility = View.GONE
                }
                // Re-enabling keeps an automatic reference read-only, since it is built from the
                // other fields.
                if (binding!!.spnReferenceType.selectedItem.toString()
                        .equals(getString(R.string.label_automatic_reference), ignoreCase = true)
                ) {
                    if (enabled) binding!!.viewAmount.reference.isEnabled = false
                }
            }
        } catch (e: IllegalStateException) {
            Utilities.showLog(e)
        }
    }

    /**
     * Rebuilds the spinners first, which replaces adapters and listeners, then empties each field;
     * each setText also runs that field's watchers.
     */
    fun clearViews() {
        binding!!.apply {
            initSpinners()
            cardholder.setText("")
            card.setText("")
            expirationDate.setText("")
            cvv.setText("")
            viewAmount.amount.setText("")
            viewAmount.reference.setText("")
            email.setText("")
            birthday.setText("")
        }
    }

    private fun showMerchants(
        list: ArrayList<MPosMerchant?>?
    ) {
        // Dialog listing cash merchants as "name afiliacion"; the list is asserted non-null.
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = layoutInflater
        val buildDialogo = inflater.inflate(R.layout.dialog_merchant_contado, null)
        builder.setView(buildDialogo)
        builder.setCancelable(true)
        val dialog = builder.create()
        dialog.window?.setDialogWindowParams()
        dialog.show()
        val adaptador: ArrayAdapter<String> = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_selectable_list_item
        )
        for (i in list?.indices!!) adaptador.add("${list[i]?.name} ${list[i]?.afiliacion}")
        val cancelar = buildDialogo.findViewById<View>(R.id.cancel) as Button
        val listbanks = buildDialogo.findViewById<View>(R.id.list) as ListView
        listbanks.adapter = adaptador
        // Choosing a merchant closes this dialog and the merchant dialog, then sends the payment
        // with that merchant.
        listbanks.setOnItemClickListener { _, _, i, _ ->
            Utilities.showLog("Se manda merchant ${list[i]?.merchant}")
            dialogMerchant.dismiss()
            dialog.cancel()
            mposController?.sendPay(list[i]?.merchant)
        }
        // Cancelling ends the sale: the form is unlocked and cleared.
        cancelar.setOnClickListener {
            dialog.cancel()
            enableViews(true)
            clearViews()
        }
    }

    /**
     * Reads the stored user on an IO thread and hands it with the callback to the saveTransaction
     * overload on the main thread.
     */
    fun saveTransaction(onFinish: () -> Unit) {
        MainScope().launch(Dispatchers.IO) {
            val user = getUserThread()
            withContext(Dispatchers.Main) {
               saveTransaction(onFinish,user)
            }
        }
    }

    override fun onMPosError(error: MPosError?) {
        // Unlocks the form before showing the formatted error; a missing description shows empty
        // text.
        enableViews(true)
        showDialog(error?.description?.let { Utilities.formatErrorDescription(it) } ?: "", false)
    }



    override fun onReturnMerchants(
        contado: ArrayList<MPosMerchant>?,
        msi: ArrayList<MPosMerchant>?,
        mci: ArrayList<MPosMerchant>?
    ) {
        // Copies the cash merchants whose currency text equals currencyValue; contado is asserted
        // non-null, and msi is asserted non-null further down.
        val contados = arrayListOf<MPosMerchant?>()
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

        // For private individuals a found policy removes installment options, and the policy is
        // cleared after this one use.
        if (binding!!.spnBusinessLine.selectedItem == getString(com.telvinix.mitpv.nextpay.R.string.label_lob_private_individual)) {
            policyStatus?.let {
                if (it.isPolicyFound) {
                    msi?.clear()
                    mci?.clear()
                }
                policyStatus = null
            }
        }

        // Cash-only references also remove both installment lists.
        if (payCashOnly()) {
            msi?.clear()
            mci?.clear()
        }

        // Not cancelable, so the sale ends only through a merchant choice or the cancel button.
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

        // The cash button shows when at least one merchant matched; the installment list shows
        // when msi has entries, and each tap there reaches onItemClicked.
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
        // Exactly one cash merchant and no installments skips the choice: the dialog is dismissed
        // and payment goes to that merchant.
        if (contados.size == 1 && msi.size == 0) {
            dialogMerchant.dismiss()
            mposController?.sendPay(contados[0]?.merchant)
        }

        contadoBtn.setOnClickListener {
            // A single cash merchant is paid directly; several open the list dialog.
            if (contados.size == 1) {
                dialogMerchant.dismiss()
                mposController?.sendPay(contados[0]?.merchant)
                return@setOnClickListener
            }
            showMerchants(contados)
        }

        // Cancelling the merchant choice unlocks and clears the form.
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
        // Asks the user to pay in local or foreign currency for a DCC card; not cancelable, so one
        // of its three actions must be chosen.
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

        // Each choice sets the DCC mode on the controller and closes the dialog.
        doLocalDCC.setOnClickListener {
            mposController?.setDCCTransactionMode(MPosDCCTypeTransaction.CURRENCY_LOCAL)
            dialog.dismiss()
        }

        doForeignDCC.setOnClickListener {
            mposController?.setDCCTransactionMode(MPosDCCTypeTransaction.CURRENCY_FOREIGN)
            dialog.dismiss()
        }

        // Cancelling stops the transaction on the controller.
        buttonCancelDcc.setOnClickListener {
            dialog.dismiss()
            mposController?.stopTransaction()
        }

        dialog.show()
    }

    override fun onReturnBanPayment(transactionResult: BeanBanTransaction?, error: MITError?) {
        enableViews(true)
        // An error with no result only shows the error; when both are present the result is still
        // processed below and the error passes to toBanTransaction.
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

                // Only pending and approved transfers are saved through sellViewModel.
                if (transaction.mitStatus == BanStatus.PENDING ||
                    transaction.mitStatus == BanStatus.APPROVED
                ) {
                    sellViewModel.saveBanTransaction(transaction)
                }

                val transactionIntent = Intent(requireActivity(), BanTransactionDetailActivity::class.java)
                transactionIntent.putExtra("nextpaytransaction", transaction)
                transactionIntent.putExtra("banresult", true)
                // Clears the form, closes the activity and opens the detail screen with the
                // transaction and the "banresult" flag.
                clearViews()
                requireActivity().finish()
                startActivity(transactionIntent)
            }
        }
    }

    override fun onReturnTransactionResult(transactionResult: MPosTransaction?) {
        val activity = getActivity() ?: return
        // Approved sales are stored locally under the type "VENTA" before the result screen opens.
        if (transactionResult?.response == MPosResponse.APPROVED) {
            Utilities.saveTransaction(transactionResult, activity, "VENTA")
        }
        // Email and card are read into the intent before clearViews empties those fields.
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
        // On success the amount is read into the intent before clearViews empties it; on failure
        // the form is kept and the error shown.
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
        val errorDescription = error?.description?.let {
            Utilities.formatErrorDescription(it)
        } ?: ""
        showDialog(errorDescription, false)
    }

    /**
     * Tap on an installment merchant: closes the merchant dialog and sends the payment with that
     * merchant.
     */
    override fun onItemClicked(merchant: MPosMerchant?) {
        Utilities.showLog("se dio clcik en el merchant ${merchant?.merchant}")
        dialogMerchant.dismiss()
        mposController?.sendPay(merchant?.merchant)
    }

    override fun onInternetConnection(isConnected: Boolean) {
        Utilities.showLog("onInternetConnection $isConnected")
        // Offline sets the save prompt; labels and the link button follow the connection state.
        isPrompToSave = !isConnected
        changePayHint(paymentMethod, isConnected)
        validatePaymentLink(paymentMethod, isConnected)
    }


    /**
     * Registers a connectivity receiver, replacing any earlier one. ConnectionHelper holds the
     * last known state and a timestamp shared across receivers.
     */
    private fun updateConnection() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")

        receiver?.let { activity?.unregisterReceiver(it) }
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (CONNECTIVITY_CHANGE_ACTION == action) {

                    // cuando se declara como no esta conectado a internet
                    if (!ConnectionHelper.isConnectedOrConnecting(context)) {
                        // Repeated loss events within 1000 ms only recheck the views: a loss at t,
                        // another at t+400 ms rechecks and returns; one at t+1500 ms stores the
                        // new time and goes on.
                        if (ConnectionHelper.lastNoConnectionTs == -1L) {
                            ConnectionHelper.lastNoConnectionTs =
                                System.currentTimeMillis()
                        } else {
                            if (System.currentTimeMillis() - ConnectionHelper.lastNoConnectionTs > 1000) {
                                ConnectionHelper.lastNoConnectionTs =
                                    System.currentTimeMillis()
                            } else {
                                Utilities.showLog("********** Holis")
                                validateConnectionViews()
                                return
                            }
                        }

                        // Only the change from online to offline sets the save prompt and offline
                        // labels; if already offline, the views are rechecked.
                        if (ConnectionHelper.isOnline) {
                            ConnectionHelper.isOnline = false
                            Utilities.showLog("********** No hay conexión en moto")
                            isPrompToSave = true
                            changePayHint(paymentMethod, ConnectionHelper.isOnline)
                            validatePaymentLink(paymentMethod, ConnectionHelper.isOnline)

                        } else {
                            Utilities.showLog("********** Holis")
                            validateConnectionViews()
                        }
                    } else {
                        // On reconnect the sale is sent now, so a picked future date is reset to
                        // today.
                        ConnectionHelper.isOnline = true
                        Utilities.showLog("********** Hay conexión en moto")
                        isPrompToSave = false
                        if (getSelectedDate() != currentDate) {
                            binding!!.date.setText(
                                "${resources.getString(com.telvinix.mitpv.nextpay.R.string.label_date)} $currentDate")
                        }
                        changePayHint(paymentMethod, ConnectionHelper.isOnline)
                        validatePaymentLink(paymentMethod, ConnectionHelper.isOnline)
                    }
                }
            }
        }
        // From API 33 registering needs an export flag; this receiver is registered as exported.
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


    /**
     * Returns the date shown in the date field with its label removed, or currentDate when the
     * field is blank.
     */
    fun getSelectedDate(): String {
        return if (binding!!.date.text.isNullOrBlank()){
            currentDate
        }else{
            "${binding!!.date.text}".replace("${resources.getString(com.telvinix.mitpv.nextpay.R.string.label_date)}", "").trim()
        }
    }

}
