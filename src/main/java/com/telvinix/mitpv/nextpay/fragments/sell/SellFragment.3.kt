package com.telvinix.mitpv.nextpay.fragments.sell

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.activities.ScanActivity
import com.telvinix.mitpv.nextpay.adapters.MerchantAdapter
import com.telvinix.mitpv.nextpay.beans.PaymentMethodEnum
import com.telvinix.mitpv.nextpay.databinding.FragmentSellBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import dagger.hilt.android.AndroidEntryPoint
import mx.com.telvinix.mitcontroller.enums.NpReferenceType

@AndroidEntryPoint
class SellFragment : Fragment(), MerchantAdapter.OnItemClickListener {

    /**
     * Every use unwraps this with !!, so these methods must only run while the view exists.
     */
    var binding: FragmentSellBinding? = null
    private var isLocalLimitDate = false
    var strReferenceType: String? = null

    /**
     * The copy icon is shown only for an unassigned business line with an automatic reference; any
     * other pair gets the scan icon.
     */
    private fun enableCopyReference() {
        if (binding!!.spnBusinessLine.selectedItem == getString(R.string.label_lob_not_assignation) &&
            binding!!.spnReferenceType.selectedItem == getString(R.string.label_automatic_reference))
        {
            binding!!.viewAmount.referenceLayout.setEndIconDrawable(R.drawable.ic_copy)
            binding!!.viewAmount.referenceLayout.setEndIconOnClickListener(View.OnClickListener { v: View ->
                val reference = binding!!.viewAmount.reference.text.toString().trim()
                // A blank or whitespace-only reference is not copied.
                if (reference.isNotEmpty()) {
                    Utilities.copyToClipboard(requireContext(), getString(R.string.label_reference_clipboard), reference)
                }
            })
        } else {
            binding!!.viewAmount.referenceLayout.setEndIconDrawable(R.drawable.ic_scan)
        }
    }

    /**
     * Needs getLines() and promotories to be non-null, or this throws. The three lists stay live:
     * the business-line listener edits them in place and then notifies the adapters.
     */
    fun initSpinners() {
        var adapterPromotory: ArrayAdapter<String>? = null
        var adapterReference: ArrayAdapter<String>? = null
        var adapterLines: ArrayAdapter<String>? = null
        val listLines: MutableList<String> = ArrayList()
        val listReference: MutableList<String> = ArrayList()
        val listPromotory: MutableList<String> = ArrayList()

        for (lines in getLines()!!) {
            val description = lines.description
            // Lines without a description are skipped, so spinner positions need not match indices
            // in getLines().
            if (description != null) {
                listLines.add(description)
            }
        }
        for (promotory in promotories!!) {
            // A key of 3 with description "X" shows as "3 - X".
            listPromotory.add(promotory.key.toString() + " - " + promotory.description)
        }
        listReference.add(getString(R.string.label_manual_reference))
        listReference.add(getString(R.string.label_automatic_reference))
        listReference.add(getString(R.string.label_referenced_reference))
        // With no activity the adapter stays null and the spinner has no items.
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

        binding!!.spnReferenceType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Only the automatic reference moves focus from the cardholder to the birthday field
                var hasOnEditorActionListener = false
                val selectedItem = parent.getItemAtPosition(position).toString()
                // Any change of type discards the reference typed so far.
                binding!!.viewAmount.reference.setText("")
                binding!!.viewAmount.reference.clearFocus()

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

                    // "01" marks automatic; manual and referenced both use "02".
                    strReferenceType = "01"
                    setReferenceType(NpReferenceType.AUTOMATIC)
                    // The automatic reference cannot be edited and its end icon does nothing until
                    // enableCopyReference may attach the copy action.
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

                    strReferenceType = "02"

                    setReferenceType(if (selectedItem == getString(R.string.label_referenced_reference)) NpReferenceType.REFERENCED else NpReferenceType.MANUAL)
                    binding!!.viewAmount.reference.isEnabled = true
                    binding!!.viewAmount.reference.setAllCaps(false)

                    // Request code 790 identifies the scanner result
                    binding!!.viewAmount.referenceLayout.setEndIconOnClickListener {
                        startActivityForResult(Intent(activity, ScanActivity::class.java), 790)
                    }
                }
                // This runs after setAllCaps(false), so the shared caps rule has the last word for
                // every reference type.
                setReferenceAllCaps()
                // This runs after the empty click listener above, so on an unassigned business
                // line with an automatic reference the copy action replaces it.
                enableCopyReference()

                if (hasOnEditorActionListener) {
                    // IME_NULL is what a hardware Enter key reports, so both Enter and Done move
                    // focus.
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

            // With nothing selected, the reference type falls back to automatic.
            override fun onNothingSelected(parent: AdapterView<*>) {
                strReferenceType = "01"
                setReferenceType(NpReferenceType.AUTOMATIC)
            }
        }

        // Each branch edits the reference and promotion lists, keeps an entry from being added
        // twice, and sets the promotion spinner.
        binding!!.spnBusinessLine.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val selectedItem = parent.getItemAtPosition(position).toString()
                binding!!.viewAmount.reference.setText("")
                binding!!.viewAmount.reference.clearFocus()
                Utilities.showLog("selectedItem = $selectedItem")

                if (selectedItem == getString(R.string.label_lob_public_individual)) {
                    // Public individual allows only automatic or referenced references.
                    listReference.remove(getString(R.string.label_manual_reference))
                    if (listReference.indexOf(getString(R.string.label_automatic_reference)) < 0) {
                        listReference.add(getString(R.string.label_automatic_reference))
                    }

                    // Promotions are required here, so "N/A" is dropped and the first promotion is
                    // selected.
                    if (listPromotory.indexOf("N/A") >= 0) {
                        listPromotory.remove("N/A")
                    }

                    binding!!.spnPromotion.isEnabled = true
                    binding!!.spnPromotion.setSelection(0)
                    isLocalLimitDate = false

                    setAutomaticReference()
                } else if (selectedItem == getString(R.string.label_lob_private_individual)) {
                    listReference.remove(getString(R.string.label_automatic_reference))
                    if (listReference.indexOf(getString(R.string.label_manual_reference)) < 0) {
                        listReference.add(getString(R.string.label_manual_reference))
                    }
                    // Private individual has no promotion: "N/A" is added, selected and the
                    // spinner locked, so only this branch sets isLocalLimitDate to true.
                    listPromotory.add("N/A")

                    // Needs the promotion adapter built in initSpinners; if no activity was
                    // attached then, this throws.
                    binding!!.spnPromotion.setSelection(adapterPromotory!!.getPosition("N/A"))
                    binding!!.spnPromotion.isEnabled = false
                    isLocalLimitDate = true
                } else if (selectedItem == getString(R.string.label_lob_not_assignation)) {
                    Utilities.showLog("==Se seleccioo Sin Asig==")
                    // The position is looked up in the reference list as it stands before the
                    // additions and removals below change it.
                    binding!!.spnReferenceType.setSelection(adapterReference!!.getPosition(getString(R.string.label_referenced_reference)))
                    if (listReference.indexOf(getString(R.string.label_automatic_reference)) < 0) {
                        listReference.add(getString(R.string.label_automatic_reference))
                    }
                    if (listReference.indexOf(getString(R.string.label_manual_reference)) >= 0) {
                        listReference.remove(getString(R.string.label_manual_reference))
                    }
                } else {
                    if (listReference.indexOf(getString(R.string.label_automatic_reference)) < 0) {
                        listReference.add(getString(R.string.label_automatic_reference))
                    }
                    if (listReference.indexOf(getString(R.string.label_manual_reference)) >= 0) {
                        listReference.remove(getString(R.string.label_manual_reference))
                    }

                    // Removing an absent "N/A" is a no-op.
                    listPromotory.remove("N/A")
                    binding!!.spnPromotion.isEnabled = true
                    binding!!.spnPromotion.setSelection(0)
                    isLocalLimitDate = false

                    setAutomaticReference()
                }

                // The spinners only show the list edits above after these notifications.
                adapterLines?.notifyDataSetChanged()
                adapterReference?.notifyDataSetChanged()
                adapterPromotory?.notifyDataSetChanged()

                Utilities.showLog("lista $listReference")
                setReferenceAllCaps()
                // The reference and promotion lists may have changed, so the inputs are checked
                // again against the reference type now selected.
                validateSpnInputs(binding!!.spnReferenceType.selectedItem.toString(), true)
                enableCopyReference()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                strReferenceType = "01"
                setReferenceType(NpReferenceType.AUTOMATIC)
            }
        }
    }
}
