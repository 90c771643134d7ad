/*
 * Lets the user send a payment voucher by email, SMS or both, for one of three cases taken from
 * the intent: a stored transaction detail (BeanTransaction), a just-finished MPosTransaction, or
 * neither, where the folio is typed by hand. The init method reads the extras, fills the amount
 * and carrier spinner, and wires a toggle group that keeps the sendEmail and sendSms flags in step
 * with the checked channels. The doProcess method starts a send for every flagged channel through
 * mposController. The result overrides clear a flag on success or set it back on failure, and
 * validateFinish moves on once both flags are false.
 */
package com.telvinix.mitpv.nextpay.activities

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.content.res.AppCompatResources
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.beans.BeanTransaction
import com.telvinix.mitpv.nextpay.databinding.FragmentVoucherBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.setDialogWindowParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mx.com.telvinix.mposintegration.beans.MPosError
import mx.com.telvinix.mposintegration.beans.MPosTransaction
import mx.com.telvinix.mposintegration.enums.MPosCarrier

class VoucherActivity : BaseActivity() {

    private lateinit var binding: FragmentVoucherBinding
    /**
     * Set from the intent only when isDetail is false; if it stays null while isDetail is false,
     * the screen runs in manual-folio mode.
     */
    private var transactionResult: MPosTransaction? = null
    private var sendBoth = false
    /**
     * Set true by the first handled email success and never reset, so later email results are
     * handled only while sendEmail is still true.
     */
    private var voucherCommerce = false
    /**
     * Pending-send flags: true means the channel is checked and not yet confirmed sent. A success
     * clears the flag and a failure sets it back, so pressing the button again resends only what
     * is still owed.
     */
    private var sendEmail = false
    private var sendSms = false
    /**
     * Set by a failed send result; doProcess reads and clears them on the next attempt to reveal
     * the finish button.
     */
    private var isErrorEmail = false
    private var isErrorSms = false
    private var isDetail = false
    private var beanTransaction: BeanTransaction? = null
    private var mPosCarrier: MPosCarrier? = null
    /**
     * Back presses finish the activity only when this is true, which init sets only in
     * manual-folio mode; otherwise back is swallowed.
     */
    private var isBack = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentVoucherBinding.inflate(layoutInflater)
        setContentView(binding.root)
        addBackPressedCallback()
        init()

    }

    private fun addBackPressedCallback() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Utilities.showLog("onBackPressed")
                if (isBack) {
                    finish()
                }
            }
        })
    }

    private fun init() {
        // The detail flag decides which serializable type is read from the same
        // "nextpaytransaction" extra.
        isDetail = intent?.getBooleanExtra("detail", false)!!
        if (isDetail) {
            beanTransaction = intent?.let {
                // From Android 13 the typed getSerializableExtra is used; older versions cast with
                // as?, which yields null rather than throwing on a type mismatch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    it.getSerializableExtra("nextpaytransaction", BeanTransaction::class.java)
                else
                    it.getSerializableExtra("nextpaytransaction") as? BeanTransaction
            }
        } else {
            transactionResult = intent?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    it.getSerializableExtra("nextpaytransaction", MPosTransaction::class.java)
                else
                    it.getSerializableExtra("nextpaytransaction") as? MPosTransaction
            }
        }
        initCredentials()
        initController()
        // Shows the SMS option only when the first stored user has SMS enabled
        MainScope().launch(Dispatchers.IO) {
            val userList = getUser()

            // Para actualizar la UI, vuelve al hilo principal
            withContext(Dispatchers.Main) {
                if (userList?.firstOrNull()?.isSMS == true) {
                    binding.buttonSms.visibility = View.VISIBLE
                }
            }

        }
        // At most one of these branches fills the amount; in manual-folio mode neither runs and
        // the amount layout is hidden below.
        if (isDetail) {
            binding.amount.text =
                getString(R.string.label_amount_arg, Utilities.formatAmount(beanTransaction?.amount))
        }
        if (transactionResult != null) {
            binding.amount.text =
                getString(R.string.label_amount_arg, Utilities.formatAmount(transactionResult?.amount))
        }
        actionButtonVoucher()
        initCarrierSpinner()
        // Manual-folio mode: the folio field is shown because there is no transaction to take it
        // from, and back navigation is allowed.
        if (transactionResult == null && !isDetail) {
            binding.folio.visibility = View.VISIBLE
            binding.layoutAmount.visibility = View.GONE
            binding.buttonVoucher.text = getString(R.string.button_send)
            isBack = true
            sendEmail = false
            binding.buttonVoucher.text = getString(R.string.button_ready)
        }
        binding.buttonVoucherFinish.setOnClickListener { finish() }
        if (isBack) {
            setHomeButton()
        }
        // Email starts checked and sendEmail true, so the first button press sends email unless
        // the user unchecks it; this runs after the mode block, so the button always ends up
        // reading "send".
        binding.buttonEmail.isChecked = true
        binding.email.isEnabled = true
        sendEmail = true
        binding.buttonVoucher.text = getString(R.string.button_send)
        // In manual-folio mode the folio field stays visible while at least one channel is
        // checked, e.g. unchecking email hides it only if SMS is also unchecked.
        binding.toggleButton.addOnButtonCheckedListener { group, checkedId, isChecked ->
            if (binding.buttonEmail.id == checkedId) {
                sendEmail = isChecked
                binding.email.isEnabled = isChecked
                if (isChecked) {

                    binding.buttonVoucher.text = getString(R.string.button_send)
                    binding.email.visibility = View.VISIBLE
                    if (transactionResult == null && !isDetail) {
                        binding.folio.visibility = View.VISIBLE
                    }
                } else {
                    binding.email.visibility = View.GONE
                    if (transactionResult == null && !isDetail && !binding.buttonSms.isChecked) {
                        binding.folio.visibility = View.GONE
                    }
                    // With no channel left, the button reads "ready", and doProcess then just
                    // finishes the activity.
                    if (!sendEmail && !sendSms) {
                        binding.buttonVoucher.text = getString(R.string.button_ready)
                    }
                    sendBoth = sendSms && sendEmail
                }
                // Any toggle change hides the previous result icons, since they no longer match
                // the selected channels.
                binding.imageEmail.visibility = View.GONE
                binding.imageSms.visibility = View.GONE
            } else if (binding.buttonSms.id == checkedId) {
                sendSms = isChecked
                binding.sms.isEnabled = isChecked
                if (isChecked) {
                    if (transactionResult == null && !isDetail) {
                        binding.folio.visibility = View.VISIBLE
                    }
                    binding.viewSms.visibility = View.VISIBLE
                    binding.buttonVoucher.text = getString(R.string.button_send)
                    binding.sms.visibility = View.VISIBLE
                    binding.spnCarrier.visibility = View.VISIBLE
                } else {
                    binding.sms.visibility = View.GONE
                    binding.spnCarrier.visibility = View.GONE
                    if (transactionResult == null && !isDetail && !binding.buttonEmail.isChecked) {
                        binding.folio.visibility = View.GONE
                    }
                    if (!sendEmail && !sendSms) {
                        binding.buttonVoucher.text = getString(R.string.button_ready)
                    }
                    sendBoth = sendSms && sendEmail
                }
                binding.imageEmail.visibility = View.GONE
                binding.imageSms.visibility = View.GONE
            }
        }
    }

    /**
     * Carrier names are mapped to MPosCarrier by their displayed string, so a renamed entry here
     * would stop matching in onItemSelected.
     */
    private fun initCarrierSpinner() {
        val compat = ArrayList<String>()
        compat.add("Telcel")
        compat.add("Movistar")
        compat.add("Iusacell")
        compat.add("Unefon")

        val adapterCompanies = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            compat
        )

        binding.spnCarrier.adapter = adapterCompanies
        binding.spnCarrier.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // mPosCarrier stays null until one of these callbacks runs; doProcess dereferences
                // it with !! when SMS is pending.
                if (parent.selectedItem == "Telcel") {
                    mPosCarrier = MPosCarrier.TELCEL
                } else if (parent.selectedItem == "Movistar") {
                    mPosCarrier = MPosCarrier.MOVISTAR
                } else if (parent.selectedItem == "Iusacell") {
                    mPosCarrier = MPosCarrier.IUSACELL
                } else if (parent.selectedItem == "Unefon") {
                    mPosCarrier = MPosCarrier.UNEFON
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                mPosCarrier = MPosCarrier.TELCEL
            }
        }
    }


    private fun actionButtonVoucher() {
        binding.buttonVoucher.setOnClickListener { view -> doProcess() }
    }

    /**
     * Email and SMS can both be started by one click; each shows its own progress indicator and
     * disables the inputs until a result arrives. The folio comes from the typed field in manual
     * mode, from beanTransaction in detail mode, and otherwise from transactionResult.
     */
    private fun doProcess() {
        Utilities.showLog("sendEmail $sendEmail")
        Utilities.showLog("sendSms $sendSms")
        if (sendEmail) {
            binding.progressEmail.visibility = View.VISIBLE

            enableViews(false)
            if (transactionResult == null && !isDetail) {
                // The sender address is the first stored user's email, read from beanUser.
                mposController?.sendVoucher(
                    binding.email.text.toString(),
                    beanUser?.get(0)?.email,
                    binding.folio.text.toString()
                )
            } else if (isDetail) {
                mposController?.sendVoucher(
                    binding.email.text.toString(),
                    beanUser?.get(0)?.email,
                    beanTransaction?.folio!!
                )
            } else {
                mposController?.sendVoucher(
                    binding.email.text.toString(),
                    beanUser?.get(0)?.email,
                    transactionResult?.folio!!
                )
            }
        }
        if (sendSms) {
            binding.progressSms.visibility = View.VISIBLE
            enableViews(false)
            if (transactionResult == null && !isDetail) {
                mposController?.sendSMS(
                    binding.sms.text.toString(),
                    mPosCarrier!!,
                    binding.folio.text.toString()
                )
            } else if (isDetail) {
                mposController?.sendSMS(
                    binding.sms.text.toString(),
                    mPosCarrier!!,
                    beanTransaction?.folio!!
                )
            } else {
                mposController?.sendSMS(
                    binding.sms.text.toString(),
                    mPosCarrier!!,
                    transactionResult?.folio!!
                )
            }

        }
        // Error flags left by an earlier failed result show the finish button on this retry, so
        // the user can leave without a successful send.
        if (isErrorEmail || isErrorSms) {
            isErrorEmail = false
            isErrorSms = false
            binding.buttonVoucherFinish.visibility = View.VISIBLE
        }
        // When nothing is pending the activity simply closes, without going through
        // FinishProcessActivity.
        if (!sendEmail && !sendSms) {
            finish()
        }
    }

    /**
     * Offers a retry: accept reruns doProcess with whatever flags are still pending, and cancel
     * closes the activity.
     */
    private fun showConfirmDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirmation)
        dialog.setCancelable(false)
        dialog.window?.let {
            it.setDialogWindowParams()
        }
        val message: TextView = dialog.findViewById(R.id.message)
        val accept: Button = dialog.findViewById(R.id.accept)
        val cancel: Button = dialog.findViewById(R.id.cancel)
        message.text = getString(R.string.process_retry_process)
        accept.setOnClickListener {
            dialog.dismiss()
            doProcess()
        }
        cancel.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    /**
     * Navigates only when both channels are confirmed. E.g. with both checked, an email success
     * clears sendEmail but sendSms is still true, so nothing happens; the later SMS success clears
     * sendSms and opens FinishProcessActivity with action "voucher".
     */
    private fun validateFinish() {
        if (!sendEmail && !sendSms) {
            val myIntent = Intent(this, FinishProcessActivity::class.java).putExtra("action", "voucher")
            startActivity(myIntent)
            finish()
        }
    }

    /**
     * The SMS field is touched only while SMS is pending, so an unchecked SMS field stays disabled
     * when views are re-enabled; the email field is toggled regardless.
     */
    private fun enableViews(enable: Boolean) {
        binding.email.isEnabled = enable
        if (sendSms) {
            binding.sms.isEnabled = enable
        }
        binding.spnCarrier.isEnabled = enable
        binding.buttonVoucher.isEnabled = enable
        binding.folio.isEnabled = enable
        binding.buttonVoucherFinish.isEnabled = enable
        binding.toggleButton.isEnabled = enable
        binding.buttonVoucher.isEnabled = enable
        binding.buttonSms.isEnabled = enable
    }

    /**
     * Hides both progress indicators and re-enables input without touching the pending flags, so
     * the next button press retries every channel still flagged.
     */
    override fun onMPosError(error: MPosError?) {
        Utilities.showLog("onMPosError $error")
        showDialog(
            null,
            error?.description?.let { Utilities.formatErrorDescription(it) } ?: "",
            false
        )
        binding.progressEmail.visibility = View.GONE
        binding.progressSms.visibility = View.GONE
        enableViews(true)
    }

    /**
     * The result icon is shown and the progress hidden before the branch, so both outcomes leave a
     * visible icon.
     */
    override fun onReturnVoucherProcess(sent: Boolean, mPosError: MPosError?) {
        binding.imageEmail.visibility = View.VISIBLE
        binding.progressEmail.visibility = View.GONE
        if (sent) {
            // Only the first successful email result per pending send is handled. Repeated
            // successes leave state and icons untouched.
            if (!voucherCommerce || sendEmail) {
                voucherCommerce = true
                sendEmail = false
                sendBoth = false
                binding.imageEmail.setImageDrawable(
                    AppCompatResources.getDrawable(
                        this,
                        R.drawable.ic_pay_approved
                    )
                )

                validateFinish()
            }
        } else {
            Utilities.showLog("onMPosError onReturnVoucherProcess $mPosError")
            // Marking email pending again makes the next doProcess resend it, and isErrorEmail
            // makes that retry show the finish button.
            sendEmail = true
            isErrorEmail = true
            binding.imageEmail.setImageDrawable(
                AppCompatResources.getDrawable(
                    this,
                    R.drawable.ic_denied
                )
            )
            showDialog(
                null,
                mPosError?.description?.let { Utilities.formatErrorDescription(it) } ?: "",
                false
            )
            binding.buttonVoucher.text = getString(R.string.button_send)
            enableViews(true)
        }
    }

    /**
     * Unlike the email handler there is no first-success guard, so every SMS success clears the
     * flag and rechecks completion.
     */
    override fun onReturnSMSProcess(sent: Boolean, mPosError: MPosError?) {
        binding.imageSms.visibility = View.VISIBLE
        binding.progressSms.visibility = View.GONE
        if (sent) {
            sendSms = false
            sendBoth = false
            binding.imageSms.setImageDrawable(
                AppCompatResources.getDrawable(
                    this,
                    R.drawable.ic_pay_approved
                )
            )
            validateFinish()
        } else {
            // Marking SMS pending again makes the next doProcess resend it, and isErrorSms makes
            // that retry show the finish button.
            sendSms = true
            isErrorSms = true
            binding.imageSms.setImageDrawable(
                AppCompatResources.getDrawable(
                    this,
                    R.drawable.ic_denied
                )
            )
            showDialog(
                null,
                mPosError?.description?.let { Utilities.formatErrorDescription(it) } ?: "",
                false
            )
            binding.buttonVoucher.text = getString(R.string.button_send)
            enableViews(true)
        }
    }
}
