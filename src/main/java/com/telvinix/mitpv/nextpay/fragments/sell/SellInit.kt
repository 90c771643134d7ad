/*
 * Prepares the sell screen of SellFragment when it starts. If login is required, it shows an
 * error, clears data and opens the login screen. Otherwise it runs the setup steps, configures the
 * amount, card and account fields, and attaches click handlers. The pay handler disables its
 * button and then either validates and saves the transaction, starts a card charge, or checks the
 * bank account; the button is re-enabled wherever validation fails. An IllegalStateException
 * during setup closes the host activity.
 */
package com.telvinix.mitpv.nextpay.fragments.sell

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.activities.LoginActivity
import com.telvinix.mitpv.nextpay.activities.ScanActivity
import com.telvinix.mitpv.nextpay.beans.PaymentMethodEnum
import com.telvinix.mitpv.nextpay.utilities.CardTransformationMethod
import com.telvinix.mitpv.nextpay.utilities.REQUEST_CODE_CARDIO
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.disableCopyAndCut
import com.telvinix.mitpv.nextpay.utilities.setOnPasteListener
import io.card.payment.CardIOActivity
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mx.com.telvinix.mposintegration.beans.NextPayParameters

/*
 *     contains methods for initialize fragment
 */

/**
 * initialization
 * @param context context of the caller
 */
fun SellFragment.initSell(context: Context) {
    try {
        // When this returns true, the return below stops setup before any field is configured or
        // any listener is attached.
        if (validateRequireLogin()) {
            Toast.makeText(
                requireActivity(),
                getString(R.string.error_getting_credentials),
                Toast.LENGTH_LONG
            ).show()
            clearData()
            launchActivity(LoginActivity(), true)
            return
        }
        initController(context)
        initSpinners()
        initTabListener()
        setCurrency()
        initEditListeners()
        initDates()
        validateConnectionViews()
        validateConfiguration()
        validateReference()
        expirationFormat()
        getMerchants()
        // binding must be non-null from here on; a NullPointerException from these !! calls is not
        // handled by the catch below, which only takes IllegalStateException.
        Utilities.editAmountFormat(binding?.viewAmount?.amount!!)
        binding!!.card.transformationMethod = CardTransformationMethod()
        binding!!.card.disableCopyAndCut()
        binding!!.card.setOnPasteListener()
        binding!!.clabe.disableCopyAndCut()
        // The scanner requires an expiry date but not a CVV or postal code, and it skips both
        // confirmation and manual entry; its result comes back under REQUEST_CODE_CARDIO.
        binding!!.cardLayout.setEndIconOnClickListener {
            val scanIntent = Intent(activity, CardIOActivity::class.java)
            scanIntent.putExtra("io.card.payment.requireExpiry", true)
            scanIntent.putExtra("io.card.payment.requireCVV", false)
            scanIntent.putExtra("io.card.payment.requirePostalCode", false)
            scanIntent.putExtra("io.card.payment.suppressConfirmation", true)
            scanIntent.putExtra("io.card.payment.suppressManual", true)
            startActivityForResult(scanIntent, REQUEST_CODE_CARDIO)
        }
        // The ScanActivity result comes back under the literal request code 790, which the result
        // handler has to match.
        binding!!.viewAmount.referenceLayout.setEndIconOnClickListener {
            startActivityForResult(
                Intent(activity, ScanActivity::class.java),
                790
            )
        }
        binding!!.pay.setOnClickListener {
            // The button stays disabled until a branch below re-enables it, so repeated taps
            // cannot start a second payment while validation runs.
            binding!!.pay.isEnabled = false
            if (paymentMethod === PaymentMethodEnum.CARD) {
                generatePaymentLink = false
                binding!!.scrollView.pageScroll(View.FOCUS_UP)
                val nextPayParameters = NextPayParameters()
                nextPayParameters.setEmail(binding!!.email.text.toString())
                // lob replaces every space in the selected item with an underscore, so "X Y Z"
                // gives "X_Y_Z"; promotory keeps only the text before the first space, giving "X",
                // or the whole item if it has no space.
                nextPayParameters.setLob(binding!!.spnBusinessLine.adapter.getItem(binding!!.spnBusinessLine.selectedItemPosition)
                        .toString().replace(" ", "_"))
                nextPayParameters.setPromotory(binding!!.spnPromotion.adapter.getItem(binding!!.spnPromotion.selectedItemPosition)
                        .toString().substringBefore(" "))
                Utilities.showLog("lob " + binding!!.spnBusinessLine.adapter.getItem(binding!!.spnBusinessLine.selectedItemPosition)
                    .toString().replace(" ", "_"))
                Utilities.showLog("promotory " + binding!!.spnPromotion.adapter.getItem(binding!!.spnPromotion.selectedItemPosition)
                    .toString().substringBefore(" "))
                nextPayParameters.setReferenceType(strReferenceType)
                nextPayParameters.setTransactionType("L")
                if (isPrompToSave) {
                    // Offline validation runs on the IO dispatcher; online validation and the save
                    // then run on Main.
                    MainScope().launch(Dispatchers.IO) {
                        val local = validateOfflineInputs()
                        withContext(Dispatchers.Main) {
                            // The && means online validation runs only if the offline check
                            // passed.
                            if (local && validateOnlineInputs()) {
                                Utilities.showLog("Se salva")
                                saveTransaction {
                                    // Re-enabling goes through MainScope, so the view is touched
                                    // on the main thread whichever thread runs the callback.
                                    MainScope().launch {
                                        binding!!.pay.isEnabled = true
                                    }
                                }
                            } else {
                                binding!!.pay.isEnabled = true
                            }
                        }
                    }
                } else {
                    if (validateOnlineInputs()) {
                        // On this success path the button and the views stay disabled here.
                        enableViews(false)
                        // only the last digits of the card number are logged
                        Utilities.showLog(">>>>>>>>card.text.toString(): ****" + binding!!.card.text?.takeLast(4))
                        // If mposController is null the parameters are not set, but the branch
                        // below still runs.
                        mposController?.setNextPayParameters(nextPayParameters)
                        // Only a selected item equal to the private-individual label goes through
                        // validateCardType; every other business line goes straight to
                        // doCardNotPresentTransaction.
                        if (binding!!.spnBusinessLine.selectedItem == getString(R.string.label_lob_private_individual)) {
                            validateCardType()
                        } else {
                            doCardNotPresentTransaction()
                        }
                    } else {
                        binding!!.pay.isEnabled = true
                    }
                }
            } else {
                // Every method other than CARD is validated through the account number entered in
                // clabe.
                if (validateOnlineInputs()) {
                    enableViews(false)
                    Utilities.showLog(">>>>>>>>clabe.text.toString(): " + binding!!.clabe.text)
                    validateBankAccountNumber()
                } else {
                    binding!!.pay.isEnabled = true
                }
            }
        }
        binding!!.date.setOnClickListener { showDialogDate() }
        binding!!.paymentLink.setOnClickListener {
            enableViews(false)
            // As with pay, private individuals first go through checkPolicy(true), and everyone
            // else generates the link directly.
            if (binding!!.spnBusinessLine.selectedItem == getString(R.string.label_lob_private_individual)) {
                checkPolicy(true)
            } else {
                generatePaymentLink()
            }
        }
        // The limit is 15 days after setup; for example, setup on January 20 gives February 4.
        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, 15)
        Utilities.showLog("localLimitDate = " + cal.time)
        localLimitDate = cal.time
        changeCardHolderHint(paymentMethod)
    } catch (ex: IllegalStateException) {
        Utilities.showLog(ex)
        try {
            activity?.finish()
        } catch (ex: Exception) {
            Utilities.showLog(ex)
        }
    }
}
