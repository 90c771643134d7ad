/*
 * Runs the one-time-code step of password recovery. It reads phone, email, user and a countdown
 * length in seconds from the fragment arguments. A countdown keeps the resend button disabled and
 * back navigation blocked, and the typed code is sent to the controller. Controller results return
 * through the on...Response overrides: a valid code opens a dialog with the masked email, whose
 * accept button starts the password reset, and a successful resend restarts the countdown with the
 * new expiration. The timer reports back through onTick and onTimerFinish, and showProgress and
 * hideProgress bracket every request this class sends.
 */
package com.telvinix.mitpv.nextpay.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.activities.PasswordRecoveryActivity
import com.telvinix.mitpv.nextpay.databinding.FragmentOtpValidationBinding
import com.telvinix.mitpv.nextpay.utilities.CountDownTimer
import com.telvinix.mitpv.nextpay.utilities.TimerListener
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.setDialogWindowParams
import com.telvinix.mitpv.nextpay.utilities.viewBinding
import mx.com.telvinix.mitcontroller.beans.MITError
import mx.com.telvinix.mitcontroller.beans.MitVerification
import mx.com.telvinix.mitcontroller.enums.MitResetPasswordType
import java.util.Locale

class OTPValidationFragment : BaseFragment(R.layout.fragment_otp_validation), TimerListener {

    /**
     * Built from requireView(), so it can only be read once the view exists.
     */
    private val binding by viewBinding { FragmentOtpValidationBinding.bind(requireView()) }
    /**
     * Stays null until the first waitToResendCode call and is replaced only when a resend
     * succeeds.
     */
    private var timer: CountDownTimer? = null
    private val countDownInterval = 1000L
    private var phone = ""
    private var email = ""
    private var user = ""
    /**
     * Counts failed reset attempts; only the first failure offers a retry dialog.
     */
    private var retries = 0
    /**
     * Countdown length in seconds, overwritten by each valid resend response.
     */
    private var expirationTime = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        phone = arguments?.getString("phone") ?: ""
        email = arguments?.getString("email") ?: ""
        user = arguments?.getString("user") ?: ""
        // Bundle.getInt yields 0 when the key is absent.
        expirationTime = arguments?.getInt("expirationTime") ?: 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The countdown starts as soon as the view exists, before any listener is attached.
        waitToResendCode(expirationTime)
        binding.buttonOtpValidation.setOnClickListener {
            doValidateOtpCode()
        }

        binding.buttonOtpResend.setOnClickListener {
            showProgress(resources.getString(R.string.progress_wait))
            // The answer arrives in onValidatePasswordRecoveryResponse, which hides the progress
            // again.
            mitController!!.validatePasswordRecovery(email, phone)
        }

        initController()
    }

    private fun doValidateOtpCode() {
        val code = binding.otpValidationCode.text.toString().trim()
        // Only codes of exactly six characters after trimming reach the controller; for example,
        // "12345 " trims to five characters and shows the error dialog instead.
        if (code.length == 6) {
            showProgress(resources.getString(R.string.progress_code_validation_wait))
            mitController!!.validateOtpCode(phone, code)
        } else {
            showDialog(getString(R.string.error_code), false)
        }
    }

    private fun doPasswordRecovery() {
        showProgress(resources.getString(R.string.progress_wait))
        // Locale.ROOT keeps the upper-casing independent of the device language, so " ana "
        // becomes "ANA".
        mitController!!.resetPassword(
            user.trim().uppercase(Locale.ROOT),
            email,
            MitResetPasswordType.EMAIL_OPTION,
            null,
        )
    }

    /**
     * With disable true, idString -1 keeps the current text, and the button ends up disabled for
     * -1 or the timer label but enabled for any other string.
     */
    private fun changeBtnNumberColor(disable: Boolean, idString: Int) {
        if (disable) {
            binding.buttonOtpResend.background =
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_rounded_gray,
                )
            binding.buttonOtpResend.setTextColor(
                Utilities.getColor(requireContext(), R.color.grey_20),
            )
            if (idString != -1) {
                binding.buttonOtpResend.setText(idString)
            }
            binding.buttonOtpResend.isEnabled = idString != R.string.label_resend_timer && idString != -1
        } else {
            binding.buttonOtpResend.background =
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_rounded_primary_outline,
                )
            binding.buttonOtpResend.setTextColor(
                Utilities.getColor(requireContext(), R.color.colorPrimary),
            )
            binding.buttonOtpResend.setText(idString)
            binding.buttonOtpResend.isEnabled = true
        }
    }

    /**
     * The host must be a PasswordRecoveryActivity, otherwise the cast throws.
     */
    private fun waitToResendCode(expirationTime: Int, isRetrying: Boolean = false) {
        (requireActivity() as PasswordRecoveryActivity).disableBack()
        // The -1 leaves the button disabled; its text is set on the next line.
        changeBtnNumberColor(true, -1)
        binding.buttonOtpResend.text =
            getString(
                R.string.label_resend_timer,
                formatSeconds(expirationTime),
            )
        // A new timer is made only the first time or on a retry, so recreating the view does not
        // restart a running countdown.
        if (timer == null || isRetrying) {
            timer =
                CountDownTimer(
                    1000L * expirationTime,
                    countDownInterval,
                    this,
                )
            timer?.start()
        }
    }

    /**
     * 125 seconds gives minutes 2 and remainder 5, and "%2s" pads with spaces that are turned into
     * zeros, giving "02:05".
     */
    private fun formatSeconds(seconds: Int): String {
        var minutes = 0

        if (seconds >= 60) {
            minutes = seconds / 60
        }

        val stringMinutes = "%2s".format(minutes).replace(' ', '0')
        val stringSeconds = "%2s".format(seconds - (minutes * 60)).replace(' ', '0')
        return ("$stringMinutes:$stringSeconds")
    }

    private fun showDialogMaskedRecoveryPassword(email: String) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm_email_recovery_pass)
        dialog.setCancelable(false)
        val btnOk: Button = dialog.findViewById(R.id.accept)
        val labelEmail: TextView = dialog.findViewById(R.id.tvEmailMaskedRecoveryPassword)
        // The address is masked by Utilities and then lower-cased before display.
        val emailMasked = Utilities.separateEmailComponents(email).lowercase(Locale.ROOT)
        labelEmail.text = emailMasked

        btnOk.setOnClickListener {
            dialog.dismiss()
            doPasswordRecovery()
        }
        // The copy is taken before setDialogWindowParams and assigned after show(), so full width
        // and wrapped height win over any attributes that call changed.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window?.apply {
            setDialogWindowParams()
        }
        dialog.show()
        dialog.window!!.attributes = layoutParams
    }

    override fun onResume() {
        super.onResume()
        binding.otpValidationCode.requestFocus()
    }

    override fun onValidatePasswordRecoveryResponse(
        verificationData: MitVerification?,
        error: MITError?,
    ) {
        hideProgress()
        // Branch order matters: a reported error wins, then missing data, then a valid result,
        // then the server's own description.
        when {
            error != null -> {
                showDialog(error.description, false)
            }

            verificationData == null ->
                showDialog(getString(R.string.error_invalid_data), false)

            // Passing true replaces the timer, so the countdown restarts from the new expiration
            // time.
            verificationData.isValid() -> {
                expirationTime = verificationData.expirationTime
                waitToResendCode(verificationData.expirationTime, true)
                binding.otpValidationCode.requestFocus()
            }

            Utilities.isValid(verificationData.verificationDescription) -> {
                showDialog(verificationData.verificationDescription, false)
            }

            else -> showDialog(getString(R.string.error_invalid_data), false)
        }
    }

    override fun onValidateVerificationCodeResponse(isValid: Boolean, error: MITError?) {
        hideProgress()
        when {
            error != null -> showDialog(error.description, false)
            // A valid code does not reset the password directly; the user must first accept the
            // masked-email dialog.
            isValid -> showDialogMaskedRecoveryPassword(email)
            else -> showDialog(getString(R.string.mt_error_server), false)
        }
    }

    override fun onResetPasswordResponse(status: Boolean, error: MITError?) {
        hideProgress()
        // A false status without an error shows nothing; only the progress overlay is hidden.
        when {
            error != null -> {
                // The first failure offers a retry; any later failure ends the recovery flow
                if (retries == 0) {
                    retries++
                    showResendMailDialog(error.description, true)
                } else {
                    // Stopping the countdown keeps onTimerFinish from touching the view after this
                    // final dialog.
                    timer?.cancel()
                    showDialog(resources.getString(R.string.error_password_recovery), true)
                }
            }

            status -> {
                timer?.cancel()
                showDialog(resources.getString(R.string.process_success_recovery_password), true)
            }
        }
    }

    /**
     * When finish is true, cancelling closes the whole activity and ends the recovery flow.
     */
    private fun showResendMailDialog(message: String, finish: Boolean) {
        val dialog = activity?.let { Dialog(it) }
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.dialog_resend_mail)
        dialog?.setCancelable(false)
        // Fails with a null-pointer error if the fragment is no longer attached to an activity.
        dialog!!.window!!.setDialogWindowParams()
        val labelMessage: TextView? = dialog.findViewById(R.id.message)
        val btnCancel: Button? = dialog.findViewById(R.id.cancel)
        val btnRetry: Button? = dialog.findViewById(R.id.retry)
        labelMessage?.text = message

        btnCancel?.setOnClickListener {
            dialog.dismiss()
            timer?.cancel()
            if (finish) {
                activity?.finish()
            }
        }
        // Retrying repeats the same reset request, and its result comes back to
        // onResetPasswordResponse.
        btnRetry?.setOnClickListener {
            dialog.dismiss()
            doPasswordRecovery()
        }
        dialog.show()
    }

    override fun onMITError(error: MITError?) {
        hideProgress()
        showDialog(error!!.description, false)
    }

    /**
     * The resend button is left as the countdown set it; only the code field and validate button
     * are locked.
     */
    private fun showProgress(message: String) {
        binding.buttonOtpValidation.isEnabled = false
        binding.otpValidationCode.isEnabled = false
        binding.layoutProgressProcc.layoutProgress.visibility = View.VISIBLE
        binding.layoutProgressProcc.labelProgress.text = message
    }

    private fun hideProgress() {
        binding.buttonOtpValidation.isEnabled = true
        binding.otpValidationCode.isEnabled = true
        binding.layoutProgressProcc.layoutProgress.visibility = View.INVISIBLE
    }

    /**
     * Cancelling here keeps later ticks from writing to a binding that no longer exists.
     */
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Receives the seconds still left and shows them in the same mm:ss form as the initial label.
     */
    override fun onTick(seconds: Int) {
        binding.buttonOtpResend.text =
            getString(
                R.string.label_resend_timer,
                formatSeconds(seconds),
            )
    }

    override fun onTimerFinish() {
        (requireActivity() as PasswordRecoveryActivity).enableBack()
        // Re-enables the resend button with its normal label once the countdown has run out.
        changeBtnNumberColor(false, R.string.button_resend_code)
    }
}
