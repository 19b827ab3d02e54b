/*
 * Redirect result that carries the MobileWalletError which stopped the app switch.
 */
package eu.quamera.pia.wallets

data class MobileWalletFailure(val error: MobileWalletError) : RedirectResult()
