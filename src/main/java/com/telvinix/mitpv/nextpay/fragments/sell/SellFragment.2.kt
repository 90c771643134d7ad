package com.telvinix.mitpv.nextpay.fragments.sell

import android.content.Context
import android.text.InputFilter
import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.adapters.MerchantAdapter
import com.telvinix.mitpv.nextpay.beans.PaymentMethodEnum
import com.telvinix.mitpv.nextpay.databinding.FragmentSellBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.extensions.generateDate
import com.telvinix.mitpv.nextpay.utilities.extensions.isWrongBirthdayDate
import com.telvinix.mitpv.nextpay.utilities.validations.BanValidator
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mx.com.telvinix.mposintegration.enums.MPosCardType
import mx.com.telvinix.mposintegration.utilities.InputsValidator

@AndroidEntryPoint
class SellFragment : Hilt_SellFragment(), MerchantAdapter.OnItemClickListener {

    private var binding: FragmentSellBinding? = null

    // Payment transaction data
    private var cardDate: String? = null
    var currencyValue: String? = null
    private var paymentMethod: PaymentMethodEnum? = null
    private var generatePaymentLink: Boolean = false



    private fun generatePaymentLink(cashOnly: Boolean = false, cardBlock: MPosCardType = MPosCardType.ALL) {

        // Nothing happens when mposController returns null.
        mposController?.run {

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
     * Checks run in a fixed order and stop at the first failure, so the user sees one dialog at a
     * time. Returns true only when every check passes.
     */
    private fun validateOnlineInputs(): Boolean {
        Utilities.showLog("cardDate: $cardDate")
        // A CLABE payment needs a connection before any field is checked; cards are not checked
        // here.
        run {
            if (paymentMethod == PaymentMethodEnum.CLABE &&
                !Utilities.isInternetConnection(requireActivity())
            ) {
                showDialog(getString(R.string.error_connection), false)
                return false
            }
        }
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

        if (isWrongBirthday(binding!!.birthday)) {
            showDialog(getString(R.string.error_birthday_date), false)
            binding!!.birthday.requestFocus()
            return false
        }

        // An automatic reference also needs the birthday text to pass formatDateYYMMDD, even when
        // the birthday passed the check above.
        if (binding!!.spnReferenceType.adapter.getItem(binding!!.spnReferenceType.selectedItemPosition)
                .toString() == getString(R.string.label_automatic_reference)
            && !Utilities.formatDateYYMMDD(binding!!.birthday.text.toString())
        ) {
            showDialog(getString(R.string.error_birthday), false)

            return false
        }

        if (paymentMethod == PaymentMethodEnum.CARD) {
            // The card number must be 14 to 16 digits with no spaces or separators.
            val pattern = "[0-9]{14,16}"
            if (!pattern.toRegex().matches(binding!!.card.text ?: "")) {
                showDialog(getString(R.string.error_card), false)
                return false
            }

            // cardDate must be longer than 4 characters because the month is read from positions
            // 0–1 and the year from 3–4, e.g. "07/26" gives month 07 and year 26.
            if (cardDate.isNullOrEmpty() || cardDate!!.length <= 4) {
                Utilities.showLog("paso: ")
                showDialog(getString(R.string.error_card_date_empty), false)
                return false
            }

            val temp = cardDate?.substring(0, 2)
            // The month is compared only when the card year equals the current two-digit year; any
            // other year skips this check.
            if (cardDate?.substring(3, 5) == Utilities.getCurrentYear(2)) {
                // Leading zero of the card month is dropped before parsing
                val cardMonth =
                    (if (temp!!.startsWith("0")) temp.replace("0", "") else temp).toInt()
                val dateMonth = Utilities.getInt(Utilities.getCurrentMonth())

                // A card month equal to the current month is accepted; only an earlier month in
                // the current year is rejected.
                if (cardMonth < dateMonth!!) {
                    showDialog(getString(R.string.error_card_date_offline), false)
                    return false
                }
            }


            val cvv = binding!!.cvv.text ?: ""
            // The CVV must be 3 or 4 digits, and "0000" is refused as well.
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
                showDialog(getString(R.string.error_bank_account_number), false)
                return false
            }
        }


        val amountText = binding!!.viewAmount.amount.text ?: ""
        // Only an empty field or the exact text "0.00" counts as a zero amount.
        if (amountText.isEmpty() || amountText.toString() == "0.00") {
            showDialog(getString(R.string.error_amount), false)
            return false
        }


        if (binding!!.viewAmount.reference.text.toString().isEmpty()) {
            showDialog(getString(R.string.error_reference), false)
            return false
        }

        if (binding!!.spnReferenceType.adapter.getItem(binding!!.spnReferenceType.selectedItemPosition)
                .toString() == getString(R.string.label_automatic_reference)
        ) {
            // An automatic reference must be exactly 18 characters long.
            if (binding!!.viewAmount.reference.text.toString().length != 18) {
                showDialog(getString(R.string.error_reference), false)
                return false
            }
        }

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

    /**
     * The user data is read before switching to Main, and the view reads and dialog then happen on
     * Main. Company and branch come from the first user entry, or "" when there is none.
     */
    private suspend fun validateOfflineInputs(): Boolean {
        val userController = getUserThread()

        return withContext(Dispatchers.Main) {
            val inputsValidator = InputsValidator()
            val amount =
                binding!!.viewAmount.amount.text.toString().replace("$", "")
            val reference = binding!!.viewAmount.reference.text.toString()

            val error = inputsValidator.validateCardNotPresentTransaction(
                amount,
                reference,
                Utilities.getCurrency(currencyValue)!!,
                userController,
                passwordController ?: "",
                userController,
                userController?.firstOrNull()?.company ?: "",
                userController?.firstOrNull()?.branch ?: "",
                "MEX",
                binding!!.card.text.toString(),
                binding!!.expirationDate.text.toString(),
                binding!!.cardholder.text.toString(),
                binding!!.cvv.text.toString()
            )

            Utilities.showLog("Expiration date que se va ${binding!!.expirationDate.text}")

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
     * A hidden birthday field always passes. Empty text, or text still holding any of the letters
     * Y, M or D, fails before the date is parsed.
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
     * Returns true only for a private-individual business line, a manual or referenced reference
     * type, and a reference starting with "004".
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
     * A manual reference drops every AllCaps filter so mixed case is kept. Other reference types
     * add an AllCaps filter.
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

}
