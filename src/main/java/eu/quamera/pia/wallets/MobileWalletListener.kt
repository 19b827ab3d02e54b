/*
 * One callback per ending: redirected back, switch failed with an error, or the user returned
 * without a redirect.
 */
package eu.quamera.pia.wallets

/**
 * Hears how a switch to the wallet app ends.
 */
interface MobileWalletListener {
    fun onMobileWalletRedirect(wallet: MobileWallet)
    fun onMobileWalletAppSwitchFailure(wallet: MobileWallet, error: MobileWalletError)
    fun onMobileWalletRedirectInterrupted(wallet: MobileWallet)
}
