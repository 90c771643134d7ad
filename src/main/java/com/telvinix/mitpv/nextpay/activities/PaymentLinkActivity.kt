/*
 * Shows a payment link and amount received as intent extras. The link can be shared as plain text
 * through ACTION_SEND, and the finish button closes the screen.
 */
package com.telvinix.mitpv.nextpay.activities

import android.content.Intent
import android.os.Bundle
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.databinding.ActivityPaymentLinkBinding

class PaymentLinkActivity : BaseActivity() {

    private lateinit var binding: ActivityPaymentLinkBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentLinkBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun init(){
        // toString on a missing extra yields the text "null", which is then displayed and shared.
        val urlPayment = intent.extras?.get("urlPayment").toString()
        val amount = intent.extras?.get("amount").toString()

        // The amount is prefixed with "$ ", so "150.00" shows as "$ 150.00".
        binding.amount.setText("$ $amount")
        binding.paymentLink.setText(urlPayment)

        binding.share.setOnClickListener {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                // The shared text is the label, a newline, then the URL.
                putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.label_link_share)+"\n"+urlPayment)
                type = "text/plain"
            }

            startActivity(sendIntent)
        }

        binding.buttonFinish.setOnClickListener {
            finish()
        }
    }
}
