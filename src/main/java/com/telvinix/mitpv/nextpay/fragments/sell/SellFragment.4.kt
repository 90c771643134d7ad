package com.telvinix.mitpv.nextpay.fragments.sell

import com.google.android.material.tabs.TabLayout
import android.content.Intent
import android.view.View
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.activities.ScanActivity
import com.telvinix.mitpv.nextpay.adapters.MerchantAdapter
import com.telvinix.mitpv.nextpay.beans.PaymentMethodEnum
import com.telvinix.mitpv.nextpay.databinding.FragmentSellBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import dagger.hilt.android.AndroidEntryPoint
import mx.com.telvinix.mitcontroller.enums.NpReferenceType

@AndroidEntryPoint
class SellFragment : Hilt_SellFragment(), MerchantAdapter.OnItemClickListener {

    /**
     * Every method here dereferences this with !!, so they must only run while the view binding is
     * set.
     */
    internal var binding: FragmentSellBinding? = null

    var paymentMethod: PaymentMethodEnum? = null
    private var isLocalLimitDate: Boolean = false
    private var referenceType: NpReferenceType? = null
    /**
     * This is lateinit, so reading it before a reference label has matched in validateSpnInputs
     * throws.
     */
    internal lateinit var strReferenceType: String

    internal fun initTabListener() {
        binding!!.paymentMethodTab.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tab position 0 means CARD and every other position means CLABE. The
                // if-expression's value is assigned before the calls below, which read
                // paymentMethod.
                paymentMethod = if (tab?.position == 0) {
                    binding!!.date.isEnabled = true
                    binding!!.dateContainer.visibility = View.VISIBLE
                    PaymentMethodEnum.CARD
                } else {
                    // CLABE forces MXN both in the field and through setCurrencyValue, and hides
                    // the date input.
                    binding!!.viewAmount.currency.setText("MXN")
                    setCurrencyValue("MXN")
                    binding!!.date.isEnabled = false
                    binding!!.dateContainer.visibility = View.GONE
                    PaymentMethodEnum.CLABE
                }
                validateConnectionViews()
                changeCardHolderHint(paymentMethod)
                // This re-applies the current reference type so the card and CLABE layouts match
                // the new payment method. It must run after paymentMethod is assigned.
                validateSpnInputs(binding!!.spnReferenceType.selectedItem.toString(), true)
                setAutomaticReference()

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    internal fun changeCardHolderHint(paymentMethodEnum: PaymentMethodEnum?) {
        // A null method gets the cardholder hint, the same as CARD.
        if (paymentMethodEnum == PaymentMethodEnum.CLABE) {
            binding!!.cardholder.setHint(R.string.label_account_holder)
        } else {
            binding!!.cardholder.setHint(R.string.label_cardholder)
        }
    }

    private fun changePayHint(paymentMethodEnum: PaymentMethodEnum?, isOnline: Boolean) {
        // CLABE always shows the online pay label, whatever the connection state.
        if (paymentMethodEnum == PaymentMethodEnum.CLABE || isOnline) {
            binding!!.pay.setText(R.string.button_pay)

        } else {
            binding!!.pay.setText(R.string.button_pay_offline)
        }
    }

    private fun validatePaymentLink(paymentMethodEnum: PaymentMethodEnum?, isOnline: Boolean) {
        val beanUser = beanUser?.firstOrNull()
        // The link appears only for online CARD payments whose first user has the flag. A null or
        // empty user list hides it.
        if (beanUser?.isPaymentLink == true && paymentMethodEnum == PaymentMethodEnum.CARD && isOnline) {
            binding!!.paymentLink.visibility = View.VISIBLE
            binding!!.paymentLink.isEnabled = true
        } else {
            binding!!.paymentLink.visibility = View.GONE
            binding!!.paymentLink.isEnabled = false
        }
    }

    private fun validateSpnInputs(selectedItem: String, isReference: Boolean) {
        Utilities.showLog("validateSpnInputs ${selectedItem} ${isReference}")
        if (isReference) {
            // There is no else branch. An unrecognised label leaves the layouts, reference type
            // and strReferenceType as they were.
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
                    // An empty listener replaces any scanner listener left by the manual branch,
                    // so the end icon does nothing here.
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
                    // Manual and referenced both send "02", and referenceType is what tells them
                    // apart. Automatic sends "01".
                    strReferenceType = "02"
                    referenceType = NpReferenceType.MANUAL
                    binding!!.viewAmount.reference.isEnabled = true
                    // Manual references keep the typed case, while referenced ones are shown in
                    // capitals.
                    binding!!.viewAmount.reference.isAllCaps = false
                    // The end icon opens the scanner to read the reference
                    binding!!.viewAmount.referenceLayout.setEndIconOnClickListener {
                        // The scanner result returns tagged with request code 790.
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
                    binding!!.viewAmount.reference.isAllCaps = true
                    binding!!.viewAmount.referenceLayout.setEndIconOnClickListener { }
                }
            }
        } else {
            // When isReference is false, selectedItem is a line-of-business label.
            when (selectedItem) {
                getString(R.string.label_lob_public_individual) -> {
                    binding!!.spnPromotion.isEnabled = true
                    binding!!.spnPromotion.setSelection(0)
                    isLocalLimitDate = false
                }
                getString(R.string.label_lob_private_individual) -> {
                    // The promotion stays at its current selection instead of being reset to the
                    // first entry.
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

}
