package com.telvinix.mitpv.nextpay.fragments.sell

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.adapters.MerchantAdapter
import com.telvinix.mitpv.nextpay.beans.PaymentMethodEnum
import com.telvinix.mitpv.nextpay.databinding.FragmentSellBinding
import com.telvinix.mitpv.nextpay.utilities.CardTransformationMethod
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.validations.BanValidator
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date
import java.util.Formatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mx.com.telvinix.mposintegration.utilities.UserUtilities

@AndroidEntryPoint
class SellFragment : Fragment(), MerchantAdapter.OnItemClickListener {

    private var _binding: FragmentSellBinding? = null

    /**
     * Throws if read while _binding is null, before it is assigned or after it is cleared.
     */
    var binding: FragmentSellBinding get() = _binding!!
        private set(value) {
            _binding = value
        }

    private val isConnectedMerchant = true

    private val model: SellModelView by viewModels()

    lateinit var alertDialog: Dialog

    private var paymentMethod: PaymentMethodEnum? = null

    private var initialDate: Long = Date().time
    private var finalDate: Long = Date().time

    private var isCvvVisible = false
    private lateinit var guidePosition: GuidPosition

    private var isScanning = false

    private var isCLABEVisible = false

    /**
     * Registered as a property so it exists before the fragment is created, as AndroidX requires
     * for activity-result launchers.
     */
    private val cardResponse = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        when (result.resultCode) {
            RESULT_OK -> {
                setupScanner(result)
            }
            RESULT_CANCELED -> {
                // alertDialog is lateinit, so a cancelled scan may come back before any dialog was
                // assigned.
                if (::alertDialog.isInitialized)
                    alertDialog.dismiss()
            }
        }
    }

    fun initEditListeners() {
        with(binding.viewAmount) {
            reference.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus)
                    reference.setSelection(reference.text!!.length)
            }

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
                private var originalString = ""

                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // Trimmed snapshot of the text before each edit, used by afterTextChanged to
                    // measure how many characters the edit added.
                    originalString = charSequence.toString().trim()
                }

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                    if (!UserUtilities.formatCard("$text"))
                        binding.card.setTextColor(
                            requireActivity().getColor(R.color.colorDenied)
                        )
                    else
                        binding.card.setTextColor(
                            requireActivity().getColor(com.google.android.material.R.color.design_default_color_on_secondary)
                        )
                    // Keeps the caret at the end of the card number after each change.
                    binding.card.setSelection(charSequence.length)
                }

                override fun afterTextChanged(et: Editable) {
                    setAutomaticReference()
                    val length = et.toString().trim().length
                    // Multi-character insertions are undone unless the number comes from the scanner
                    if (length - originalString.length > 1 && !isScanning)
                        // This setText runs the watcher again, but that pass sees no growth, so it
                        // does not undo itself in a loop.
                        binding.card.setText(originalString)
                    val text = binding.card.text ?: ""
                    // A number starting with "3" that is 15 characters long after trimming takes a
                    // 4-digit CVV; anything else takes 3.
                    if (text.startsWith("3") && length == 15) {
                        // A new filter applies only to later edits, so a CVV already typed is not
                        // cut short.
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
            transformationMethod = CardTransformationMethod()

            addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    // isValid() returns null for a valid CLABE; a non-null result marks the text
                    // as denied.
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
                    // The visibility icon appears only once more than four characters are entered.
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
                isCLABEVisible = !isCLABEVisible

                if (isCLABEVisible) {
                    // A null transformation shows the CLABE as typed; CardTransformationMethod
                    // hides it again.
                    binding.clabe.transformationMethod = null
                    binding.clabeLayout.endIconDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_visibility)
                } else {
                    binding.clabe.transformationMethod = CardTransformationMethod()
                    binding.clabeLayout.endIconDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_visibility_off)
                }
                // Swapping the transformation resets the caret, so it is moved back to the end.
                binding.clabe.setSelection(binding.clabe.text?.length ?: 0)
            }
        }
    }

    /**
     * Called by every watcher so the reference follows changes to amount, birthday, card or CLABE.
     * An automatic reference is built only when the birthday passes formatDateYYMMDD and the
     * amount is not empty.
     */
    private fun setAutomaticReference() {

        if(binding.spnReferenceType.selectedItem.toString().equals(getString(R.string.label_automatic_reference), true)) {
            if (Utilities.formatDateYYMMDD("${binding.birthday.text}")) {
                if (!binding.viewAmount.amount.text.isNullOrEmpty() &&
                    (binding.viewAmount.amount.text.toString() != "0.00" || binding.viewAmount.amount.text.toString() != "$0.00")) {

                    // Reference: birthday digits, amount in cents padded to 8 digits, last four digits of the account
                    val currentVal = Formatter().format(
                        "%08d",
                        binding.viewAmount.amount.text.toString().replace("$", "").replace(",", "")
                            .replace(".", "").toInt()
                    )
                    // With birthday "90/05/12", amount "$1,234.50" and an account ending 4242, the
                    // reference is "900512" + "00123450" + "4242". An amount whose digits exceed
                    // the Int range makes toInt() throw NumberFormatException.
                    if (paymentMethod == PaymentMethodEnum.CARD) {
                        if (UserUtilities.formatCard("${binding.card.text}")) {
                            val card = "${binding.card.text}".replace(" ", "")
                            // The last four digits are added only when the card passes formatCard;
                            // otherwise the reference keeps its old text.
                            binding.viewAmount.reference.setText(
                                "${binding.birthday.text}".replace("/", "") + currentVal.toString() +
                                        card.substring(card.length - 4, card.length)
                            )
                        }
                    }
                    if (paymentMethod == PaymentMethodEnum.CLABE) {
                        if(BanValidator("${binding.clabe.text}", requireActivity()).isValid() == null) {
                            val clabe = "${binding.clabe.text}".replace(" ", "")
                            binding.viewAmount.reference.setText(
                                "${binding.birthday.text}".replace("/", "") + currentVal.toString() +
                                        clabe.substring(clabe.length - 4, clabe.length)
                            )
                        }
                    }
                    // Returning here skips the step below that would otherwise clear an automatic
                    // reference.
                    return
                }
            }
        }
        // Referenced and manual types leave the field editable. Any other type disables it and
        // wipes it, including automatic mode when the birthday or amount is not usable.
        if(binding.spnReferenceType.selectedItem.toString().equals(getString(R.string.label_referenced_reference), true) || binding.spnReferenceType.selectedItem.toString().equals(getString(R.string.label_manual_reference), true)) {
            binding.viewAmount.reference.isEnabled = true
        } else {
            binding.viewAmount.reference.isEnabled = false
            binding.viewAmount.reference.setText("")
        }
    }

    fun setCurrency(){
        // The user list is read on the IO dispatcher, and currencies are applied on the main
        // thread because they touch views.
        MainScope().launch(Dispatchers.IO){
            val list = getUserThread()
            withContext(Dispatchers.Main){
                applyCurrencies(list)
            }
        }
    }

    fun showRetailCurrencyDialog(){
        MainScope().launch(Dispatchers.IO){
            val list = getUserThread()
            withContext(Dispatchers.Main){
                showRetailCurrencies(list)
            }
        }
    }
}
