package com.telvinix.mitpv.nextpay.utilities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.widget.EditText
import androidx.core.content.ContextCompat
import app.util.MposHelper
import com.google.android.gms.security.ProviderInstaller
import com.telvinix.mitpv.nextpay.beans.BeanTransaction
import com.telvinix.mitpv.nextpay.utilities.extensions.generateDate
import mx.com.telvinix.metlife.AesCipher
import mx.com.telvinix.mitcontroller.enums.MITEnvironment
import mx.com.telvinix.mposintegration.beans.BeanPhoneDevice
import mx.com.telvinix.mposintegration.beans.BeanRequestPayment
import mx.com.telvinix.mposintegration.beans.MPosError
import mx.com.telvinix.mposintegration.beans.MPosTransaction
import mx.com.telvinix.mposintegration.beans.NextPayParameters
import mx.com.telvinix.mposintegration.enums.MPosCardType
import mx.com.telvinix.mposintegration.enums.MPosCurrency
import mx.com.telvinix.mposintegration.enums.MPosErrorMessage
import mx.com.telvinix.mposintegration.enums.MposEnvironment
import mx.com.telvinix.mposintegration.enums.SellType
import mx.com.telvinix.mposintegration.xml.XMLGenerator
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Helpers shared by the app's screens; most hand on to the SDK's own MposHelper and XMLGenerator. */
object Utilities {

    private const val TAG = "NextPay"

    fun showLog(message: String) {
        Log.d(TAG, message)
    }

    fun showLog(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    /** Server descriptions come with surrounding blanks and in lower case; shown trimmed and capitalised. */
    fun formatErrorDescription(description: String): String =
        description.trim().replaceFirstChar { it.uppercase() }

    fun getErrorValue(context: Context?, error: MPosErrorMessage): MPosError? =
        context?.let { MPosErrorMessage.getError(it, error) }

    fun getMitCtrlEnv(environment: MposEnvironment): MITEnvironment = MITEnvironment.valueOf(environment.name)

    /** Base URL of the payment server for the environment. */
    fun getEnvironment(environment: MposEnvironment): String = MposHelper().getBaseUrl(environment)

    /** Asks Play services for an up to date TLS provider; without them the platform's one stays. */
    fun updateSecurityProvider(context: Context) {
        try {
            ProviderInstaller.installIfNeeded(context)
        } catch (e: Exception) {
            showLog(e)
        }
    }

    /** Id of an offline record: the current time to the millisecond. */
    fun getDate(): String = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(Date())

    /** A fresh 128-bit AES key, Base64 encoded. */
    fun generaKey(): String {
        val key = ByteArray(16)
        SecureRandom().nextBytes(key)
        return Base64.encodeToString(key, Base64.NO_WRAP)
    }

    /** The SDK's AES encoding under a key of generaKey; null when it fails. */
    fun encrypt(plainText: String, key: String): String? = AesCipher.encryptWithBase64Key(plainText, key)

    /** Body sent for a stored sale: its AES key encrypted with the server's RSA key, and the encrypted request. */
    fun xmlOffline(encryptedKey: String, encryptedXml: String): String =
        "xml=<offline><llave>$encryptedKey</llave><datas>$encryptedXml</datas></offline>"

    /** The typed-card (MOTO, action 905) request of a sale stored offline, built by the SDK's XMLGenerator. */
    fun getXMLMoto(
        amount: String, mCompany: String, mBranch: String, mUser: String?, mPassword: String,
        iccid: String?, kernel: String, reference: String, cardNumber: String, cardExpiration: String,
        nameOnCard: String, cardCvv: String, currency: String?, context: Context, newE: String,
        newDate: String, referenceType: String?, businessLine: String, promotory: String,
    ): String {
        val helper = MposHelper()
        val request = BeanRequestPayment().apply {
            setUser(mUser)
            setPassword(mPassword)
            setUserTransaction(iccid)
            setAmount(helper.formatAmount(amount))
            setReference(reference)
            setCurrency(helper.getCurrencyCode(getCurrency(currency)))
            setCompany(mCompany)
            setBranch(mBranch)
            setMerchant(kernel)
            setCvv(cardCvv)
            setOperationType("33")
            setBeanPhoneDevice(BeanPhoneDevice(context))
            setCcType(helper.getCardBrand(cardNumber))
            setCardNumber(cardNumber)
            setCardExpiration(cardExpiration)
            setCardHolder(nameOnCard)
            setSellType(SellType.MOTO)
        }
        val parameters = NextPayParameters().apply {
            setEmail(newE)
            setLob(businessLine)
            setPromotory(promotory)
            setReferenceType(referenceType)
            setTransactionType(if (newDate.isEmpty()) "O" else "P")
        }
        return XMLGenerator(request, context).getXMLMoto(parameters)
            .replace("</mpgs>", "<fecha>$newDate</fecha></mpgs>")
    }

    fun isInternetConnection(context: Context): Boolean = MposHelper().isNetworkAvailable(context)

    fun isEmailValid(email: String): Boolean = MposHelper.isValidEmail(email)

    fun isValid(text: String?): Boolean = !text.isNullOrBlank()

    fun copyToClipboard(context: Context, label: String, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    fun getColor(context: Context, color: Int): Int = ContextCompat.getColor(context, color)

    /** "juan.perez@mail.com" -> "ju*******@mail.com": the user part is masked after its first two letters. */
    fun separateEmailComponents(email: String): String {
        val user = email.substringBefore("@")
        return user.take(2) + "*".repeat((user.length - 2).coerceAtLeast(0)) + "@" + email.substringAfter("@")
    }

    fun formatAmount(amount: String?): String = MposHelper().formatAmount(if (amount.isNullOrEmpty()) "0" else amount)

    fun getTotal(amount: String, amountCash: String): String = MposHelper.addAmounts(amount, amountCash)

    fun getCurrency(code: String?): MPosCurrency? = code?.let { MposHelper().getCurrencyFromCode(it) }

    /** A date "dd/MM/yyyy" and a time "HH:mm:ss" as one Date. */
    fun parseDateTime(date: String, time: String): Date =
        SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).parse("$date $time") ?: Date()

    fun getCurrentDate(): String = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())

    /** The current year with its last [digits] digits, "26" or "2026". */
    fun getCurrentYear(digits: Int): String = SimpleDateFormat("yyyy", Locale.getDefault()).format(Date()).takeLast(digits)

    fun getCurrentMonth(): String = SimpleDateFormat("MM", Locale.getDefault()).format(Date())

    /** Day or month with two digits. */
    fun formatDate(value: Int): String = value.toString().padStart(2, '0')

    fun getInt(value: String?): Int? = value?.trim()?.toIntOrNull()

    @JvmName("getIntOf")
    fun String.getInt(): Int? = getInt(this)

    fun String.Companion.empty(): String = ""

    /** Keeps the amount field as "$" and digits with at most two decimals. */
    fun editAmountFormat(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val digits = s.toString().replace("$", "")
                val formatted = if (digits.isEmpty()) "" else "$" + digits.substringBefore(".") +
                        (if (digits.contains(".")) "." + digits.substringAfter(".").replace(".", "").take(2) else "")
                if (formatted != s.toString()) {
                    editText.removeTextChangedListener(this)
                    editText.setText(formatted)
                    editText.setSelection(formatted.length)
                    editText.addTextChangedListener(this)
                }
            }
        })
    }

    /** True when the birthday text "yy/MM/dd" is a real date. */
    fun formatDateYYMMDD(date: String): Boolean = date.generateDate() != null

    /** A referenced reference is a non-empty run of letters and digits. */
    fun validateReferencedReference(reference: String): Boolean =
        reference.isNotEmpty() && reference.all { it.isLetterOrDigit() }

    /** Payment links of "004" references take debit cards only. */
    fun validate004ReferencesForPaymentLink(reference: String): MPosCardType =
        if (reference.startsWith("004")) MPosCardType.DEBIT else MPosCardType.ALL

    /** Stores a sale or cancellation of the SDK as a local BeanTransaction. */
    fun saveTransaction(transaction: MPosTransaction, context: Context, tpOperation: String?) {
        BeanTransaction().apply {
            response = transaction.response?.name
            cdResponse = transaction.cdResponse
            reference = transaction.reference
            folio = transaction.folio
            auth = transaction.auth
            time = transaction.time
            date = transaction.date
            nbCompany = transaction.nbCompany
            cdType = transaction.ccType
            ccName = transaction.ccName
            ccNumber = transaction.ccNumber
            ccExpYear = transaction.ccYear
            ccExpMonth = transaction.ccMonth
            amount = transaction.amount
            nbError = transaction.nbError
            merchant = transaction.nbMerchant
            operationType = transaction.tpOperation
            this.tpOperation = tpOperation
            agency = transaction.agency
            ticket = transaction.ticket
            iataLine = transaction.iataline
            amountCash = transaction.amountCashback
        }.save()
    }
}
