/*
 * Keeps the wallet URL as a String so the object serializes into the screen's Intent. It defers
 * the single launch to the screen's UI thread queue.
 */
package eu.quamera.pia.wallets

import android.net.Uri
import java.io.Serializable

/**
 * Carries the wallet URL into the app-switch screen and launches the wallet from there once, when
 * the screen has come to the front: AppSwitchActivity.onResume takes a resume while it waits for
 * the redirect as the user coming back, so a launch during onCreate would be an interruption.
 */
class WalletAppLifecycle(private val walletURL: String) : Serializable {
    private var launched = false

    fun launchFrom(activity: AppSwitchActivity) {
        // The flag is set before posting, so a second call on the same instance does nothing, even
        // before the post has run.
        if (launched) return
        launched = true
        // Runs once the screen's window is attached, after its first onResume.
        activity.window.decorView.post {
            // The scheme comes from the screen's own wallet, not from the URL.
            activity.launchApp(WalletIntentData(activity.getMobileWallet().scheme, Uri.parse(walletURL)))
        }
    }
}
