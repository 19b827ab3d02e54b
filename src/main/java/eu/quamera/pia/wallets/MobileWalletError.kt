/*
 * Reasons a wallet switch fails, each with a mutable description and optional data that code
 * overwrites per occurrence.
 */
package eu.quamera.pia.wallets

enum class MobileWalletError (var description: String, var data:Any? = null) {
    INVALID_WALLET_URL("The wallet URL is invalid"),
    WALLET_APP_NOT_FOUND("The wallet app was not found"),
    NETWORK_ERROR("Network error")
}
