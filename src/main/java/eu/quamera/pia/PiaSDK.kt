/*
 * Holds process-wide SDK state and entry points: one progress dialog tracked through a weak
 * reference, a volatile flag that registrations set and clear, and a theme map keyed by night
 * mode. Starting a wallet payment hands the listener to HostApp before the wallet's app-switch
 * screen is opened.
 */
package eu.quamera.pia

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.widget.ProgressBar
import eu.quamera.pia.ui.themes.PiaSDKTheme
import eu.quamera.pia.wallets.HostApp
import eu.quamera.pia.wallets.MobileWalletResultReceiver
import eu.quamera.pia.wallets.PaymentProcess
import eu.quamera.pia.wallets.WalletAppLifecycle
import eu.quamera.pia.wallets.setResultReceiver
import eu.quamera.pia.wallets.setWalletAppLifecycle
import java.lang.ref.WeakReference

object PiaSDK {

    enum class Environment { TEST, PRODUCTION }

    private var progressIndicator: WeakReference<Dialog>? = null

    /**
     * True while a payment registration waits for the merchant's answer.
     */
    @Volatile
    internal var transactionInProgress = false

    /**
     * The theme of each night mode (Configuration.UI_MODE_NIGHT_*).
     */
    val themes = HashMap<Int, PiaSDKTheme>()

    @JvmStatic
    fun addProgressIndicator(activity: Activity) {
        // Dismissing first means a second call never leaves an earlier dialog on screen with
        // nothing left to dismiss it.
        dismissProgressIndicator()
        progressIndicator = WeakReference(Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            // Back presses and outside touches can't close it, so only a dismiss does.
            setCancelable(false)
            show()
        })
    }

    @JvmStatic
    fun dismissProgressIndicator() {
        // If the dialog was already collected, get() gives null and only the field is cleared.
        progressIndicator?.get()?.dismiss()
        progressIndicator = null
    }

    @JvmStatic
    fun isTransactionInProgress(): Boolean = transactionInProgress

    @JvmStatic
    fun setThemeForUIMode(theme: PiaSDKTheme, uiMode: Int) {
        // A later call for the same mode replaces the earlier theme.
        themes[uiMode] = theme
    }

    /**
     * The default theme: dark in night mode, light otherwise.
     */
    @JvmStatic
    fun netsThemeForUIMode(uiMode: Int, context: Context): PiaSDKTheme =
        if (uiMode == Configuration.UI_MODE_NIGHT_YES) PiaSDKTheme(Color.BLACK, Color.WHITE)
        else PiaSDKTheme(Color.WHITE, Color.BLACK)

    /**
     * Switches to the wallet app with the wallet URL that the merchant's backend returned for the
     * payment; the payment's listener hears how the switch ends.
     */
    @JvmStatic
    fun startWalletPayment(payment: PaymentProcess.WalletPayment, walletURL: Uri, showsProgressIndicator: Boolean) {
        val context = payment.presenter.context()
        // The receiver activity's class name is passed, or null when the payment has none.
        HostApp.prepareAppSwitch(payment.wallet, payment.listener, showsProgressIndicator,
            payment.redirectReceiverActivityClass?.name, context)
        payment.presenter.startActivity(Intent(context, payment.wallet.appSwitchActivity).apply {
            // The listener travels only as a WeakReference. The URL goes inside a
            // WalletAppLifecycle, which launches the wallet once the screen is in front.
            setResultReceiver(MobileWalletResultReceiver(WeakReference(payment.listener), payment.wallet))
            setWalletAppLifecycle(WalletAppLifecycle(walletURL.toString()))
        })
    }
}
