/*
 * An abstract Activity that sends the user to an external wallet app and reports how the switch
 * ended. onCreate keeps a weak reference to itself and handles the intent. It then asks the
 * intent's WalletAppLifecycle to launch from this activity. An intent that carries a result
 * receiver starts the wallet; one without it is taken as the redirect back. Every outcome ends in
 * dismissWithResult, which notifies the host and finishes. Subclasses supply openApp and
 * getMobileWallet.
 */
package eu.quamera.pia.wallets

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import eu.quamera.pia.PiaSDK
import eu.quamera.pia.R
import eu.quamera.pia.assertDebug
import java.lang.ref.WeakReference

abstract class AppSwitchActivity : Activity() {

    /**
     * True between a successful openApp and dismissWithResult; onResume reads it to detect that
     * the user came back without a redirect.
     */
    var isWaitingForRedirect = false

    companion object {
        var instance: WeakReference<AppSwitchActivity>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Held weakly so the static reference does not keep a finished activity from being
        // collected.
        instance = WeakReference(this)

        setContentView(R.layout.activity_app_switch)

        didReceiveIntent(intent)
        if (HostApp.showsSDKProgressIndicator) {
            PiaSDK.addProgressIndicator(this)
        }
        assertDebug(intent.walletAppLifecycle() != null, "WalletAppLifecycle must be set")
        intent.walletAppLifecycle()?.launchFrom(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        didReceiveIntent(intent)
    }

    private fun didReceiveIntent(intent: Intent?) {
        // While a transaction is in progress the activity closes at once and reports no result.
        if (PiaSDK.isTransactionInProgress()) {
            finish()
            return
        }

        // Only the launching intent carries a receiver, so any other intent, such as one delivered
        // to onNewIntent by the wallet's redirect, is reported as success.
        if (intent?.resultReceiver() == null) {
            didOpenFromRedirect(intent)
        } else {
            // Stored globally so that dismissWithResult can still reach it when later intents do
            // not carry it.
            HostApp.resultReceiver = intent.resultReceiver()
            launchApp(intent.walletData())
        }
    }

    open fun launchApp(wallet: WalletIntentData?) {
        if (wallet == null)
            return

        // The description is written onto the shared enum constant, so it stays on
        // WALLET_APP_NOT_FOUND for later readers.
        val canOpenApp = canOpenAppForScheme(wallet.walletURL.scheme.toString())

        if (!canOpenApp) {
            MobileWalletError.WALLET_APP_NOT_FOUND.apply {
                description = "The wallet app for scheme: ${wallet.walletURL.scheme} is not found in the device"
            }.also {
                didFailToLaunchWalletApp(it)
            }
            return
        }

        openApp(wallet)
        // Set only after openApp returns; a failed scheme check returns earlier and leaves it
        // false.
        isWaitingForRedirect = true
    }

    abstract fun openApp(wallet: WalletIntentData)

    abstract fun getMobileWallet(): MobileWallet

    fun didFailToLaunchWalletApp(error: MobileWalletError) {
        dismissWithResult(MobileWalletFailure(error))
    }

    open fun didInterruptRedirect() {
        dismissWithResult(MobileWalletInterruption)
    }

    fun didOpenFromRedirect(redirectIntent: Intent?) {
        dismissWithResult(MobileWalletSuccess)
    }

    /**
     * Clears the waiting flag first, so the onResume that follows cannot report an interruption on
     * top of this result.
     */
    fun <Result : RedirectResult> dismissWithResult(result: Result) {
        isWaitingForRedirect = false

        val resultReceiver = HostApp.resultReceiver
        val listener = HostApp.appSwitchListener

        if (listener?.get() != null) {

            val bundle = Bundle()
            bundle.setRedirectResult(result)

            // Code 1004 with the result under redirectResultKey; Bundle.redirectResult reads it
            // back. didReceiveIntent must have stored the receiver by now, because the !! throws
            // on null.
            resultReceiver!!.send(1004, bundle)
        } else {
            launchHostActivityWith(result)
        }

        finish()
    }

    /**
     * Fallback when the listener has been collected: the result is attached under a per-wallet key
     * to an intent for the activity class saved in HostApp. If no name was saved, nothing is
     * started, but the caller still finishes.
     */
    fun <Result : RedirectResult> launchHostActivityWith(result: Result) {
        val receiverActivityName = HostApp.redirectReceiverActivityName(getMobileWallet(), this)

        if (receiverActivityName != null) {
            val receiverActivityClass = Class.forName(receiverActivityName)

            val receiverIntent = Intent(this, receiverActivityClass)
            receiverIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            receiverIntent.let {
                it.setRedirectResultLaunchedBy(getMobileWallet(), result)
                startActivity(it)
                if (HostApp.showsSDKProgressIndicator) {
                    PiaSDK.addProgressIndicator(this)
                }
            }
        }
    }

    /**
     * Back presses are ignored; the activity closes only through the finish calls in this class.
     */
    override fun onBackPressed() {
        // do nothing
    }

    override fun onResume() {
        super.onResume()
        // Example: the wallet opens and the user switches back without a redirect intent arriving;
        // the flag is still true, so MobileWalletInterruption is sent.
        if (isWaitingForRedirect) didInterruptRedirect()
    }
}
