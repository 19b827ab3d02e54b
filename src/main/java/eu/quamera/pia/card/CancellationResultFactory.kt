package eu.quamera.pia.card

import eu.quamera.pia.ProcessResult

internal object CancellationResultFactory : (String) -> Any {

    /**
     * The argument becomes the reason, and the transaction ID is always empty.
     */
    override fun invoke(reason: String) = ProcessResult.Cancellation(transactionID = "", reason = reason)

}
