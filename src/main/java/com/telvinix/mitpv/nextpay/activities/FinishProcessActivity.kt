/*
 * Shows a fixed voucher-success result and returns to MainActivity either from its finish button
 * or from the system back action. The back callback is registered in onCreate before init and is
 * enabled from the start, so back goes through launchActivity with the same true argument as the
 * button, not the default pop.
 */
package com.telvinix.mitpv.nextpay.activities

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.content.res.AppCompatResources
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.databinding.ActivityFinishProcessBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities

class FinishProcessActivity : BaseActivity() {

    private lateinit var binding: ActivityFinishProcessBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFinishProcessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        addBackPressedCallback()
        init()
    }

    private fun addBackPressedCallback() {
        // Passing this as the lifecycle owner ties the callback to the activity's lifecycle, so it
        // is removed when the activity is destroyed.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(
                true /* enabled by default */
            ) {
                override fun handleOnBackPressed() {
                    // Handle the back button event

                    Utilities.showLog("onBackPressed")

                    launchActivity(
                        MainActivity(), true
                    )

                }
            }
        )
    }

    private fun init(){
        binding.apply {
            // The text and icon are constant here; this screen reads no intent data.
            textResult.text = getString(R.string.process_voucher_success)
            iconResult.setImageDrawable(AppCompatResources.getDrawable(this@FinishProcessActivity, R.drawable.ic_voucher_success))
            buttonFinishProcess.setOnClickListener {
                launchActivity(
                    MainActivity(), true
                )

            }
        }
    }
}
