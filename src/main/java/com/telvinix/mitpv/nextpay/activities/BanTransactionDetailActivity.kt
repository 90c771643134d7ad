/*
 * Shows the details of one BanTransaction taken from the launching intent. It maps the
 * transaction's status to an icon and label, then fills in the amount, reference, masked account,
 * date, name and user. onCreate inflates the binding before init, because init writes straight
 * into those views. The "banresult" extra picks the exit: false calls setHomeButton, while true
 * shows a continue button back to MainActivity.
 */
package com.telvinix.mitpv.nextpay.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.database.room.domain.BanStatus
import com.telvinix.mitpv.nextpay.database.room.domain.BanTransaction
import com.telvinix.mitpv.nextpay.databinding.ActivityBanTransactionDetailBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities

class BanTransactionDetailActivity : BaseActivity() {

    private lateinit var binding : ActivityBanTransactionDetailBinding

    /**
     * Null when the intent has no BanTransaction under "nextpaytransaction"; every read below uses
     * safe calls, so the screen still fills, just with empty values.
     */
    private var transactionResult: BanTransaction? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBanTransactionDetailBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        init()
    }

    private fun init () {
        transactionResult = intent?.let {
            // The typed getSerializableExtra exists from API 33; older versions use the untyped
            // call with a safe cast, so a value of the wrong type gives null instead of throwing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializableExtra("nextpaytransaction", BanTransaction::class.java)
            }else{
                @Suppress("DEPRECATION")
                it.getSerializableExtra("nextpaytransaction") as? BanTransaction
            }
        }
        // getBooleanExtra returns false when the key is absent, so flag is null only when intent
        // itself is null, and then neither the home-button branch nor the continue-button branch
        // runs.
        val flag = intent?.getBooleanExtra("banresult", false)

        initCredentials()
        initController()

        if(flag == false) {
            setHomeButton()
        }

        binding.apply {
            // A null status, including a missing transaction, sets the denied text but leaves the
            // layout's own icon in place.
            tpOperationLabel.text = when (transactionResult?.mitStatus) {
                null -> {
                    getString(R.string.process_transaction_denied_2)
                }
                BanStatus.PENDING -> {
                    iconProcess.setImageDrawable(AppCompatResources.getDrawable(this@BanTransactionDetailActivity, R.drawable.ic_pending))
                    getString(R.string.process_transaction_pending)
                }
                BanStatus.APPROVED -> {
                    iconProcess.setImageDrawable(AppCompatResources.getDrawable(this@BanTransactionDetailActivity, R.drawable.ic_pay_approved))
                    getString(R.string.process_transaction_approved)
                }
                BanStatus.DECLINED -> {
                    iconProcess.setImageDrawable(AppCompatResources.getDrawable(this@BanTransactionDetailActivity, R.drawable.ic_denied))
                    getString(R.string.process_transaction_denied_2)
                }
                BanStatus.ERROR -> {
                    iconProcess.setImageDrawable(AppCompatResources.getDrawable(this@BanTransactionDetailActivity, R.drawable.ic_denied))
                    // ERROR shows the transaction's errorDesc when it is non-empty; for example,
                    // an errorDesc of "" falls through to the generic denied string.
                    if (transactionResult?.errorDesc.isNullOrEmpty().not()) transactionResult?.errorDesc ?: "" else {
                        getString(R.string.process_transaction_denied_2)
                    }
                }
            }
            amount.text = getString(R.string.label_amount_arg, Utilities.formatAmount(transactionResult?.amount))
            reference.text = transactionResult?.reference
            // takeLast(4) keeps the last four characters, or the whole string if it is shorter; a
            // null number passes null into the format.
            clabe.text = getString(R.string.label_maskedclabe, transactionResult?.accountNumber?.takeLast(4))
            if (transactionResult?.mitStatus == BanStatus.APPROVED) {
                // Approved transactions show date, falling back to requestDate when date is null
                // or empty; every other status shows requestDate.
                date.text = (transactionResult?.date ?: "").ifEmpty { transactionResult?.requestDate ?: "" }
            }else{
                date.text = transactionResult?.requestDate
            }
            name.text = transactionResult?.name
            user.text = getString(R.string.label_maskedclabe, transactionResult?.user?.takeLast(4))
        }

        if(flag == true) {
            // The continue button appears only for a "banresult" of true and leaves through
            // launchActivity with finish = true.
            binding.buttonContinue.visibility = View.VISIBLE
            binding.buttonContinue.setOnClickListener {
                launchActivity(MainActivity(), finish = true)
            }
        }
    }
}
