package com.telvinix.mitpv.nextpay.fragments.sell

import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.preference.PreferenceManager
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.adapters.MerchantAdapter
import com.telvinix.mitpv.nextpay.beans.PaymentMethodEnum
import com.telvinix.mitpv.nextpay.databinding.FragmentSellBinding
import com.telvinix.mitpv.nextpay.utilities.DateTextWatcher
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.validations.ExpirationValidatorShortVersion
import dagger.hilt.android.AndroidEntryPoint
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.TimeZone
import mx.com.telvinix.mitcontroller.enums.NpReferenceType

@AndroidEntryPoint
class SellFragment : Fragment(), MerchantAdapter.OnItemClickListener {

    private enum class PayByEnum {
        L1002, L1253, I1255, T1011
    }

    private var paymentMethod: PaymentMethodEnum? = null
    /**
     * Evaluated once when the fragment is constructed, so the shown date does not advance while it
     * stays alive.
     */
    private val currentDate: String = run {
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        c.timeZone = TimeZone.getTimeZone("America/Mexico_City")
        val date: Date = c.time
        val df = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())

        df.format(date)
    }

    private val viewModel: PaymentViewModel by viewModels()
    var binding: FragmentSellBinding? = null
    private var cardDate: String? = null
    private var premerchant: String? = null

    private var referenceType: NpReferenceType? = null
    var strReferenceType: String? = null
    var isPrompToSave: Boolean = false
    private var txtPre = "{   \"policy_id\":\"\", \"merchant_info\":"
    private var txtPost = ",   \"device_info\":{     \"os\":\"Android\",     \"os_version\":\"30\",     \"manufacturer\":\"samsung\",     \"model\":\"SM-A528M\",     \"mobile_app_info\":{       \"device_id\":\"ffd8e71f72bc8040\",       \"installation_id\":\"3d15dac0-4400-4988-95ae-7eb211f88eb6\"     }   } }"

    private lateinit var strFld: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is inflated only once and reused when the view is created again.
        if (binding == null) {
            binding = FragmentSellBinding.inflate(layoutInflater)
        }
        setContentView(binding!!.root)

        initBasicConfings()
        initDates()
        initPreferences()
        initSpn(requireActivity(), Utilities.getUser(requireActivity()))
        validateConnectionViews()
        expirationFormat()
        validateConfiguration()

        binding!!.payL1002.setOnClickListener(initPayL1002())
        binding!!.payL1253.setOnClickListener(initPayL1253())
        binding!!.payI1255.setOnClickListener(initPayI1255())

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun initDates() {
        binding!!.date.text =
            "${requireActivity().getString(R.string.label_date)} $currentDate"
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

        // Falls back to "0" when no value has been stored yet.
        strFld = preferences.getString("strFld", "0")!!
    }

    private fun validateConnectionViews() {
        // Without a connection the sale is flagged to be saved, and the hint and payment link are
        // adjusted for offline use.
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

    /**
     * The merchant spinner is replaced with a one-item list holding just the chosen merchant,
     * whose JSON is kept in premerchant.
     */
    override fun onItemClick(merchantConfiguration: MerchantConfiguration) {
        premerchant = gson.toJson(merchantConfiguration)
        binding!!.spnMerchant.adapter = MerchantAdapter(
            requireActivity(),
            mutableListOf(merchantConfiguration)
        )
    }

    private fun validateConfiguration() {
        if (beanUser?.firstOrNull()?.limitDate?.isNotEmpty() == true) {
            // The limit date is parsed as midnight Mexico City time, so paying is disabled from
            // the start of that day. A value not in dd/MM/yyyy makes parse throw.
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

    private fun validateReference() {
        // Any selection other than manual or referenced is handled as automatic, reference type
        // "01".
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
            // An A, M or D still in the birthday means the date mask is not fully replaced, so no
            // automatic reference is built.
            if (binding!!.viewAmount.amount.text.toString().isNotEmpty() && (binding!!.birthday.text.toString().isNotEmpty() &&
                        (!binding!!.birthday.text.toString().contains("A") &&
                                (!binding!!.birthday.text.toString().contains("M") &&
                                        (!binding!!.birthday.text.toString().contains("D") &&
                                                binding!!.card.text.toString().isNotEmpty()))))
            ) {
                // Automatic reference: birth date + amount in cents (8 digits) + last 4 card digits
                val formatter = Formatter()
                // Strips "$", "," and "." so the amount becomes whole cents, then pads it to 8
                // digits. For example, "$1,234.50" becomes "123450" and then "00123450". Any other
                // leftover character, or a value past Int range, makes toInt throw.
                val reference: String = formatter.format(
                    "%08d",
                    binding!!.viewAmount.amount.text.toString().replace("$", "")
                        .replace(",", "").replace(".", "").toInt()
                ).toString()
                // The reference is the birth date without slashes, then the 8-digit amount, then
                // the last 4 card digits. For example, "01/02/1990", "00123450" and card "...1234"
                // give "01021990001234501234", which is exactly the 20-character limit. A card
                // with fewer than 4 digits makes substring throw.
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
                binding!!.viewAmount.reference.isEnabled = false
                binding!!.viewAmount.reference.setText(
                    binding!!.viewAmount.reference.text.toString().uppercase()
                )
                binding!!.viewAmount.reference.filters =
                    arrayOf<InputFilter>(LengthFilter(20))
                // The uppercased text was set before the filter, so text over 20 characters is cut
                // here explicitly.
                if (binding!!.viewAmount.reference.text.toString().length > 20) {
                    binding!!.viewAmount.reference.setText(
                        binding!!.viewAmount.reference.text.toString().substring(0, 20)
                    )
                }
            }
            // Manual and referenced both send "02"; only referenceType tells them apart.
            strReferenceType = "02"
            referenceType =
                if (binding!!.spnReferenceType.selectedItem.toString().equals(
                        getString(R.string.label_referenced_reference),
                        ignoreCase = true
                    )
                ) NpReferenceType.REFERENCED else NpReferenceType.MANUAL
        }
    }

    private fun expirationFormat() {
        binding!!.expirationDate.addTextChangedListener(object : TextWatcher {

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
                // Records the length before the edit so onTextChanged can tell typing from
                // deleting.
                previousLength = binding!!.expirationDate.text.toString().length
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Every edit shows the error colour until a full, valid date is entered.
                binding!!.expirationDate.setTextColor(
                        requireActivity().getColor(
                            com.google.android.material.R.color.design_default_color_error
                        )
                    )

                if (!binding!!.expirationDate.text.isNullOrEmpty()) {
                    val strText = binding!!.expirationDate.text.toString()
                    val length = strText.trim { it <= ' ' }.length

                    Utilities.showLog("length: $length - ${binding!!.expirationDate.text}")
                    // Formatting runs only while the text grows. Deleting the "/" is therefore not
                    // undone, and only the month part (under 3 characters) is handled.
                    if (previousLength <= length && length < 3) {
                        // Month
                        val editText: Int = binding!!.expirationDate.text.toString().toInt()
                        // A first digit of 2 to 9 can only be a single-digit month, so "5" becomes
                        // "05/" with the cursor after the slash.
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
                        expirationValidator.setExpirationDate(
                            binding!!.expirationDate.text.toString()
                        )
                        // A null result means the validator found no error. Only then is the
                        // normal colour restored and focus moved on to the CVV.
                        if (expirationValidator.isValid == null) {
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
                // Keeps the raw text after every change, including partial or invalid dates.
                cardDate = s.toString()
            }
        })
    }

}
