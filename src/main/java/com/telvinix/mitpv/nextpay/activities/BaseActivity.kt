/*
 * Gives the app's screens a shared base that creates two payment controllers, loads stored
 * credentials from the local DBFlow database and offers common UI helpers. Subclasses call
 * initController first, so that both controllers report back to this activity. They then call one
 * of the initCredentials variants, which read the BeanUser rows, decrypt the user name and
 * password, and fill the three controller credential fields. If no user row exists, every local
 * table is cleared and the app returns to LoginActivity. The listener callbacks mostly have empty
 * bodies, so each subclass overrides only the ones it needs.
 */
package com.telvinix.mitpv.nextpay.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.background.ConnectionListener
import com.telvinix.mitpv.nextpay.beans.BeanLines
import com.telvinix.mitpv.nextpay.beans.BeanLocalTransactions
import com.telvinix.mitpv.nextpay.beans.BeanOfflineTransactions
import com.telvinix.mitpv.nextpay.beans.BeanPromotory
import com.telvinix.mitpv.nextpay.beans.BeanUser
import com.telvinix.mitpv.nextpay.utilities.SERVER_MPOS
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.setDialogWindowParams
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mx.com.telvinix.mitcontroller.beans.BeanBanTransaction
import mx.com.telvinix.mitcontroller.beans.BeanBanTransactionData
import mx.com.telvinix.mitcontroller.beans.BeanBusinessLine
import mx.com.telvinix.mitcontroller.beans.BeanNextPayTransaction
import mx.com.telvinix.mitcontroller.beans.BeanPolicyStatus
import mx.com.telvinix.mitcontroller.beans.BeanPromotions
import mx.com.telvinix.mitcontroller.beans.BeanToken
import mx.com.telvinix.mitcontroller.beans.MITError
import mx.com.telvinix.mitcontroller.beans.MITHelperLogin
import mx.com.telvinix.mitcontroller.beans.MitVerification
import mx.com.telvinix.mitcontroller.controller.MITController
import mx.com.telvinix.mitcontroller.controller.MITListener
import mx.com.telvinix.mitcontroller.enums.MITCardType
import mx.com.telvinix.mposintegration.beans.MPosBeanBondedDevices
import mx.com.telvinix.mposintegration.beans.MPosBeanReader
import mx.com.telvinix.mposintegration.beans.MPosCardInformation
import mx.com.telvinix.mposintegration.beans.MPosCheckinSearch
import mx.com.telvinix.mposintegration.beans.MPosCodiRequestTransaction
import mx.com.telvinix.mposintegration.beans.MPosCodiTransactionStatus
import mx.com.telvinix.mposintegration.beans.MPosDCCTransaction
import mx.com.telvinix.mposintegration.beans.MPosError
import mx.com.telvinix.mposintegration.beans.MPosLogin
import mx.com.telvinix.mposintegration.beans.MPosMerchant
import mx.com.telvinix.mposintegration.beans.MPosTransaction
import mx.com.telvinix.mposintegration.beans.MPosTransactionActions
import mx.com.telvinix.mposintegration.beans.MPosTransactionCodi
import mx.com.telvinix.mposintegration.crypto.AES
import mx.com.telvinix.mposintegration.enums.MPosQPOSProcess
import mx.com.telvinix.mposintegration.enums.ProcessStatus
import mx.com.telvinix.mposintegration.mposcontroller.MITMPosController
import mx.com.telvinix.mposintegration.mposcontroller.MITMPosListener

/**
 * Implements both controller listener interfaces and ConnectionListener, so one activity instance
 * can receive every controller callback.
 */
open class BaseActivity : AppCompatActivity(), MITMPosListener, MITListener,
    ConnectionListener {

    /**
     * Stays null until initController runs, so subclasses must call that before using it.
     */
    var mposController: MITMPosController? = null
    var mitController: MITController? = null
    /**
     * Holds the decrypted user name. It stays empty until credentials load, and it is also empty
     * when decryption returns null.
     */
    var userController = ""
    /**
     * Is null before any initCredentials call, and afterwards holds the decrypted password or an
     * empty string.
     */
    var passwordController: String? = null
    /**
     * Holds every row read by getUser, although initCredentials reads only the first one.
     */
    var beanUser: List<BeanUser>? = null
    var branchController = ""
    /**
     * Is looked up in showProgress, so it is null until that method has run at least once.
     */
    var layoutProgress: LinearLayout? = null
    var labelProgress: TextView? = null


    /**
     * Passes this activity both as the Context and as the listener. The MIT controller gets the
     * environment that Utilities.getMitCtrlEnv derives from SERVER_MPOS, while the MPos controller
     * receives SERVER_MPOS directly.
     */
    protected fun initController() {
        mitController =
            MITController(this, this, Utilities.getMitCtrlEnv(SERVER_MPOS))
        mposController = MITMPosController(this, this, SERVER_MPOS)
    }

    /**
     * This suspending variant does its work on IO and moves to Main only for the Toast and the
     * navigation. onFinish therefore runs on an IO thread, and callers that touch views inside it
     * must switch back to Main themselves. onFinish is not called when no user row exists.
     */
    protected suspend fun initCredentials(onFinish: () -> Unit) {
        withContext(Dispatchers.IO) {
            beanUser = getUser()

            Utilities.showLog("BeanUser $beanUser")

            if (beanUser.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        this@BaseActivity,
                        getString(R.string.error_getting_credentials),
                        Toast.LENGTH_LONG
                    ).show()

                    // Removes the stored data before the login screen opens, so that screen starts
                    // with no saved session.
                    clearData()

                    launchActivity(LoginActivity(), true)
                }
                // Leaves the IO block early, which skips decryption and onFinish and leaves the
                // credential fields as they were.
                return@withContext
            }

            // The non-null assertion holds because the null-or-empty case has already returned.
            // Only the first stored row is used.
            val userData = beanUser!!.firstOrNull()

            // A missing user value is decrypted as an empty string, and a null result becomes
            // empty, so the field never holds null.
            userController = AES.decrypt_AES3(
                userData?.user ?: "",
                this@BaseActivity
            )
                ?: ""
            passwordController = AES.decrypt_AES3(
                userData?.password ?: "",
                this@BaseActivity
            )
                ?: ""
            // The branch is stored as it is and is not decrypted, unlike the user and password.
            branchController = userData?.branch ?: ""

            onFinish()
        }
    }

    /**
     * This fire-and-forget variant launches on a new MainScope and returns at once. The fields
     * still hold their old values right after the call, and nothing signals when loading has
     * finished.
     */
    protected fun initCredentials() {
        MainScope().launch(Dispatchers.IO) {
            beanUser = getUser()

            // The empty check, the navigation and the field assignments all run on Main, so views
            // are safe to touch here.
            withContext(Dispatchers.Main) {
                Utilities.showLog("BeanUser $beanUser")

                if (beanUser.isNullOrEmpty()) {
                    Toast.makeText(
                        this@BaseActivity,
                        getString(R.string.error_getting_credentials),
                        Toast.LENGTH_LONG
                    ).show()

                    clearData()

                    launchActivity(LoginActivity(), true)
                    // Leaves the Main block, so the credential fields keep their previous values
                    // after the redirect to login.
                    return@withContext
                }

                val userData = beanUser!!.firstOrNull()

                userController = AES.decrypt_AES3(
                    userData?.user ?: "",
                    this@BaseActivity
                )
                    ?: ""
                passwordController = AES.decrypt_AES3(
                    userData?.password ?: "",
                    this@BaseActivity
                )
                    ?: ""
                branchController = userData?.branch ?: ""
            }
        }
    }

    /**
     * Switches to IO itself, so any coroutine can call it. Its JVM signature takes a continuation,
     * so it doesn't clash with the platform's hidden Context.getUser() that android-all exposes.
     */
    @Suppress("VIRTUAL_MEMBER_HIDDEN", "NON_SUSPEND_OVERRIDDEN_BY_SUSPEND")
    protected suspend fun getUser(): List<BeanUser> {
        return withContext(Dispatchers.IO) {
            SQLite.select().from(BeanUser::class.java).queryList()
        }
    }

    /**
     * Unlike getUser, this query runs on the calling thread and returns every BeanLines row.
     */
    protected fun getLines(): List<BeanLines>? {
        return SQLite.select().from(BeanLines::class.java).queryList()
    }

    /**
     * Also queries on the calling thread and returns every BeanPromotory row.
     */
    protected fun getPromotories(): List<BeanPromotory>? {
        return SQLite.select().from(BeanPromotory::class.java).queryList()
    }

    /**
     * Deletes offline and local transactions as well as the credentials, lines and promotories. It
     * runs on the calling thread, which is Main in both initCredentials variants. Subclasses can
     * override it to clear more.
     */
    protected open fun clearData() {
        Delete.tables(
            BeanUser::class.java,
            BeanLines::class.java,
            BeanPromotory::class.java,
            BeanOfflineTransactions::class.java,
            BeanLocalTransactions::class.java
        )
    }

    /**
     * Only the class of the instance passed in is used to build the explicit Intent. For example,
     * launchActivity(LoginActivity(), true) starts LoginActivity and then finishes the current
     * screen.
     */
    protected fun launchActivity(activity: Activity, finish: Boolean) {
        startActivity(Intent(this, activity.javaClass))
        if (finish)
            finish()
    }

    /**
     * A tap on the arrow shown here reaches onOptionsItemSelected as android.R.id.home.
     */
    protected open fun setHomeButton() {
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    protected fun hideActionBar() {
        supportActionBar?.hide()
    }

    /**
     * Looks the views up again on every call so they come from the current content view. If the
     * layout lacks these ids, the lookups return null and the safe calls do nothing.
     */
    protected open fun showProgress(message: String?) {
        layoutProgress = findViewById(R.id.layoutProgress)
        labelProgress = findViewById(R.id.labelProgress)

        layoutProgress?.visibility = View.VISIBLE
        labelProgress?.text = message
    }

    protected open fun hideProgress() {
        // INVISIBLE keeps the view's space in the layout. If showProgress never ran, the field is
        // null and nothing happens.
        layoutProgress?.visibility = View.INVISIBLE
    }

    /**
     * Shows a dialog with one accept button that the user cannot cancel. A null title leaves the
     * layout's default title text in place.
     */
    protected open fun showDialog(title: String?, message: String?, finish: Boolean) {
        Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_button_accept)
            setCancelable(false)
            window?.setDialogWindowParams()
            val msg = findViewById<TextView>(R.id.message)
            val btnAccept = findViewById<Button>(R.id.accept)
            val dialogTitle = findViewById<TextView>(R.id.dialogTitle)

            msg.text = message
            title?.let { dialogTitle.text = it }

            // Inside apply, finish resolves to the activity because Dialog has no such member.
            // With finish set to true, accepting the dialog closes the screen.
            btnAccept.setOnClickListener {
                dismiss()

                if (finish)
                    finish()
            }

            // isFinishing also resolves to the activity, so the dialog is not shown while the
            // activity is finishing.
            if (!isFinishing) show()
        }
    }

    /**
     * Behaves like the overload above, but runs onAcceptClick after the dismiss instead of
     * finishing the activity.
     */
    protected open fun showDialog(title: String?, message: String?, onAcceptClick: () -> Unit) {
        Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_button_accept)
            setCancelable(false)
            window?.setDialogWindowParams()
            val msg = findViewById<TextView>(R.id.message)
            val btnAccept = findViewById<Button>(R.id.accept)
            val dialogTitle = findViewById<TextView>(R.id.dialogTitle)

            msg.text = message
            title?.let { dialogTitle.text = it }

            btnAccept.setOnClickListener {
                dismiss()
                onAcceptClick()
            }

            if (!isFinishing) show()
        }
    }

    /**
     * action runs on every dismissal, whether the bar times out, is swiped away or is replaced.
     * The default duration 0 equals Snackbar.LENGTH_LONG.
     */
    protected fun showSnackBar(view: View, desc: String, duration: Int = 0, action: () -> Unit) {
        Snackbar.make(view, desc, duration).addCallback(object: Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                action()
            }
        }).show()
    }

    /**
     * Vibrates once for 200 ms. API 26 and later use VibrationEffect, and older versions use the
     * long overload.
     */
    protected fun makeVibration() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(200)
        }
    }

    /**
     * When a non-system keyboard is the default, this shows a dialog that does not finish the
     * activity and returns true, leaving the caller to decide what to block.
     */
    protected fun isUsingThirdPartyKeyboard(): Boolean {
        if (notifyForUsingCustomInputMethod(this)) {
            showDialog(null, getString(R.string.error_third_party_keyboard), false)
            return true
        }

        return false
    }

    /**
     * Returns true only when an enabled input method matches the default keyboard id and lacks
     * FLAG_SYSTEM. An enabled third-party keyboard that is not the default does not count.
     */
    private fun notifyForUsingCustomInputMethod(context: Context): Boolean {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val inputMethodInfoList = inputMethodManager.enabledInputMethodList

        // The default keyboard is enabled and does not belong to a system app
        for (inputMethodInfo in inputMethodInfoList) {
            // The secure setting is read again on each pass of the loop. For example, flags 0x81
            // combined with FLAG_SYSTEM 0x1 gives 0x1, so that keyboard counts as a system
            // keyboard.
            if ((inputMethodInfo.id == Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.DEFAULT_INPUT_METHOD
                )
                        ) && (inputMethodInfo.serviceInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM
            ) {
                return true
            }
        }

        return false
    }

    /**
     * Only the home item is handled here, as a back press. Every other item falls through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Empty default, so subclasses override just the callbacks they use.
     */
    override fun onDeleteNextPayTransaction(success: Boolean, MITError: MITError?) {
    }

    override fun onInternetConnection(isConnected: Boolean) {
    }

    override fun onReturnVoucherProcess(success: Boolean, error: MPosError?) {

    }

    override fun onReturnListNextPayTransactions(
        transactions: ArrayList<BeanNextPayTransaction>?,
        error: MITError?
    ) {

    }

    override fun onReturnCardInformation(cardInformation: MPosCardInformation?) {

    }

    override fun onReturnFirmwareProcessResult(progress: Int, status: ProcessStatus?) {

    }

    override fun onValidateVerificationCodeResponse(codeValid: Boolean, MITError: MITError?) {

    }

    override fun onReturnSingVoucherProcess(success: Boolean, error: MPosError?) {

    }

    override fun onReturnCodiTransactionResult(
        result: MPosCodiRequestTransaction?,
        error: MPosError?
    ) {

    }

    override fun onReturnDeviceInfo(deviceBean: MPosBeanReader?) {

    }

    /**
     * The login result from MITController is ignored unless a subclass overrides this method.
     */
    override fun onDoLoginResult(login: MITHelperLogin?, MITError: MITError?) {

    }

    override fun onReturnUrlPayment(paymentURL: String?, error: MPosError?) {

    }

    override fun onReturnNextPayBusinessLine(
        BusinessLine: ArrayList<BeanBusinessLine>?,
        MITError: MITError?
    ) {

    }

    override fun onReturnCardType(cardType: MITCardType, MITError: MITError?) {

    }

    override fun onReturnMerchants(
        arrCheques: ArrayList<MPosMerchant>?,
        arrTDV2: ArrayList<MPosMerchant>?,
        arrTDV3: ArrayList<MPosMerchant>?
    ) {

    }

    override fun onReturnNextPayLimitPaymentDate(limitDate: String?, error: MITError?) {

    }

    override fun onReturnSetTokenInfo(
        tokenCodefulError: Boolean,
        codeError: String?,
        MITError: MITError?
    ) {

    }

    override fun onReturnGetCheckinTransactions(
        checkinsSearch: ArrayList<MPosCheckinSearch>?,
        error: MPosError?
    ) {

    }

    override fun onReturnUpdateDeviceSetting(error: MPosError?) {
        TODO("Not yet implemented")
    }

    override fun onReturnTransactionActions(
        actions: MPosTransactionActions?,
        error: MPosError?
    ) {

    }

    override fun onReturnWebOnlineQuery(
        transactions: ArrayList<MPosTransaction>?,
        error: MPosError?
    ) {

    }

    override fun onReturnUrlPaymentTransactions(
        arrTransactions: String?,
        error: MPosError?
    ) {

    }

    override fun onReturnSMSProcess(success: Boolean, error: MPosError?) {

    }

    override fun onReturnCodiStatusTransaction(
        arrStatus: MPosCodiTransactionStatus?,
        error: MPosError?
    ) {

    }

    override fun onReturnDCCInformationTransaction(
        newDCC: MPosDCCTransaction?,
        oldDCC: MPosDCCTransaction?
    ) {

    }

    override fun onReturnEMVApplications(applications: ArrayList<String>?) {
    }

    override fun onReturnQPosProcessResult(process: MPosQPOSProcess?, success: Boolean) {

    }

    override fun onReturnBanPayment(payment: BeanBanTransaction?, error: MITError?) {

    }

    override fun onReturnListTransactions(transactions: ArrayList<MPosTransaction>?, error: MPosError?) {

    }

    override fun onReturnBondedDevices(arrDevices: MutableList<MPosBeanBondedDevices>?) {
    }

    override fun onReturnTransactionResult(transaction: MPosTransaction?) {
    }

    /**
     * The login result from the MPos controller is likewise dropped here unless overridden.
     */
    override fun onDoLogin(login: MPosLogin?, error: MPosError?) {
    }

    override fun onReturnStatusTransaction(codeResult: String?) {
    }

    override fun onReturnTransactionsCodi(
        arrTransactions: ArrayList<MPosTransactionCodi>?,
        error: MPosError?
    ) {

    }

    /**
     * MPos errors are discarded by default, so a screen that must report them has to override this
     * method.
     */
    override fun onMPosError(error: MPosError?) {
    }

    override fun onValidatePolicyResponse(policyStatus: BeanPolicyStatus?, MITError: MITError?) {

    }

    override fun onReturnBanMaxAmount(MaxAmount: Boolean?, MITError: MITError?) {

    }

    override fun onReturnBanTransactions(bansTransactionData: ArrayList<BeanBanTransactionData>) {

    }

    override fun onRSAPublicKeyResult(sRSAkey: String?, MITError: MITError?) {

    }

    override fun onRequestCVVAmex() {

    }

    override fun onResetPasswordResponse(statusDesc: Boolean, MITError: MITError?) {

    }

    override fun onDeviceConnected(isConnected: Boolean) {
    }

    override fun onEmailTokenResult(success: Boolean, MITError: MITError?) {

    }

    override fun onReturnNextPayPromotions(
        promotions: ArrayList<BeanPromotions>?,
        MITError: MITError?
    ) {

    }

    override fun onValidatePasswordRecoveryResponse(
        verificationData: MitVerification?,
        MITError: MITError?
    ) {

    }

    override fun onTokenCardResult(token: BeanToken?, MITError: MITError?) {

    }

    /**
     * MIT errors are also discarded unless a subclass overrides this method.
     */
    override fun onMITError(error: MITError?) {

    }

    override fun onUpdatePasswordProcess(success: Boolean, error: MPosError?) {
        
    }

    override fun onReturnCancelTransactionResult(
        transaction: MPosTransaction?,
        error: MPosError?
    ) {

    }

    /**
     * Account validation results are ignored here, like the other default callbacks.
     */
    override fun onReturnValidatedAccount(validated: Boolean, MITError: MITError?) {

    }
}
