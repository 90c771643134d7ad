/*
 * Settings screen that lets the user log out, show, save or remove an email stored on the first
 * entry of beanUser, and refresh account data from the server. A refresh is a chain of
 * asynchronous callbacks: login, then the RSA public key, then the limit payment date, then
 * business lines, then promotions. Each callback starts the next request only on success and shows
 * the error description otherwise. myMPosLogin and rsaKey carry results from earlier steps to
 * later ones, and isEmail records whether a saved email exists, which drives the switch and the
 * save button.
 */
package com.telvinix.mitpv.nextpay.fragments

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import androidx.lifecycle.lifecycleScope
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.activities.LoginActivity
import com.telvinix.mitpv.nextpay.activities.PasswordActivity
import com.telvinix.mitpv.nextpay.beans.BeanLines
import com.telvinix.mitpv.nextpay.beans.BeanPromotory
import com.telvinix.mitpv.nextpay.databinding.FragmentSettingsBinding
import com.telvinix.mitpv.nextpay.utilities.setDialogWindowParams
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.viewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mx.com.telvinix.mitcontroller.beans.BeanBusinessLine
import mx.com.telvinix.mitcontroller.beans.BeanPromotions
import mx.com.telvinix.mitcontroller.beans.MITError
import mx.com.telvinix.mposintegration.beans.MPosError
import mx.com.telvinix.mposintegration.beans.MPosLogin

class SettingsFragment : BaseFragment(R.layout.fragment_settings) {
    /**
     * Bound from requireView, so it can only be used while the fragment's view exists.
     */
    private val binding by viewBinding { FragmentSettingsBinding.bind(requireView()) }
    /**
     * Set in onDoLogin and read later when the limit date arrives and again after promotions
     * arrive.
     */
    private var myMPosLogin: MPosLogin? = null
    /**
     * Key from onRSAPublicKeyResult, saved as publicKey on the user record once the limit date
     * arrives.
     */
    private var rsaKey: String? = null

    /**
     * True once an email is saved: set in init and after a save, cleared after a delete.
     */
    var isEmail = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Runs on the main thread in the view's lifecycle scope, so it is cancelled if the view is
     * destroyed. Credentials and the controller are set up before beanUser is read and the
     * listeners are attached.
     */
    private fun init() = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
        initCredentialsSuspend()
        initController()
        setAppVersion()

        // The switch and text are set before upDateEmail adds its listeners, so checking the
        // switch here opens no dialog and setting the text does not show the save button.
        if (beanUser!![0].email != null) {
            isEmail = true
            binding.switchEmail.isChecked = true
            binding.email.setText(beanUser!![0].email)
            binding.email.isEnabled = false
            binding.layoutEmail.visibility = VISIBLE
        }

        doLogout()
        doUpdate()
        upDateEmail()
    }

    private fun setAppVersion() {
        // The version code is wrapped in parentheses, so versionCode 12 is passed as "(12)".
        binding.appVersion.text = getString(
                R.string.app_version,
                requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0).versionName,
                "(${requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0).versionCode})")
    }

    private fun doLogout() {
        binding.logout.setOnClickListener {
            val message = getString(R.string.process_logout)
            confirmDialog(message, "logout")
        }
    }

    private fun doUpdate() {
        binding.update.setOnClickListener {
            val message = getString(R.string.process_update)
            confirmDialog(message, "update")
        }
    }

    private fun upDateEmail() {
        binding.buttonSaveEmail.setOnClickListener {
            // The address is saved only when it passes Utilities.isEmailValid. After saving, the
            // field is locked and isEmail is set, so the text watcher hides the save button while
            // the text matches the stored value.
            if (Utilities.isEmailValid(binding.email.text.toString()))  {
                beanUser!![0].email = binding.email.text.toString()
                beanUser!![0].update()
                Snackbar.make(it, getString(R.string.process_data_update), Snackbar.LENGTH_SHORT).show()
                binding.buttonSaveEmail.visibility = GONE
                binding.email.isEnabled = false
                isEmail = true

            } else {
                showDialog(resources.getString(R.string.error_email_format), false)
            }
        }

        // Checking the switch shows the layout, and editing is enabled only when no email is
        // saved. Unchecking with a saved email asks for confirmation, and cancelling re-checks the
        // switch. Unchecking without a saved email just clears the field and hides the layout.
        binding.switchEmail.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                binding.layoutEmail.visibility = VISIBLE
                if (!isEmail) binding.email.isEnabled = true
            } else {
                if (beanUser!![0].email != null) {
                    val message = resources.getString(R.string.process_email_update)
                    confirmDialog(message, "deleteEmail")
                } else {
                    binding.email.setText("")
                    binding.layoutEmail.visibility = GONE
                }
            }
        }



        binding.email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (isEmail) {
                    if (beanUser!![0].email != null && beanUser!![0].email.equals(binding.email.text.toString(), ignoreCase = false)) {
                        binding.buttonSaveEmail.visibility = GONE
                    } else {
                        binding.buttonSaveEmail.visibility = VISIBLE
                    }
                } else {
                    binding.buttonSaveEmail.visibility = VISIBLE
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
    }

    /**
     * Disabled while a refresh is running so it cannot be started twice. onDoLogin re-enables the
     * views as soon as login answers, whether it succeeded or failed.
     */
    private fun enableViews(enable: Boolean) {
        binding.apply {
            logout.isEnabled = enable
            update.isEnabled = enable
            switchEmail.isEnabled = enable
            update.isEnabled = enable
        }
    }

    /**
     * Builds a non-cancelable dialog from the shared confirmation layout. The action key picks
     * which branch runs when the user accepts.
     */
    private fun confirmDialog(message: String, action: String) {
        val dialog = activity?.let { Dialog(it) }
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.dialog_confirmation)
        dialog?.setCancelable(false)
        dialog?.window!!.setDialogWindowParams()

        dialog?.findViewById<TextView>(R.id.message)?.text = message

        dialog?.findViewById<Button>(R.id.cancel)?.setOnClickListener {
            // For deleteEmail the switch was already turned off before the dialog opened, so
            // cancelling turns it back on.
            if (action == "deleteEmail") binding.switchEmail.isChecked = true
            dialog.dismiss()
        }

        dialog?.findViewById<Button>(R.id.accept)?.setOnClickListener {
            dialog.dismiss()
            when (action) {
                "logout" -> {
                    clearData()
                    launchActivity(LoginActivity(), true)
                }
                "update" -> {
                    binding.progressCircle.visibility = VISIBLE
                    enableViews(false)
                    // Starts the refresh chain. The result arrives in onDoLogin or onMPosError,
                    // and an empty password is sent when passwordController is null.
                    mposController?.doLogin(
                            userController,
                            passwordController ?: "")
                }
                "deleteEmail" -> {
                    // The null email is saved to the record before the UI is cleared and isEmail
                    // is reset.
                    beanUser!![0].email = null
                    beanUser!![0].update()
                    binding.layoutEmail.visibility = GONE
                    binding.apply {
                        email.setText("")
                        buttonSaveEmail.visibility = GONE
                    }
                    isEmail = false
                }
            }
        }
        dialog?.show()
    }

    /**
     * On success the login is kept for later steps and the RSA key is requested next. Either way
     * the progress indicator is hidden first.
     */
    override fun onDoLogin(mPosLogin: MPosLogin?, mPosError: MPosError?) {
        Utilities.showLog("onDoLogin ")
        binding.progressCircle.visibility = GONE
        enableViews(true)
        if (mPosError != null) {
            showDialog(mPosError.description, false)
        } else {
            Utilities.showLog("mPosLogin $mPosLogin")
            myMPosLogin = mPosLogin
            getPublicKey()
        }
    }

    override fun onMPosError(error: MPosError?) {
        binding.progressCircle.visibility = GONE
        enableViews(true)
        showDialog(error?.description , false)
    }

    private fun getPublicKey() {
        mitController?.getRSAPublicKey()
    }

    /**
     * Only a non-null key moves on to the limit-date request. Otherwise the views are re-enabled
     * and the error is shown.
     */
    override fun onRSAPublicKeyResult(key: String?, error: MITError?) {
        if (key != null) {
            rsaKey = key
            getLimitDate()
        } else {
            enableViews(true)
            showDialog(error?.description , false)
        }
    }

    private fun getLimitDate() {
        mitController?.getNextPayLimitPaymentDate()
    }

    /**
     * Copies the login fields, the date and the RSA key onto the user record and saves them with a
     * single update. currencyMoto is stored as Gson JSON, and the two merchant lists are stored as
     * their toString text.
     */
    override fun onReturnNextPayLimitPaymentDate(date: String?, error: MITError?) {
        if (date != null) {
            val gson = Gson()
            beanUser!![0].branch = myMPosLogin?.branch
            beanUser!![0].urlConditions = myMPosLogin?.urlConditionsMIT
            beanUser!![0].limitDate = date
            beanUser!![0].publicKey = rsaKey
            beanUser!![0].isCancel = myMPosLogin?.isCancelable!!
            beanUser!![0].isSMS = myMPosLogin?.isSMS!!
            beanUser!![0].currencyMoto = gson.toJson(myMPosLogin?.currencyMoto)
            beanUser!![0].afiliacionesAmexMoto = myMPosLogin?.merchantAmexMoto.toString()
            beanUser!![0].afiliacionesVMCMoto = myMPosLogin?.merchantVMCMoto.toString()
            beanUser!![0].update()
            getBusinessLine()
        } else {
            enableViews(true)
            showDialog(error?.description , false)
        }
    }

    private fun getBusinessLine() {
        mitController?.getNextPayBusinessLine()
    }

    /**
     * Replaces all stored lines: the old ones are deleted and one BeanLines is saved per returned
     * item. On failure, clearData is called after the error dialog is shown.
     */
    override fun onReturnNextPayBusinessLine(businessLines: ArrayList<BeanBusinessLine>?, error: MITError?) {
        if (businessLines != null) {
            deleteLines()
            val iterator: Iterator<BeanBusinessLine> = businessLines.iterator()
            while (iterator.hasNext()) {
                val businessLine: BeanBusinessLine = iterator.next()
                val line: BeanLines = BeanLines()
                line.id = businessLine.idLinea
                line.description = businessLine.descLinea
                line.save()
            }
            getPromotions()
        } else {
            enableViews(true)
            showDialog(error?.description , false)
            clearData()
        }
    }

    private fun getPromotions() {
        mitController?.getNextPayPromotions()
    }

    /**
     * Replaces all stored promotions the same way. On failure the data is cleared just as it is
     * for business lines.
     */
    override fun onReturnNextPayPromotions(promotions: ArrayList<BeanPromotions>?, error: MITError?) {
        if (promotions != null) {
            deletePromotories()
            for (promotional: BeanPromotions in promotions) {
                Utilities.showLog("onReturnNextPayPromotions $promotional")
                val pro: BeanPromotory = BeanPromotory()
                pro.id = promotional.idPromotion
                pro.key = promotional.key
                pro.description = promotional.descPromotion
                pro.save()
            }
            // The last step of the chain: it opens PasswordActivity when the login requires a
            // password change, and otherwise shows a confirmation snackbar.
            if (myMPosLogin?.isMandatoryToChangePassword!!) launchActivity(PasswordActivity(), true) else view?.let{ Snackbar.make(it, getString(R.string.process_data_update), Snackbar.LENGTH_SHORT).show()}
        } else {
            enableViews(true)
            showDialog(error?.description , false)
            clearData()
        }
    }
}
