/*
 * Recovers a password in two steps. The entered email and phone are first checked by local
 * validators, and only if both pass is validatePasswordRecovery sent to the controller. While it
 * waits, showProgress disables the inputs and shows a progress label. The reply comes to
 * onValidatePasswordRecoveryResponse or onMITError, and both call hideProgress. A valid
 * verification opens OTPValidationFragment with the user, expiration time, phone and email.
 */
package com.telvinix.mitpv.nextpay.fragments

import android.os.Bundle
import android.view.View
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.databinding.FragmentPasswordRecoveryBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.ValidatorProvider
import com.telvinix.mitpv.nextpay.utilities.validations.EmailValidator
import com.telvinix.mitpv.nextpay.utilities.validations.PhoneValidator
import com.telvinix.mitpv.nextpay.utilities.viewBinding
import mx.com.telvinix.mitcontroller.beans.MITError
import mx.com.telvinix.mitcontroller.beans.MitVerification
import mx.com.telvinix.mposintegration.beans.MPosError

class PasswordRecoveryFragment : BaseFragment(R.layout.fragment_password_recovery) {

    private val binding by viewBinding { FragmentPasswordRecoveryBinding.bind(requireView()) }
    /**
     * One provider is reused across clicks, which is why each click clears it first.
     */
    private var validatorProvider = ValidatorProvider()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonPasswordRecovery.setOnClickListener {
            // Clearing drops validators and errors left from the previous click.
            validatorProvider.clear()
            validatorProvider.addValidator(
                EmailValidator(
                    binding.emailPasswordRecovery.text.toString(), requireContext()
                )
            )
            validatorProvider.addValidator(
                PhoneValidator(
                    binding.phonePasswordRecovery.text.toString(), requireContext()
                )
            )

            // Only the first error is shown; the email validator is added first, so its error wins
            // when both fields fail.
            if (!validatorProvider.isValid()) {
                showDialog((validatorProvider.errors.first() as MPosError).description, false)
            } else {
                // Disabling the button here blocks a second request until hideProgress runs.
                showProgress(resources.getString(R.string.progress_wait))
                mitController!!.validatePasswordRecovery(
                    binding.emailPasswordRecovery.text.toString(),
                    binding.phonePasswordRecovery.text.toString()
                )
            }
        }

        // The click listener is set before the controller, but it only fires on a tap;
        // mitController!! throws if the controller is still null then.
        initController()

    }

    override fun onValidatePasswordRecoveryResponse(
        verificationData: MitVerification?,
        error: MITError?
    ) {
        hideProgress()
        // Branches are checked in order: transport error, missing data, valid result, server
        // description, then a generic message.
        when {
            error != null -> {
                showDialog(error.description, false)
            }
            verificationData == null -> {
                showDialog(getString(R.string.error_invalid_data), false)
            }
            verificationData.isValid -> {

                launchFragment(
                    R.id.recovery_content, OTPValidationFragment::class.java, Bundle().apply {
                        putString("user", verificationData.user)
                        putInt("expirationTime", verificationData.expirationTime)
                        // Phone and email are copied into the bundle before the fields are cleared
                        // below.
                        putString("phone", binding.phonePasswordRecovery.text.toString())
                        putString("email", binding.emailPasswordRecovery.text.toString())
                    }, true
                )
                binding.phonePasswordRecovery.setText("")
                binding.emailPasswordRecovery.setText("")
            }
            // A non-valid verification shows the server's own description when it has one,
            // otherwise the generic message.
            Utilities.isValid(verificationData.verificationDescription) -> {
                showDialog(verificationData.verificationDescription, false)
            }
            else -> {
                showDialog(getString(R.string.error_invalid_data), false)
            }
        }
    }


    override fun onMITError(error: MITError?) {
        hideProgress()
        // error!! throws if the callback delivers null.
        showDialog(error!!.description, false)
    }

    private fun showProgress(message: String) {
        binding.buttonPasswordRecovery.isEnabled = false
        binding.phonePasswordRecovery.isEnabled = false
        binding.emailPasswordRecovery.isEnabled = false
        binding.layoutProgressProcc.layoutProgress.visibility = View.VISIBLE
        binding.layoutProgressProcc.labelProgress.text = message
    }

    private fun hideProgress() {
        binding.buttonPasswordRecovery.isEnabled = true
        binding.phonePasswordRecovery.isEnabled = true
        binding.emailPasswordRecovery.isEnabled = true
        // INVISIBLE hides the progress layout but keeps its space in the layout.
        binding.layoutProgressProcc.layoutProgress.visibility = View.INVISIBLE
    }


}
