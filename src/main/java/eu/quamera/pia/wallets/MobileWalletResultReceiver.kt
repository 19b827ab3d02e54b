/*
 * Receives the result bundle sent by AppSwitchActivity and forwards it to the listener by result
 * type. Success maps to onMobileWalletRedirect, failure first dismisses the progress indicator,
 * and interruption maps to onMobileWalletRedirectInterrupted. The result code is not checked.
 */
package eu.quamera.pia.wallets

import android.os.Bundle
import android.os.ResultReceiver
import eu.quamera.pia.PiaSDK
import java.lang.ref.WeakReference

class MobileWalletResultReceiver(val listener: WeakReference<MobileWalletListener>, val wallet: MobileWallet)
    : ResultReceiver(null) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        super.onReceiveResult(resultCode, resultData)

        val result = resultData?.redirectResult()

        // If the listener has been collected, or the bundle holds no result, nothing is called.
        listener.get()?.also {
            if (result is MobileWalletSuccess) it.onMobileWalletRedirect(wallet)

            (result as? MobileWalletFailure)?.also { failure ->
                PiaSDK.dismissProgressIndicator()
                it.onMobileWalletAppSwitchFailure(wallet, failure.error)
            }

            if (result is MobileWalletInterruption) it.onMobileWalletRedirectInterrupted(wallet)
        }
    }
}
