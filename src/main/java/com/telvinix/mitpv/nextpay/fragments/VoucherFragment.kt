/*
 * Runs a screen that sends a voucher for a folio by email, SMS or both through mposController.
 * init loads credentials and the controller before anything else. It then pre-selects email and
 * registers a toggle listener that keeps the sendEmail and sendSms flags in step with the checked
 * buttons. The send button calls doProcess, which issues one request per set flag and locks the
 * form. Each request's result arrives in onReturnVoucherProcess or onReturnSMSProcess. A success
 * clears that channel's flag and calls validateFinish, which opens FinishProcessActivity once both
 * flags are false. A failure sets the flag again and unlocks the form so the user can retry.
 */
package com.telvinix.mitpv.nextpay.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.lifecycleScope
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.activities.FinishProcessActivity
import com.telvinix.mitpv.nextpay.databinding.FragmentVoucherBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.viewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mx.com.telvinix.mposintegration.beans.MPosError
import mx.com.telvinix.mposintegration.enums.MPosCarrier
import mx.com.telvinix.mposintegration.mposcontroller.MITMPosController

class VoucherFragment : BaseFragment(R.layout.fragment_voucher) {

    private val binding by viewBinding { FragmentVoucherBinding.bind(requireView()) }
    /**
     * sendEmail and sendSms mean "this channel still has to be sent". The toggle sets them, and a
     * success callback clears them.
     */
    private var sendEmail: Boolean = false
    private var sendSms: Boolean = false
    private var sendBoth: Boolean = false
    /**
     * Stays null until the spinner listener reports a selection or reports nothing selected.
     * doProcess reads it with !! whenever SMS is pending.
     */
    private var mPosCarrier: MPosCarrier? = null
    private var isBack: Boolean = false
    /**
     * Set by the first successful email result. After that, another email success is handled only
     * while sendEmail is true again.
     */
    private var voucherCommerce = false
    /**
     * Set only by the failure branches of the result callbacks. doProcess resets both at the end
     * of its next run.
     */
    private var isErrorEmail = false
    private var isErrorSms = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    /**
     * Runs on the main thread in the view lifecycle scope, so the work is cancelled when the view
     * is destroyed. initCredentialsSuspend is awaited first because the controller setup and the
     * beanUser check below come after it.
     */
    private fun init() = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
        initCredentialsSuspend()
        initController()
        if (beanUser?.get(0)?.isSMS!!)
            binding.buttonSms.visibility = View.VISIBLE

        actionButtonVoucher()
        initCarrierSpinner()
        binding.folio.visibility = View.VISIBLE
        binding.layoutAmount.visibility = View.GONE

        // Of these assignments only the last value of each field counts. The result is email
        // checked and enabled, sendEmail true, and the button reading button_send.
        binding.buttonVoucher.text = getString(R.string.button_send)
        isBack = true
        sendEmail = false
        binding.buttonVoucher.text = getString(R.string.button_ready)
        // Checking the button here does not reach the toggle listener, because the listener is
        // only registered below. That is why sendEmail is set by hand afterwards.
        binding.buttonEmail.isChecked = true
        binding.email.isEnabled = true
        sendEmail = true
        binding.buttonVoucher.text = getString(R.string.button_send)

        // checkedId tells which button changed. isChecked is its new state, so each branch handles
        // exactly one channel.
        binding.toggleButton.addOnButtonCheckedListener { group, checkedId, isChecked ->
            when(checkedId) {
                binding.buttonEmail.id -> {
                    sendEmail = isChecked
                    binding.email.isEnabled = isChecked
                    if (isChecked) {
                        binding.buttonVoucher.text = getString(R.string.button_send)
                        binding.buttonVoucher.visibility = View.VISIBLE
                        binding.email.visibility = View.VISIBLE
                        binding.folio.visibility = View.VISIBLE

                    } else {
                        binding.email.visibility = View.GONE
                        // The folio field stays visible while the other channel is still checked.
                        // It is hidden only when neither channel is checked.
                        if (!binding.buttonSms.isChecked)
                            binding.folio.visibility = View.GONE

                        // sendEmail has already been updated above. The send button therefore
                        // disappears only once both channels are off.
                        if (!sendEmail && !sendSms) {
                            binding.buttonVoucher.visibility = View.INVISIBLE
                        }

                        sendBoth = sendSms && sendEmail
                    }
                    // Any toggle change hides both result icons, so a result from an earlier
                    // attempt is not shown next to new input.
                    binding.imageEmail.visibility = View.GONE
                    binding.imageSms.visibility = View.GONE
                }
                binding.buttonSms.id -> {
                    sendSms = isChecked
                    binding.sms.isEnabled = isChecked
                    if (isChecked) {
                        binding.folio.visibility = View.VISIBLE
                        binding.viewSms.visibility = View.VISIBLE
                        binding.buttonVoucher.visibility = View.VISIBLE
                        binding.buttonVoucher.text = getString(R.string.button_send)
                        binding.sms.visibility = View.VISIBLE
                        binding.spnCarrier.visibility = View.VISIBLE
                    } else {
                        binding.sms.visibility = View.GONE
                        binding.spnCarrier.visibility = View.GONE
                        if (!binding.buttonEmail.isChecked)
                            binding.folio.visibility = View.GONE

                        if (!sendEmail && !sendSms) {
                            binding.buttonVoucher.visibility = View.INVISIBLE
                        }

                        sendBoth = sendSms && sendEmail
                    }
                    binding.imageEmail.visibility = View.GONE
                    binding.imageSms.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The spinner shows these four names in this order. The listener below maps each name back to
     * its MPosCarrier by string comparison.
     */
    private fun initCarrierSpinner() {
        val carrierList: ArrayList<String> = arrayListOf(
            "Telcel",
            "Movistar",
            "Iusacell",
            "Unefon"
        )

        val dataAdapter = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_spinner_item,
            carrierList
        )

        binding.spnCarrier.adapter = dataAdapter
        binding.spnCarrier.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                when {
                    parent.selectedItem == "Telcel" -> mPosCarrier = MPosCarrier.TELCEL
                    parent.selectedItem == "Movistar" -> mPosCarrier = MPosCarrier.MOVISTAR
                    parent.selectedItem == "Iusacell" -> mPosCarrier = MPosCarrier.IUSACELL
                    parent.selectedItem == "Unefon" -> mPosCarrier = MPosCarrier.UNEFON
                    else -> {}
                }
            }

            // With no selection, the carrier falls back to TELCEL.
            override fun onNothingSelected(parent: AdapterView<*>) {
                mPosCarrier = MPosCarrier.TELCEL
            }
        }
    }

    private fun actionButtonVoucher() {
        binding.buttonVoucher.setOnClickListener {
            doProcess()
        }
    }

    /**
     * In one click this can start both an email and an SMS request. Neither result is awaited
     * here; each comes back through its own callback. enableViews(false) keeps the form locked
     * until a callback or onMPosError unlocks it.
     */
    private fun doProcess() {
        Utilities.showLog("sendEmail $sendEmail")
        Utilities.showLog("sendSms $sendSms")
        if (sendEmail) {
            binding.progressEmail.visibility = View.VISIBLE
            enableViews(false)
            val controller: MITMPosController? = mposController
            controller?.sendVoucher(
                binding.email.text.toString(),
                beanUser?.get(0)?.email, binding.folio.text.toString()
            )
        }
        if (sendSms) {
            binding.progressSms.visibility = View.VISIBLE
            enableViews(false)
            val controller: MITMPosController? = mposController
            controller?.sendSMS(
                binding.sms.text.toString(),
                mPosCarrier!!,
                binding.folio.text.toString()
            )
        }
        // Clears failure marks left by the callbacks of a previous attempt.
        if (isErrorEmail || isErrorSms) {
            isErrorEmail = false
            isErrorSms = false
            return
        }
    }

    /**
     * Called after each success, and acts only once no channel is pending. Example: with both
     * channels selected, the email success clears sendEmail but sendSms is still true, so nothing
     * happens. The later SMS success clears sendSms, starts FinishProcessActivity with action
     * "voucher" and empties the fields.
     */
    private fun validateFinish() {
        if (!sendEmail && !sendSms) {
            activity?.let {
                it.startActivity(
                    Intent(activity, FinishProcessActivity::class.java)
                        .putExtra("action", "voucher")
                )
            }

            binding.email.setText("")
            // The SMS field is only cleared when the SMS channel is checked.
            if (binding.buttonSms.isChecked)
                binding.sms.setText("")
            binding.folio.setText("")
        }
    }

    /**
     * The SMS field is touched only while sendSms is true. Re-enabling the form therefore does not
     * enable the SMS field when SMS is not selected.
     */
    private fun enableViews(enable: Boolean) {
        binding.email.isEnabled = enable
        if (sendSms)
            binding.sms.isEnabled = enable
        binding.spnCarrier.isEnabled = enable
        binding.buttonVoucher.isEnabled = enable
        binding.folio.isEnabled = enable
        binding.buttonVoucherFinish.isEnabled = enable
        binding.toggleButton.isEnabled = enable
        binding.buttonVoucher.isEnabled = enable
        binding.buttonSms.isEnabled = enable
    }

    /**
     * Handles a controller-level error. It hides both progress indicators and unlocks the form,
     * but leaves the send flags as they are, so the next click resends the same channels.
     */
    override fun onMPosError(mposError: MPosError?) {
        Utilities.showLog("onMPosError $mposError")

        showDialog(mposError?.description, false)

        binding.progressEmail.visibility = View.GONE
        binding.progressSms.visibility = View.GONE
        enableViews(true)
    }

    override fun onReturnVoucherProcess(wasSent: Boolean, mPosError: MPosError?) {
        binding.imageEmail.visibility = View.VISIBLE
        binding.progressEmail.visibility = View.GONE
        if (wasSent) {
            // Only the first successful email result per pending send is handled. Repeated
            // successes leave state and icons untouched.
            if (!voucherCommerce || sendEmail) {
                voucherCommerce = true
                sendEmail = false
                sendBoth = false
                binding.imageEmail.setImageDrawable(
                    AppCompatResources.getDrawable(
                        requireContext(),
                        R.drawable.ic_pay_approved
                    )
                )
                validateFinish()
            }
        } else {
            Utilities.showLog("onMPosError onReturnVoucherProcess $mPosError")
            // Setting sendEmail back to true makes the next click resend the email. It also lets a
            // later success through the voucherCommerce check above.
            sendEmail = true
            isErrorEmail = true
            binding.imageEmail.setImageDrawable(
                AppCompatResources.getDrawable(
                    requireContext(),
                    R.drawable.ic_denied
                )
            )
            showDialog(mPosError?.description, false)
            binding.buttonVoucher.text = getString(R.string.button_send)
            enableViews(true)
        }
    }

    override fun onReturnSMSProcess(wasSent: Boolean, mPosError: MPosError?) {
        binding.imageSms.visibility = View.VISIBLE
        binding.progressSms.visibility = View.GONE
        // Unlike the email callback, every SMS success clears the flag and calls validateFinish.
        if (wasSent) {
            sendSms = false
            sendBoth = false
            binding.imageSms.setImageDrawable(
                AppCompatResources.getDrawable(
                    requireContext(),
                    R.drawable.ic_pay_approved
                )
            )
            validateFinish()
        } else {
            // Marks SMS as pending again, so the next doProcess resends it with the current number
            // and carrier.
            sendSms = true
            isErrorSms = true
            binding.imageSms.setImageDrawable(
                AppCompatResources.getDrawable(
                    requireContext(),
                    R.drawable.ic_denied
                )
            )
            showDialog(mPosError?.description, false)
            binding.buttonVoucher.text = getString(R.string.button_send)
            enableViews(true)
        }
    }
}
