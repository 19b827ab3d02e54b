/*
 * Process-wide state for one app switch at a time. prepareAppSwitch stores the progress indicator
 * flag and a weak listener, and persists the receiver activity name for the wallet.
 * AppSwitchActivity reads all three when it dismisses. Each call overwrites the previous values.
 */
package eu.quamera.pia.wallets

import android.content.Context
import android.os.ResultReceiver
import java.lang.ref.WeakReference

internal object HostApp {

    var resultReceiver: ResultReceiver? = null
    var showsSDKProgressIndicator: Boolean = false
        private set
    /**
     * Weak, so the SDK does not keep the host's listener alive; once it is collected, results go
     * to the receiver activity instead.
     */
    var appSwitchListener: WeakReference<MobileWalletListener>? = null
        private set

    fun prepareAppSwitch(
        wallet: MobileWallet,
        listener: MobileWalletListener,
        shouldShowProgressIndicator: Boolean,
        launchReceiverActivityName: String?,
        context: Context
    ) {
        showsSDKProgressIndicator = shouldShowProgressIndicator
        appSwitchListener = WeakReference(listener)
        setLaunchReceiverActivityNameForWallet(wallet, launchReceiverActivityName, context)
    }

    /**
     * Saved in the app's private preferences named after its package and keyed by wallet scheme; a
     * null name removes the entry. commit writes synchronously.
     */
    fun setLaunchReceiverActivityNameForWallet(wallet: MobileWallet, name: String?, context: Context) {
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            .edit()
            .putString(wallet.scheme, name)
            .commit()
    }

    fun redirectReceiverActivityName(wallet: MobileWallet, context: Context): String? =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            .getString(wallet.scheme, null)
}
