/*
 * Each wallet pairs its scheme with the app-switch screen class that PiaSDK.startWalletPayment
 * opens for it.
 */
package eu.quamera.pia.wallets

/**
 * The scheme is a URL scheme for MobilePay and the wallet app's package name for the others.
 */
enum class MobileWallet(val scheme: String, internal val appSwitchActivity: Class<out AppSwitchActivity>) {
    MOBILEPAY("mobilepay", MobilepayActivity::class.java),
    SWISH("se.bankgirot.swish", SwishActivity::class.java),
    VIPPS("no.dnb.vipps", VippsActivity::class.java),
    /**
     * A separate entry with its own scheme and screen, which the wallet tests get from
     * vippsWithFragment with true.
     */
    VIPPS_TEST("no.dnb.vipps.mt", VippsTestActivity::class.java)
}
