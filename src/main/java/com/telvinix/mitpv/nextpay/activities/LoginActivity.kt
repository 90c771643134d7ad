/*
 * Runs merchant login as a chain of asynchronous calls, each started from the previous callback:
 * the mposController login, then the mitController RSA key, payment limit date, business lines and
 * promotions. The login result and the key are kept in fields between callbacks, so the limit-date
 * step can build and save one BeanUser from them. Each business line and promotion is then saved
 * as its own bean. A failing step re-enables the form and shows the error. The last step opens the
 * password-change or the terms screen.
 */
package com.telvinix.mitpv.nextpay.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import com.google.gson.Gson
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.beans.BeanLines
import com.telvinix.mitpv.nextpay.beans.BeanPromotory
import com.telvinix.mitpv.nextpay.beans.BeanUser
import com.telvinix.mitpv.nextpay.databinding.ActivityLoginBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import mx.com.telvinix.mitcontroller.beans.BeanBusinessLine
import mx.com.telvinix.mitcontroller.beans.BeanPromotions
import mx.com.telvinix.mitcontroller.beans.MITError
import mx.com.telvinix.mposintegration.beans.MPosError
import mx.com.telvinix.mposintegration.beans.MPosLogin
import mx.com.telvinix.mposintegration.crypto.AES
import java.util.Locale

class LoginActivity: BaseActivity() {
    private lateinit var binding: ActivityLoginBinding
    /**
     * Set by onRSAPublicKeyResult and read only when the BeanUser is built in the next step.
     */
    private var rsaKey: String? = null
    /**
     * Kept from a successful, unblocked, moto-enabled login; the later callbacks dereference it
     * with !!, so it must be set before getPublicKey starts the chain.
     */
    private var myMPosLogin: MPosLogin? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        hideActionBar()
        init()
        // Makes the window discard touches while another visible window covers it.
        findViewById<View>(android.R.id.content).rootView.filterTouchesWhenObscured = true
    }

    private fun init() {
        initController()
        binding.login.setOnClickListener { doLogin() }
        binding.lblPasswordRecovery.setOnClickListener { doPasswordRecovery() }
        // IME_NULL covers the hardware Enter key and IME_ACTION_DONE the soft keyboard's done key;
        // both submit, and returning true consumes the event.
        binding.password.setOnEditorActionListener { _, action, _ ->
            if (action == EditorInfo.IME_NULL || action == EditorInfo.IME_ACTION_DONE) {
                doLogin()
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun doLogin() {
        // Nothing is sent when isUsingThirdPartyKeyboard reports true; otherwise the form stays
        // locked until a callback re-enables it.
        if (isUsingThirdPartyKeyboard()) return
            showProgress(getString(R.string.progress_login))
            enableViews(false)
        mposController?.let {
            // Trimmed and upper-cased with Locale.ROOT so the device language does not matter,
            // e.g. ' abcd01 ' is sent as 'ABCD01'; the limit-date step repeats this exact
            // normalization.
            it.doLogin(
                binding.user.text.toString().trim().uppercase(Locale.ROOT),
                binding.password.text.toString().trim().uppercase(Locale.ROOT)
            )
            return
        }
    }

    private fun doPasswordRecovery() {
        intent = Intent(this, PasswordRecoveryActivity::class.java)
        startActivity(intent)
    }

    private fun enableViews(hide: Boolean) {
        binding.user.isEnabled = hide
        binding.password.isEnabled = hide
        binding.login.isEnabled = hide
    }

    private fun getPublicKey() {
        mitController?.let {
            it.getRSAPublicKey()
        }
    }

    private fun getLimitDate() {
        mitController?.let {
            it.getNextPayLimitPaymentDate()
        }
    }

    private fun getBusinessLine() {
        mitController?.let {
            it.getNextPayBusinessLine()
        }
    }

    private fun getPromotions() {
        mitController?.let {
            it.getNextPayPromotions()
        }
    }

    override fun onDoLogin(mPosLogin: MPosLogin?, error: MPosError?) {
        Utilities.showLog("onDoLogin ")
        hideProgress()
        // An error ends the chain here with the form re-enabled; a null description shows an empty
        // message.
        if (error != null) {
            enableViews(true)
            showDialog(
                null,
                error.description?.let { Utilities.formatErrorDescription(it) } ?: "",
                false
            )
            return
        }
        Utilities.showLog("mPosLogin $mPosLogin")
        // A null error is taken to mean the login object is present. A blocked user leaves for
        // UserBlockActivity with the block URL as the "url" extra.
        if (mPosLogin!!.isUserBlocked) {
            intent = Intent(this, UserBlockActivity::class.java)
            intent!!.putExtra("url", mPosLogin.urlBlocked)
            finish()
            startActivity(intent)
        } else if (!mPosLogin.isMoto) {
            enableViews(true)
            showDialog(null, getString(R.string.error_moto), false)
        } else {
            myMPosLogin = mPosLogin
            getPublicKey()
        }
    }

    /**
     * Handles mposController errors outside the login callback, resetting the form like a failed
     * login.
     */
    override fun onMPosError(error: MPosError?) {
        hideProgress()
        enableViews(true)
        showDialog(
            null,
            error?.description?.let { Utilities.formatErrorDescription(it) } ?: "",
            false
        )
    }

    override fun onRSAPublicKeyResult(key: String?, error: MITError?) {
        if (key != null) {
            rsaKey = key
            getLimitDate()
        } else {
            enableViews(true)
            showDialog(null, error?.description, false)
        }
    }

    /**
     * User, password and company are rebuilt from the current field text, which still matches what
     * doLogin sent because the fields stay disabled until an error.
     */
    override fun onReturnNextPayLimitPaymentDate(date: String?, error: MITError?) {
        if (date != null) {
            val beanUser = BeanUser()
            val gson = Gson()
            beanUser.user = AES.encrypt_AES(
                binding.user.text.toString().trim().uppercase(Locale.ROOT),
                this
            )
            beanUser.password = AES.encrypt_AES(
                binding.password.text.toString().trim().uppercase(Locale.ROOT),
                this
            )
            // Company is the first four characters of the normalized user, e.g. 'ABCD01' gives
            // 'ABCD'; a shorter user makes substring throw.
            beanUser.company =
                binding.user.text.toString().trim().uppercase(Locale.ROOT).substring(0, 4)
            beanUser.branch = myMPosLogin?.branch
            beanUser.urlConditions = myMPosLogin?.urlConditionsMIT
            beanUser.limitDate = date
            beanUser.publicKey = rsaKey
            beanUser.isCancel = myMPosLogin!!.isCancelable
            beanUser.isSMS = myMPosLogin!!.isSMS
            // The moto currency object is stored as a JSON string and the two merchant values as
            // their toString text.
            beanUser.currencyMoto = gson.toJson(myMPosLogin?.currencyMoto)
            beanUser.afiliacionesAmexMoto = myMPosLogin?.merchantAmexMoto.toString()
            beanUser.afiliacionesVMCMoto  = myMPosLogin?.merchantVMCMoto.toString()
            beanUser.isPaymentLink = myMPosLogin!!.isPaymentLink
            beanUser.save()
            getBusinessLine()
        } else {
            enableViews(true)
            showDialog(null, error?.description, false)
        }
    }

    override fun onReturnNextPayBusinessLine(result: ArrayList<BeanBusinessLine>?, error: MITError?) {
        if (result != null) {
            for (item in result) {
                val bean = BeanLines()
                bean.id = item.idLinea
                bean.description = item.descLinea
                bean.save()
            }
            getPromotions()
        } else {
            enableViews(true)
            showDialog(null, error?.description, false)
            // A BeanUser has already been saved by this step, so this failure branch, unlike the
            // earlier ones, also calls clearData.
            clearData()
        }
    }

    override fun onReturnNextPayPromotions(result: ArrayList<BeanPromotions>?, error: MITError?) {
        if (result != null) {
            for (item in result) {
                val bean = BeanPromotory()
                bean.id = item.idPromotion
                bean.key = item.key
                bean.description = item.descPromotion
                bean.save()
            }
            // The password-change screen takes precedence when the login requires it; otherwise
            // the terms screen opens.
            if (myMPosLogin!!.isMandatoryToChangePassword)
                launchActivity(PasswordActivity(), true)
            else
                launchActivity(TermnsAndConditionsActivity(), true)
        } else {
            enableViews(true)
            showDialog(null, error?.description, false)
            clearData()
        }
    }

    override fun onResume() {
        super.onResume()
        // Repeats the keyboard check each time the screen returns; its result is not used here.
        isUsingThirdPartyKeyboard()
    }
}
