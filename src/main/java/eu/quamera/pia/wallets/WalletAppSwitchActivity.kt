/*
 * Screens for wallets that need nothing but their wallet constant, where each subclass only fixes
 * which MobileWallet it reports.
 */
package eu.quamera.pia.wallets

import android.content.Intent

/**
 * App-switch screen of a wallet app that opens the wallet URL as it is.
 */
abstract class WalletAppSwitchActivity(private val mobileWallet: MobileWallet) : AppSwitchActivity() {

    override fun getMobileWallet(): MobileWallet = mobileWallet

    /**
     * ACTION_VIEW lets the system pick an app registered for the URL's scheme. With none, the
     * wallet tests expect WALLET_APP_NOT_FOUND.
     */
    override fun openApp(wallet: WalletIntentData) = startActivity(Intent(Intent.ACTION_VIEW, wallet.walletURL))
}

class SwishActivity : WalletAppSwitchActivity(MobileWallet.SWISH)

class VippsActivity : WalletAppSwitchActivity(MobileWallet.VIPPS)

class VippsTestActivity : WalletAppSwitchActivity(MobileWallet.VIPPS_TEST)
