/*
 * Shows the outcome of a card transaction passed in by intent and, for an approved sale, runs a
 * chain of asynchronous callbacks before the continue button can be used. For an approved,
 * uncancelled sale, init starts an online query. onReturnWebOnlineQuery shows the matching token
 * and registers it with setTokenInfo. onReturnSetTokenInfo or onMITError then sends the voucher by
 * email, and onReturnVoucherProcess enables the button. A cancelled approval goes to the voucher
 * screen instead, and any other response only offers a way back to MainActivity, which is also
 * where the back key always leads.
 */
package com.telvinix.mitpv.nextpay.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.content.res.AppCompatResources
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.databinding.ActivityResultBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import mx.com.telvinix.mitcontroller.beans.MITError
import mx.com.telvinix.mposintegration.beans.MPosError
import mx.com.telvinix.mposintegration.beans.MPosTransaction
import mx.com.telvinix.mposintegration.enums.MPosResponse

class ResultActivity : BaseActivity() {

    private lateinit var binding: ActivityResultBinding;
    /**
     * Filled from the "nextpaytransaction" extra in init; its folio picks the matching entry in
     * the query results and identifies the voucher to send.
     */
    private var transactionResult: MPosTransaction? = null;
    private var email:String? = null;
    private var card: String? = null
    private var isCancel = false
    private var requestSignature = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        binding = ActivityResultBinding.inflate(layoutInflater);
        setContentView(binding.root);
        addBackPressedCallback()
        init()

    }

    private fun addBackPressedCallback() {
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Utilities.showLog("onBackPressed")
                // Back never returns to the previous screen; it always relaunches MainActivity
                // through launchActivity.
                launchActivity(MainActivity(), true)
            }
        }
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    private fun init(){
        initController();
        // API 33 added the typed getSerializableExtra overload; older releases use the untyped
        // one, where as? turns a missing or mismatched extra into null.
        transactionResult = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent?.getSerializableExtra("nextpaytransaction", MPosTransaction::class.java) else intent?.getSerializableExtra("nextpaytransaction") as? MPosTransaction;
        isCancel = intent.getBooleanExtra("isCancel", false);
        email = intent.getStringExtra("email");
        card = intent.getStringExtra("card");
        requestSignature = intent.getBooleanExtra("sign", false);

        binding.tokenClipboard.setOnClickListener {
            Utilities.copyToClipboard(this, "El token", binding.token.text.toString())
        };

        Utilities.showLog("Que email llega" + email);

        // A null transaction or null response falls to the else branch and is shown as denied.
        when(transactionResult?.response){
            MPosResponse.APPROVED -> {
                binding.apply {
                    // The button stays disabled until onReturnVoucherProcess or onMPosError
                    // enables it, or until transactionCanceled does so for a cancellation.
                    buttonContinue.isEnabled = false;
                    dataApproved.visibility = View.VISIBLE;
                    iconResult.setImageDrawable(AppCompatResources.getDrawable(this@ResultActivity, R.drawable.ic_pay_approved));
                    if(!isCancel){
                        labelResponse.text = getString(R.string.process_transaction_approved);
                        // Starts the asynchronous chain; the result arrives in
                        // onReturnWebOnlineQuery.
                        mposController?.webOnlineQuery(transactionResult?.reference, transactionResult?.date)
                    }else{
                          transactionCanceled()
                    }
                    // These fields are filled for both approved and cancelled approvals, after the
                    // branch above.
                    amount.text = getString(R.string.label_amount_arg, Utilities.formatAmount(transactionResult?.amount));
                    noAuth.text = transactionResult?.auth;
                    date.text = transactionResult?.date + " " + transactionResult?.time;
                }
            }
            else -> {
                binding.apply {
                    labelResponse.text = getString(R.string.process_transaction_denied);
                    // A non-empty folio shows cdResponse; a missing or empty
                    // one shows cdError.
                    if (!transactionResult?.folio.isNullOrEmpty()){
                        labelExtraInfo.text = getString(R.string.label_code) + " " + transactionResult?.cdResponse  + "\n " + transactionResult?.nbError;
                    }else {
                        labelExtraInfo.text =
                            getString(R.string.label_code) + " " + transactionResult?.cdError + "\n " + transactionResult?.nbError;
                    };
                    // In this branch the button is never disabled, so it can be pressed at once.
                    buttonContinue.setOnClickListener {
                        launchActivity(MainActivity(), true)
                    }
                }
            }
        }
    }

    private fun transactionCanceled() {
        // A cancellation shows no token and sends no voucher email; the click opens the voucher
        // screen with detail set to false and finishes this screen so back does not return here.
        binding.tokenData.visibility = View.GONE
        binding.labelResponse.text =  getString(R.string.process_cancel_success)
        binding.buttonContinue.isEnabled = true
        binding.buttonContinue.setOnClickListener {
            val intent = Intent(this, VoucherActivity::class.java)
                .putExtra("nextpaytransaction", transactionResult)
                .putExtra("detail", false)
            startActivity(intent)
            finish()
        }
    }

    override fun onMPosError(error: MPosError?) {
        // A null error or description yields an empty message in both the log and the dialog.
        Utilities.showLog("onMPosError ${error?.description?.let { Utilities.formatErrorDescription(it) }.orEmpty()}");
        showDialog(null, error?.description?.let { Utilities.formatErrorDescription(it) }.orEmpty(), false);

        binding.apply {
            // Re-enables the button that init disabled for approvals so the user can leave.
            buttonContinue.isEnabled = true
            buttonContinue.setOnClickListener {
                launchActivity(MainActivity(), true)
            };
        }
    }

    override fun onMITError(error: MITError?) {
        Utilities.showLog("onMPosError ${error?.description?.let { Utilities.formatErrorDescription(it) }.orEmpty()}");
        // An MIT error does not stop the flow: the voucher is still sent, which needs the email
        // extra and the transaction to be present.
        mposController?.sendVoucher(email!!, null, transactionResult!!.folio);
    }

    override fun onReturnWebOnlineQuery(
        transactionsList: ArrayList<MPosTransaction>?,
        mPosError: MPosError?,
    ) {
        // Only entries whose folio equals this sale's folio update the token; if several match,
        // the last one wins, and if none match, the token view keeps its previous text.
        transactionsList?.forEach{
            Utilities.showLog("transaction consulta $it");
            if (it.folio == transactionResult?.folio) {
                binding.token.text = it.token;
                binding.tokenData.visibility = if (it.token.orEmpty().isNotEmpty()) View.VISIBLE else View.GONE;
            }
        };
        // Runs once after the loop whether or not a match was found, passing whatever text the
        // token view holds; card and the transaction must be non-null here.
        mitController?.setTokenInfo(card!!, binding.token.text.toString(), transactionResult!!.ccMonth, transactionResult!!.ccYear);
    }

    override fun onReturnSetTokenInfo(isAccountSet: Boolean, token: String?, error: MITError?) {
        // The voucher is sent whatever the outcome of setting the token, since isAccountSet and
        // error are not examined.
        mposController?.sendVoucher(email!!, null, transactionResult!!.folio);
    }

    override fun onReturnVoucherProcess(sent: Boolean, mPosError: MPosError?) {
        Utilities.showLog("onReturnVoucherProcess $sent");
        // The button is enabled for both outcomes and only the destination differs:
        // FinishProcessActivity when the email was sent, MainActivity otherwise.
        binding.buttonContinue.isEnabled = true;

        if (sent) {

            binding.buttonContinue.setOnClickListener {
                launchActivity(FinishProcessActivity(), true)
            }
        } else {
            Utilities.showLog("error email ${mPosError?.description?.let { Utilities.formatErrorDescription(it) }.orEmpty()}");
            binding.buttonContinue.setOnClickListener {
                launchActivity(MainActivity(), true)
            }
        }
    }

}
