/*
 * MobilePay variant of the app switch. Instead of opening the wallet URL directly, it loads that
 * URL in a WebView and waits for the page to navigate to a URL with the wallet's scheme. That URL
 * then goes through the base launchApp, which checks that an app handles it and opens it.
 * loadMobilePayURL delivers the first of success, network error or HTTP error and drops the rest.
 */
package eu.quamera.pia.wallets

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import eu.quamera.pia.R

class MobilepayActivity : AppSwitchActivity() {

    override fun getMobileWallet(): MobileWallet = MobileWallet.MOBILEPAY

    override fun launchApp(wallet: WalletIntentData?) {
        if (wallet == null)
            return

        // This runs from super.onCreate, before this class's setContentView, so the WebView is
        // found in the layout set by AppSwitchActivity.
        val webView = this.findViewById<View>(R.id.app_switch_webview) as WebView
        // On success the redirected URI becomes the new walletURL, so the base class checks and
        // opens that URI rather than the page URL.
        webView.loadMobilePayURL(wallet) { result ->
            when (result) {
                is Success -> super.launchApp(WalletIntentData(wallet.scheme, result.value))
                is Failure -> didFailToLaunchWalletApp(result.error)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mobilepay_webview)
    }

    /**
     * Hands the URL to whichever app handles it; the base class has already checked that one
     * exists.
     */
    override fun openApp(wallet: WalletIntentData) {
        Intent(Intent.ACTION_VIEW).apply {
            data = wallet.walletURL
        }.also {
            startActivity(it)
        }
    }
}

/**
 * Loads the Mobile Pay wallet URL into the WebView and reports the redirect to the wallet scheme.
 */
internal fun WebView.loadMobilePayURL(
    wallet: WalletIntentData,
    mobilePayURLCallback: (Result<Uri, MobileWalletError>) -> Unit) {
    // JavaScript and DOM storage are enabled for the page.
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true

    // Holds the caller's callback until the first result is delivered.
    var pendingCallback: ((Result<Uri, MobileWalletError>) -> Unit)? = mobilePayURLCallback

    // Delivers at most one result; later results are dropped.
    fun callback(result: Result<Uri, MobileWalletError>) {
        try {
            pendingCallback?.invoke(result)
        } finally {
            // Cleared in finally so the callback is dropped even if it throws.
            pendingCallback = null
        }
    }

    webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Only navigations whose scheme equals the wallet's scheme count as success. Returning
            // the default (false) lets the WebView still try the URL; an error from that attempt
            // reaches callback after it has been cleared, so it is ignored.
            if (wallet.scheme == request?.url?.scheme) {
                callback(Success(request.url))
            }

            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // onReceivedError fires for any failed request of the page, not only the main one, so
            // a failing subresource also ends the flow. The shared NETWORK_ERROR constant is
            // mutated here.
            val mobileWalletError = MobileWalletError.NETWORK_ERROR
            mobileWalletError.description = "Error loading request: ${request?.url}"
            mobileWalletError.data = error
            callback(Failure(mobileWalletError))
            super.onReceivedError(view, request, error)
        }

        // Called for HTTP error responses, status 400 and above.
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            val mobileWalletError = MobileWalletError.NETWORK_ERROR
            mobileWalletError.description = "Error loading request: ${request?.url}"
            mobileWalletError.data = errorResponse
            callback(Failure(mobileWalletError))
            super.onReceivedHttpError(view, request, errorResponse)
        }
    }
    // Loading starts here; the client callbacks arrive later.
    loadUrl(wallet.walletURL.toString())
}
