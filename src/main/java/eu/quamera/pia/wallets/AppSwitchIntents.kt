/*
 * Extra keys and typed accessors that carry wallet data, the result receiver, the redirect result
 * and the lifecycle object through Intents and Bundles, plus checks for whether a wallet app is
 * installed. Each getter must use the same key as its setter. Each getter returns null when the
 * extra is missing, and the Serializable getters also return null when it has another type.
 */
@file:JvmName("AppSwitchActivityKt")

package eu.quamera.pia.wallets

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver

val LAUNCHER_REDIRECT_INTENT_KEY = "LAUNCHER_REDIRECT_INTENT_KEY"
val walletDataKey = "WalletIntentData"
val resultReceiverKey = "resultReceiverKey"
val redirectResultKey = "redirectResultKey"
val walletAppLifecycleKey = "walletAppLifecycleKey"

/**
 * The wallet's string form is appended to the key, so results from different wallets do not
 * overwrite each other on one intent.
 */
fun Intent.redirectResultLaunchedBy(wallet: MobileWallet): RedirectResult? =
    getSerializableExtra(LAUNCHER_REDIRECT_INTENT_KEY + "_" + wallet) as? RedirectResult

fun Intent.setRedirectResultLaunchedBy(wallet: MobileWallet, result: RedirectResult) {
    putExtra(LAUNCHER_REDIRECT_INTENT_KEY + "_" + wallet, result)
}

fun Intent.walletData(): WalletIntentData? =
    getParcelableExtra<WalletIntentData>(walletDataKey)

fun Intent.setWalletData(walletData: WalletIntentData) {
    putExtra(walletDataKey, walletData)
}

fun Intent.resultReceiver(): ResultReceiver? =
    getParcelableExtra(resultReceiverKey)

fun Intent.setResultReceiver(receiver: ResultReceiver) {
    putExtra(resultReceiverKey, receiver)
}

fun Bundle.redirectResult(): RedirectResult? =
    getSerializable(redirectResultKey) as? RedirectResult

fun Bundle.setRedirectResult(result: RedirectResult) =
    putSerializable(redirectResultKey, result)

fun Intent.walletAppLifecycle(): WalletAppLifecycle? =
    getSerializableExtra(walletAppLifecycleKey) as? WalletAppLifecycle

fun Intent.setWalletAppLifecycle(walletAppLifecycle: WalletAppLifecycle) {
    putExtra(walletAppLifecycleKey, walletAppLifecycle)
}

/**
 * MOBILEPAY is checked by resolving its URL scheme. Other wallets use their scheme as a package
 * name and count as installed when getPackageInfo does not throw.
 */
fun Context.canOpenAppForWallet(wallet: MobileWallet): Boolean =
    when (wallet) {
        MobileWallet.MOBILEPAY -> canOpenAppForScheme(MobileWallet.MOBILEPAY.scheme)
        else -> tryOrNull {
            packageManager.getPackageInfo(wallet.scheme, 0)
        } != null
    }

fun Context.canOpenAppForScheme(scheme: String): Boolean {
    val browserIntent = Intent(Intent.ACTION_VIEW)
    browserIntent.data = Uri.parse("$scheme://")
    val list = packageManager.queryIntentActivities(
        browserIntent, PackageManager.MATCH_DEFAULT_ONLY
    )
    return list.isNotEmpty()
}

/**
 * Catches every Throwable, Errors included. A null result can also mean that the expression itself
 * returned null.
 */
inline fun <T> tryOrNull(expression: () -> T) = try {
    expression()
} catch (t: Throwable) {
    null
}
