/*
 * Shows a terms-and-conditions page in a web view and sends the user on based on their choice.
 * onCreate inflates the binding, then init runs initCredentials on the IO dispatcher and switches
 * to the main thread to set up the web view and buttons. Accept opens PinActivity; cancel calls
 * clearData first and then opens LoginActivity.
 */
package com.telvinix.mitpv.nextpay.activities

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.telvinix.mitpv.nextpay.databinding.ActivityTermnsAndConditionsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TermnsAndConditionsActivity : BaseActivity() {

    /**
     * Assigned in onCreate before init runs; reading it earlier throws, since it is lateinit.
     */
    lateinit var binding: ActivityTermnsAndConditionsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTermnsAndConditionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun init() {
        // Credentials load on the IO dispatcher; the web view is set up on the main thread afterwards
        lifecycleScope.launch(Dispatchers.IO) {
            initCredentials {}.apply {
                withContext(Dispatchers.Main) {
                    binding.layoutWebView.webview.settings.apply {
                        javaScriptEnabled = false
                    }

                    // Only the first beanUser entry is used; a null list, an empty list or a null
                    // URL all fall back to the default string.
                    binding.layoutWebView.webview.loadUrl(beanUser?.firstOrNull()?.urlConditions?: "")
                    binding.layoutWebView.webview.settings.displayZoomControls = true
                    binding.layoutWebView.webview.settings.setSupportZoom(true)
                    binding.layoutWebView.webview.isVerticalScrollBarEnabled = true


                    binding.buttons.accept.setOnClickListener {
                        launchActivity(PinActivity(), true)
                    }

                    binding.buttons.cancel.setOnClickListener {
                        clearData()
                        launchActivity(LoginActivity(), true)
                    }
                }
            }

        }
    }
}
