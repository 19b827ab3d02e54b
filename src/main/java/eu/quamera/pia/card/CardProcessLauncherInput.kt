/*
 * Bundles the card process, whether a CVC is required, and a way to register the payment.
 */
package eu.quamera.pia.card

/**
 * What the card form screen is started with.
 */
interface CardProcessLauncherInput {
    val cardProcess: CardProcess
    val isCVCRequired: Boolean

    fun registerPayment(shouldStoreCard: Boolean, transactionCallback: TransactionCallback)
}
