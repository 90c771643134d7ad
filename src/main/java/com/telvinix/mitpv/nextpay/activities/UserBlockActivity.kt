/*
 * Shows the web page named by the "url" extra in a web view with JavaScript and zoom enabled. The
 * cancel button clears stored data and returns to login.
 */
package com.telvinix.mitpv.nextpay.activities

import android.os.Bundle
import com.telvinix.mitpv.nextpay.databinding.ActivityUserBlockBinding

class UserBlockActivity : BaseActivity() {

    private lateinit var binding: ActivityUserBlockBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUserBlockBinding.inflate(layoutInflater)
        setContentView(binding.root)
        hideActionBar()
        init()
    }

    private fun init() {
        binding.cancel.setOnClickListener {
            clearData()
            launchActivity(LoginActivity(), true)
        }
        val url = if (intent != null) checkNotNull(intent.getStringExtra("url")) else ""
        val webSettings = binding.layoutWebView.webview.settings
        webSettings.javaScriptEnabled = true
        binding.layoutWebView.webview.loadUrl("$url?canal=miTpv")
        binding.layoutWebView.webview.settings.builtInZoomControls = true
        binding.layoutWebView.webview.settings.setSupportZoom(true)
        binding.layoutWebView.webview.isVerticalScrollBarEnabled = true
    }
}
