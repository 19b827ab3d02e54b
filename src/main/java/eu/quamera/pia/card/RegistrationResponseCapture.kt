/*
 * Wraps the merchant's TransactionCallback so that either answer clears the SDK-wide in-progress
 * flag. A success also stores its transaction ID on this object before the original callback runs.
 */
package eu.quamera.pia.card

import android.os.Parcelable
import eu.quamera.pia.PiaSDK
import java.io.Serializable

abstract class RegistrationResponseCapture : Serializable {
    var capturedTransactionID: String? = null

    /**
     * Hands the merchant a callback that records the transaction ID and passes the answer on. The
     * transaction is in progress until the merchant answers.
     */
    fun captureResponse(callback: TransactionCallback): TransactionCallback {
        // Set before the merchant is even called, so a registration that never answers leaves the
        // flag true.
        PiaSDK.transactionInProgress = true
        return object : TransactionCallback {
            override fun onSuccess(transactionID: String) {
                PiaSDK.transactionInProgress = false
                // Stored before passing on, so the original callback can already read the ID, and
                // a later success overwrites it.
                capturedTransactionID = transactionID
                callback.onSuccess(transactionID)
            }

            override fun onFailure(error: Parcelable?) {
                PiaSDK.transactionInProgress = false
                // A failure leaves capturedTransactionID as it was.
                callback.onFailure(error)
            }
        }
    }
}
