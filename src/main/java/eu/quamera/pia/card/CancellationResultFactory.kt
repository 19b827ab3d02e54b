package eu.quamera.pia.card

import eu.quamera.pia.ProcessResult

internal object CancellationResultFactory : (Id: String) -> Any {

    /**
     * The argument becomes the message, and the payment id is always empty.
     */
    override fun invoke(Id: String) = ProcessResult.Cancellation(paymentId = "", message = Id)

}
