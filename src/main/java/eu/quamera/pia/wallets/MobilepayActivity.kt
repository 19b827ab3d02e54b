package eu.quamera.pia.wallets

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import eu.quamera.pia.R

class MobilepayActivity : AppSwitchActivity() {

    override fun getMobileWallet(): MobileWallet = MobileWallet.MOBILEPAY

    override fun launchApp(wallet: WalletIntentData?) {
        if (wallet == null)
            return

        // The wallet URL is resolved in a web view first; only the resulting Uri reaches the base
        // launch, which checks its scheme.
        val webView = this.findViewById<View>(R.id.app_switch_webview) as WebView
        loadMobilePayURL(webView, wallet) { result ->
            when (result) {
                is Success -> super.launchApp(WalletIntentData(wallet.scheme, result.value as Uri))
                is Failure -> didFailToLaunchWalletApp(result.error as MobileWalletError)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mobilepay_webview)
    }

    /**
     * Opens the URL with whichever installed activity handles it.
     */
    override fun openApp(wallet: WalletIntentData) {
        Intent(Intent.ACTION_VIEW).apply {
            data = wallet.walletURL
        }.also {
            startActivity(it)
        }
    }
}
