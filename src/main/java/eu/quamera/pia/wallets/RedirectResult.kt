/*
 * Two singleton outcomes: the wallet redirected back, or the user came back without a redirect.
 */
package eu.quamera.pia.wallets

import java.io.Serializable

/**
 * How the switch to the wallet app ended.
 */
sealed class RedirectResult : Serializable

object MobileWalletSuccess : RedirectResult()

object MobileWalletInterruption : RedirectResult()
