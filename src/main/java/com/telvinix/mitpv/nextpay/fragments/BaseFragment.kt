/*
 * Serves as the parent fragment that creates the payment and card-reader SDK controllers, loads
 * the stored login credentials and gives subclasses helpers for the local database, dialogs and
 * navigation. initController builds both controllers with this fragment as their listener. The SDK
 * callbacks therefore land in the overrides at the end, most of which do nothing here, and
 * subclasses override the ones whose results they need. The BeanUser rows read from the database
 * are kept in beanUser, and the decrypted fields of the first row go into the credential
 * properties. These keep their defaults until one of the initCredentials variants has finished,
 * and validateRequireLogin reads only this cached beanUser. The query and delete helpers hit the
 * DBFlow tables synchronously on the calling thread, except getUserThread.
 */
package com.telvinix.mitpv.nextpay.fragments

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.background.ConnectionListener
import com.telvinix.mitpv.nextpay.beans.BeanLines
import com.telvinix.mitpv.nextpay.beans.BeanLocalTransactions
import com.telvinix.mitpv.nextpay.beans.BeanLocalTransactions_Table
import com.telvinix.mitpv.nextpay.beans.BeanOfflineTransactions
import com.telvinix.mitpv.nextpay.beans.BeanOfflineTransactions_Table
import com.telvinix.mitpv.nextpay.beans.BeanPromotory
import com.telvinix.mitpv.nextpay.beans.BeanTransaction
import com.telvinix.mitpv.nextpay.beans.BeanTransaction_Table
import com.telvinix.mitpv.nextpay.beans.BeanUser
import com.telvinix.mitpv.nextpay.beans.isIncompleteData
import com.telvinix.mitpv.nextpay.utilities.SERVER_MPOS
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.setDialogWindowParams
import com.raizlabs.android.dbflow.kotlinextensions.or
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
 * Nombre de la clase: BaseFragment
 *
 * Descripción: Clase padre de los fragments
 *
 */
open class BaseFragment(layout: Int) : Fragment(layout), MITMPosListener, MITListener, ConnectionListener {
    /**
     * Credential fields filled from the first BeanUser row by initCredentials or
     * initCredentialsSuspend. Until then they are empty strings, and the password is null.
     */
    var userController = ""
    var branchController = ""
    var companyController = ""
    var passwordController: String? = null
    /**
     * Rows from the last credential load. It stays null before any load, and validateRequireLogin
     * treats null as needing a login.
     */
    var beanUser: List<BeanUser>? = null

    /**
     * Both controllers stay null until initController runs, so subclasses must call it before
     * using either one.
     */
    var mitController: MITController? = null
    var mposController: MITMPosController? = null

    val CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE"

    /**
     * With no argument it falls back to the hosting activity, and requireActivity throws when the
     * fragment is not attached. The same SERVER_MPOS setting chooses the environment of both
     * controllers; for MITController it is first mapped through Utilities.getMitCtrlEnv.
     */
    fun initController(mContext: Context?=null){
        val context = mContext ?:requireActivity()
        mitController = MITController(context, this, Utilities.getMitCtrlEnv(SERVER_MPOS))
        mposController = MITMPosController(context, this, SERVER_MPOS)
    }

    protected fun initCredentials() {
        // Launches on a new MainScope and returns at once, so the credential fields may still hold
        // their old values right after this call.
        MainScope().launch(Dispatchers.IO) {
            beanUser = getUserThread()
            // The fields are assigned back on the main thread, and only from the first row. An
            // empty table leaves the previous values as they were. A null user or password is
            // decrypted as an empty string, and a null decryption result is stored as an empty
            // string.
            withContext(Dispatchers.Main) {
                beanUser?.let {
                    if (it.isNotEmpty()) {
                        userController = AES.decrypt_AES3(it.firstOrNull()?.user ?: "",activity) ?: ""
                        passwordController = AES.decrypt_AES3(it.firstOrNull()?.password ?: "",activity) ?: ""
                        branchController = it.firstOrNull()?.branch ?: ""
                        companyController = it.firstOrNull()?.company ?: ""
                    }
                }
            }
        }
    }

    /**
     * This suspending variant resumes its caller only after the fields are set, so they can be
     * read straight after the call. Unlike initCredentials, it assigns them on the IO dispatcher.
     */
    protected suspend fun initCredentialsSuspend() {
        withContext(Dispatchers.IO) {
            beanUser = getUserThread()
            beanUser?.let {
                if (it.isNotEmpty()) {
                    userController = AES.decrypt_AES3(it.firstOrNull()?.user ?: "",activity) ?: ""
                    passwordController = AES.decrypt_AES3(it.firstOrNull()?.password ?: "",activity) ?: ""
                    branchController = it.firstOrNull()?.branch ?: ""
                    companyController = it.firstOrNull()?.company ?: ""
                }
            }
        }
    }

    /**
     * Returns true when beanUser is null or empty. Otherwise the answer comes from
     * isIncompleteData on the first row. It does not query the database, so it reflects the state
     * as of the last credential load.
     */
    fun validateRequireLogin(): Boolean {
        val requireLogin = if (beanUser != null && beanUser!!.isNotEmpty()) {
            beanUser?.firstOrNull().isIncompleteData()
        } else {
            true
        }
        return requireLogin
    }

    /**
     * Scans every service that ActivityManager.getRunningServices reports and compares its class
     * name with the fully qualified name of serviceClass. Integer.MAX_VALUE is passed as the limit
     * so the list is not cut short.
     */
    protected fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = activity?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Runs the same query as getUser but on the IO dispatcher, so coroutines on the main thread
     * can call it.
     */
    suspend fun getUserThread(): List<BeanUser>? {
        return withContext(Dispatchers.IO) {
            SQLite.select().from(BeanUser::class.java).queryList()
        }
    }

    /**
     * Runs the query on the caller's thread.
     */
    protected fun getUser(): List<BeanUser>? {
        return SQLite.select().from(BeanUser::class.java).queryList()
    }

    protected fun getLines(): List<BeanLines>? {
        return SQLite.select().from(BeanLines::class.java).queryList()
    }

    protected fun getPromotories(): List<BeanPromotory>? {
        return SQLite.select().from(BeanPromotory::class.java).queryList()
    }

    /**
     * Deletes the rows one at a time through each model's own delete, not with a single table-wide
     * statement.
     */
    protected open fun deleteLines() {
        val beanLinesList = getLines()

        for (beanLines in beanLinesList!!) {
            beanLines.delete()
        }
    }

    /**
     * Keeps only rows whose stOffline column equals option. deleteOfflineTransactions uses this
     * query to pick the rows it removes.
     */
    protected open fun getOfflineTransactions(option: String): List<BeanOfflineTransactions>? {
        return SQLite.select().from(BeanOfflineTransactions::class.java).where(BeanOfflineTransactions_Table.stOffline.`is`(option)).queryList()
    }

    open fun getLocalTransactions(): List<BeanLocalTransactions>? {
        return SQLite.select().from(BeanLocalTransactions::class.java).queryList()
    }

    /**
     * Returns only VENTA rows. getTransactionsCanceled covers CANCELACION and DEVOLUCION, and
     * getTransactions covers all three.
     */
    protected open fun getTransactionsRetail(): List<BeanTransaction>? {
        return SQLite.select().from(BeanTransaction::class.java).where(BeanTransaction_Table.tpOperation.`is`("VENTA")).queryList()
    }

    protected open fun getTransactionsCanceled(): List<BeanTransaction>? {
        return SQLite.select().from(BeanTransaction::class.java).where(BeanTransaction_Table.tpOperation.eq("CANCELACION") or BeanTransaction_Table.tpOperation.eq("DEVOLUCION")).queryList()
    }

    /**
     * Sorted by date with the ascending flag set. Rows with any other tpOperation are left out, so
     * deleteTransactions leaves them in the table.
     */
    protected open fun getTransactions(): List<BeanTransaction>? {
        return SQLite.select().from(BeanTransaction::class.java).where(BeanTransaction_Table.tpOperation.eq("VENTA") or BeanTransaction_Table.tpOperation.eq("CANCELACION") or BeanTransaction_Table.tpOperation.eq("DEVOLUCION")).orderBy(BeanTransaction_Table.date, true).queryList()
    }

    protected open fun deleteTransactions() {
        val beanTransactionList = getTransactions()

        for (beanTransactions in beanTransactionList!!) {
            beanTransactions.delete()
        }
    }

    protected open fun getLocalTransactionByID(id: String): List<BeanLocalTransactions>? {
        return SQLite.select().from(BeanLocalTransactions::class.java).where(BeanLocalTransactions_Table.id.`is`(id)).queryList()
    }

    protected open fun getOfflineByID(id: String): List<BeanOfflineTransactions>? {
        return SQLite.select().from(BeanOfflineTransactions::class.java).where(BeanOfflineTransactions_Table.stOffline.`is`(id)).queryList()
    }

    /**
     * Removes only the rows that getOfflineTransactions returns for the same option, one delete
     * per row.
     */
    protected open fun deleteOfflineTransactions(option: String) {
        val beanOfflineTransactionsList = getOfflineTransactions(option)

        for (beanOfflineTransactions in beanOfflineTransactionsList!!) {
            beanOfflineTransactions.delete()
        }
    }

    protected open fun deletePromotories() {
        val promotoryList = getPromotories()

        for (beanPromotory in promotoryList!!) {
            beanPromotory.delete()
        }
    }

    /**
     * Empties the user, line, promotory, offline and local transaction tables in one call.
     * BeanTransaction is not in the list, so its rows remain. The cached beanUser and credential
     * fields also keep their values until credentials are loaded again.
     */
    open fun clearData() {
        Delete.tables(
            BeanUser::class.java, BeanLines::class.java, BeanPromotory::class.java,
            BeanOfflineTransactions::class.java, BeanLocalTransactions::class.java
        )
    }

    /**
     * Builds a dialog from dialog_button_accept with no title and setCancelable(false), so the
     * accept button is the only way to close it. When the fragment has no activity, the dialog is
     * null and every step is skipped. Any exception is passed to Utilities.showLog and not
     * rethrown.
     */
    open fun showDialog(message: String?, finish: Boolean) {
        try {
            val dialog = activity?.let { Dialog(it) }
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.setContentView(R.layout.dialog_button_accept)
            dialog?.setCancelable(false)
            dialog?.window?.setDialogWindowParams()


            val tv = dialog?.findViewById(R.id.message) as TextView?
            val button = dialog?.findViewById(R.id.accept) as Button?

            tv?.text = message

            // Dismisses the dialog, and when finish is true it also finishes the hosting activity.
            button?.setOnClickListener {
                dialog?.dismiss()
                if (finish)
                    activity?.finish()
            }

            dialog?.show()

        } catch (e: Exception) {
            Utilities.showLog(e)
        }

    }
    
    /**
     * With saveState false, the top back-stack entry is popped first and the new fragment is not
     * added to the back stack. With saveState true, nothing is popped and the transaction is added
     * under the fragment's simple class name, so Back returns to the replaced screen. The fragment
     * is created from its class, with args as its arguments.
     */
    protected fun launchFragment(container: Int,fragment: Class<out Fragment>,args: Bundle?=null,saveState:Boolean=false){

        if(!saveState)
            requireActivity().supportFragmentManager.popBackStack()

        val ft = requireActivity().supportFragmentManager.beginTransaction().replace(container,fragment,args)

        if (saveState)
            ft.addToBackStack(fragment.simpleName)
        ft.commit()
    }
    
    /**
     * Only the runtime class of clas is used to build the explicit intent. When finish is true,
     * the current activity is finished right after the start. Nothing happens when the fragment is
     * detached.
     */
    fun launchActivity(clas: Activity, finish: Boolean) {
        activity?.let {
            it.startActivity(Intent(it, clas.javaClass))
            if (finish)
                it.finish()
        }
    }

    /**
     * When nothing has focus, a new unattached View supplies the window token in place of the
     * focused view, so the !! never meets null. The flags value 0 requests no special hide
     * behaviour.
     */
    protected fun closeKeyboard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            (if (requireActivity().currentFocus == null)
                View(requireActivity())
            else
                requireActivity().currentFocus)!!.windowToken, 0
        )
    }

     /**
      * From here on, the overrides satisfy the reader, controller and connection listener
      * interfaces. Subclasses override the ones whose results they need.
      */
     override fun onDeviceConnected(p0: Boolean) {}

     override fun onReturnDeviceInfo(mPosBeanReader: MPosBeanReader?) {}

     override fun onReturnWebOnlineQuery(mPosTransactionList: ArrayList<MPosTransaction>?, mPosError: MPosError?) {}

     override fun onReturnUrlPaymentTransactions(url: String?, error: MPosError?) {}

     override fun onReturnBondedDevices(mycionBondedDevices: MutableList<MPosBeanBondedDevices>?) {}

     override fun onReturnDCCInformationTransaction(
         dccTransaction: MPosDCCTransaction?,
         errorTransaction: MPosDCCTransaction?) {
     }

     /**
      * The card type reported by the controller is ignored unless a subclass overrides this.
      */
     override fun onReturnCardType(cardType: MITCardType, error: MITError?) {}

     override fun onReturnCardInformation(mpCardInformation: MPosCardInformation?) {}

     /**
      * The result of a card transaction is dropped here, so screens that charge cards must
      * override this.
      */
     override fun onReturnTransactionResult(mPosTransaction: MPosTransaction?) {}

     override fun onReturnVoucherProcess(success: Boolean, error: MPosError?) {}

     override fun onReturnSMSProcess(success: Boolean, error: MPosError?) {}

     override fun onReturnSingVoucherProcess(success: Boolean, error: MPosError?) {}

     override fun onReturnNextPayLimitPaymentDate(dateLimit: String?, error: MITError?) {}

     override fun onReturnNextPayPromotions(promotions: ArrayList<BeanPromotions>?, error: MITError?) {}

     override fun onReturnNextPayBusinessLine(businessLines: ArrayList<BeanBusinessLine>?, error: MITError?) {}

     override fun onReturnListNextPayTransactions(transactions: ArrayList<BeanNextPayTransaction>?, error: MITError?) {}

     override fun onDeleteNextPayTransaction(success: Boolean, error: MITError?) {}

     override fun onReturnTransactionsCodi(
         codiTransactions: ArrayList<MPosTransactionCodi>?,
         error: MPosError?) {
     }

     override fun onReturnCodiStatusTransaction(transactionStatus: MPosCodiTransactionStatus?, error: MPosError?) {}

     override fun onReturnCancelTransactionResult(mPosTransaction: MPosTransaction?, error: MPosError?) {}

     override fun onReturnUrlPayment(url: String?, error: MPosError?) {}

     override fun onRequestCVVAmex() {}

     override fun onUpdatePasswordProcess(success: Boolean, error: MPosError?) {}

     override fun onReturnListTransactions(transactions: ArrayList<MPosTransaction>?, error: MPosError?) {}

     override fun onReturnCodiTransactionResult(codiRequestTransaction: MPosCodiRequestTransaction?, error: MPosError?) {}

     override fun onReturnGetCheckinTransactions(mListTrans: ArrayList<MPosCheckinSearch>?, mPosError: MPosError?) {}

     /**
      * Comes from ConnectionListener; changes in online status are ignored here.
      */
     override fun onInternetConnection(isOnline: Boolean) {}

     /**
      * Errors reported by MITController are dropped unless a subclass overrides this.
      */
     override fun onMITError(error: MITError?) {}

     override fun onDoLogin(login: MPosLogin?, error: MPosError?) {}

     override fun onReturnSetTokenInfo(success: Boolean, ruv: String?, error: MITError?) {}

     override fun onValidateVerificationCodeResponse(status: Boolean, error: MITError?) {}

     override fun onResetPasswordResponse(status: Boolean, error: MITError?) {}

     override fun onValidatePasswordRecoveryResponse(verification: MitVerification?, error: MITError?) {}

     override fun onEmailTokenResult(tokenSent: Boolean, error: MITError?) {}

     override fun onRSAPublicKeyResult(publicKey: String?, error: MITError?) {}

     /**
      * The login helper result is ignored here; login screens must override this to act on it.
      */
     override fun onDoLoginResult(iMitHelperLogin: MITHelperLogin?, error: MITError?) {}

     override fun onReturnStatusTransaction(str: String?) {}

    override fun onReturnValidatedAccount(status: Boolean, error: MITError?) {}

     override fun onReturnBanTransactions(list: ArrayList<BeanBanTransactionData>) {}

     override fun onReturnBanMaxAmount(status: Boolean?, error: MITError?) {}

     override fun onReturnBanPayment(transaction: BeanBanTransaction?, error: MITError?) {}

     override fun onReturnMerchants(merchants: ArrayList<MPosMerchant>?, updatedMerchants: ArrayList<MPosMerchant>?, deletedMerchants: ArrayList<MPosMerchant>?) {}

     override fun onReturnUpdateDeviceSetting(error: MPosError?) {
         TODO("Not yet implemented")
     }

     override fun onReturnTransactionActions(transaction: MPosTransactionActions?, error: MPosError?) {}

     override fun onValidatePolicyResponse(responseValidatePolicy: BeanPolicyStatus?, error: MITError?) {}

     override fun onReturnEMVApplications(mPosAppDataList: ArrayList<String>?) {}

     /**
      * Errors reported by the reader controller are dropped unless a subclass overrides this.
      */
     override fun onMPosError(error: MPosError?) {}

     override fun onReturnFirmwareProcessResult(percentage: Int, status: ProcessStatus?) {}

     override fun onReturnQPosProcessResult(step: MPosQPOSProcess?, success: Boolean) {}

     /**
      * The token result is ignored here unless a subclass overrides this.
      */
     override fun onTokenCardResult(mitToken: BeanToken?, error: MITError?) {}
}
