/*
 * Shows a web page inside this activity: onCreate inflates the layout, reads the page address from
 * the launching intent, sets up the WebView and then loads that address.
 */
package com.selmemex.mobilesdk.ui.activity

import android.os.Bundle
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import o5.WebViewScreenBinding

class WebViewScreen : AppCompatActivity() {
    private lateinit var pageUrl: String
    private lateinit var binding: WebViewScreenBinding

    private fun configureWebView() {
        binding.webView.webViewClient = WebViewClient()
        binding.webView.settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true
        }
    }

    private fun loadPage(pageUrl: String) {
        binding.webView.loadUrl(pageUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WebViewScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        intent?.let {
            // The launching intent must carry a "privacy_url" string extra. Without it, the !!
            // throws and the activity fails to start.
            pageUrl = it.getStringExtra("privacy_url")!!
        }

        // The settings are applied before loading so that the first page already runs with
        // JavaScript and DOM storage on.
        configureWebView()
        loadPage(pageUrl)
    }
}
