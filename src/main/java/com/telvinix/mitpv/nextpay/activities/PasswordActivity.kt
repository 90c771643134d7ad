/*
 * Lets the user set a new password for the account loaded from stored credentials. It checks the
 * new password with PasswordValidator and against its confirmation, then asks the mposController
 * inherited from BaseActivity to update it. The answer comes back through onUpdatePasswordProcess
 * or onMPosError. Both hide the progress indicator. On success the encrypted password is saved and
 * terms and conditions open. On failure the form is enabled again and the error is shown. The form
 * stays disabled while a request is pending.
 */
package com.telvinix.mitpv.nextpay.activities

import android.os.Bundle
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.databinding.ActivityPasswordBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.ValidatorProvider
import com.telvinix.mitpv.nextpay.utilities.validations.PasswordValidator
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mx.com.telvinix.mposintegration.beans.MPosError
import mx.com.telvinix.mposintegration.crypto.AES

class PasswordActivity : BaseActivity() {

    lateinit var binding:ActivityPasswordBinding
    private var validatorProvider: ValidatorProvider = ValidatorProvider()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun init(){
        initController()

        // The initCredentials callback launches on MainScope again, so setText runs on the main
        // dispatcher whatever thread invokes the callback.
        MainScope().launch {
            initCredentials {
                MainScope().launch {
                    Utilities.showLog("return userController: $userController")
                    binding.user.setText(userController)
                }
            }
        }

        binding.buttons.cancel.setOnClickListener {
            clearData()
            launchActivity(LoginActivity(), true)
        }

        binding.buttons.accept.setOnClickListener {
            // Clearing first keeps errors from an earlier tap from piling up. Only the first error
            // is shown.
            validatorProvider.clear()
            validatorProvider.addValidator(PasswordValidator(binding.newPassword.text.toString(), this))
            if (!validatorProvider.isValid()){
                showDialog(null,
                    validatorProvider.errors.first().description,
                    false)
                return@setOnClickListener
            }

            // The comparison uses the raw text, while the value sent is trimmed and uppercased. So
            // "abc " and "abc" count as a mismatch.
            if (binding.newPassword.text.toString() != binding.newPasswordConfirm.text.toString()) {
                showDialog(null, getString(R.string.error_confirm_password), false)
                return@setOnClickListener
            }

            // When passwordController is null the tap does nothing, and the views stay enabled.
            if (passwordController != null) {
                enableViews(false)
                showProgress(getString(R.string.progress_password))
                // The new password is sent trimmed and uppercased with Locale.ROOT, so " abc1 "
                // becomes "ABC1".
                mposController?.updatePassword(binding.user.text.toString(),
                    passwordController ?: "",
                    binding.newPassword.text.toString().trim().uppercase(Locale.ROOT)
                )
            }
        }

        binding.info.setOnClickListener {
            showDialog(null, getString(R.string.label_rules), false)
        }
    }

    /**
     * A true argument enables the views and false disables them, whatever the parameter name
     * suggests.
     */
    private fun enableViews(hide:Boolean){
        binding.newPassword.isEnabled = hide
        binding.newPasswordConfirm.isEnabled = hide
        binding.buttons.accept.isEnabled = hide
        binding.buttons.cancel.isEnabled = hide
        binding.info.isEnabled = hide
    }

    override fun onUpdatePasswordProcess(isUpated: Boolean, mPosError: MPosError?) {
        hideProgress()
        if(isUpated){
            // The field is re-read with the same trim and uppercase as the request, so the stored
            // encrypted value matches what was sent. Only the first beanUser entry is changed.
            beanUser?.get(0)?.password = AES.encrypt_AES(
                binding.newPassword.text.toString().trim().uppercase(Locale.ROOT), this)
            beanUser?.get(0)?.update()
            launchActivity(TermnsAndConditionsActivity(), true)
        }else{
            enableViews(true)
            showDialog(null, mPosError?.description?.let { Utilities.formatErrorDescription(it) }, false)
        }
    }

    override fun onMPosError(mPosError: MPosError?) {
        hideProgress()
        enableViews(true)
        // Unlike the update-failure path, a missing description falls back to an empty string.
        showDialog(null, mPosError?.description?.let { Utilities.formatErrorDescription(it) } ?: "", false)
    }
}
