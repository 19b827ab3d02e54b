/*
 * Merchant-side hooks, one per card process kind, that each register a payment and answer through
 * a TransactionCallback.
 */
package eu.quamera.pia.card

import android.os.Parcelable

/**
 * Implemented by the merchant's app: registers the payment with the merchant's backend and answers
 * through the callback.
 */
interface CardPaymentRegistration {
    /**
     * When called through a RegistrationResponseCapture, PiaSDK reports a transaction in progress
     * until the callback gets onSuccess or onFailure.
     */
    fun registerPayment(shouldStoreCard: Boolean, callback: TransactionCallback)
}

interface CardTokenizationRegistration {
    fun registerPayment(callback: TransactionCallback)
}

interface CardTokenPaymentRegistration {
    fun registerPayment(callback: TransactionCallback)
}

/**
 * The merchant's answer to a registration: the transaction ID, or the error it failed with.
 */
interface TransactionCallback {
    fun onSuccess(transactionID: String)
    /**
     * error may be null and is passed on as is.
     */
    fun onFailure(error: Parcelable?)
}
