/*
 * Pairs a card process with whether a CVC is required. On registerPayment, it wraps the callback
 * with captureResponse and hands it to the registration type that matches the process. If a
 * tracked reference returns null, the call is skipped without error.
 */
package eu.quamera.pia.card

import java.io.Serializable

data class CardProcessActivityLauncherInput(
    override val cardProcess: CardProcess,
    override val isCVCRequired: Boolean,
) : RegistrationResponseCapture(), Serializable,
    CardProcessLauncherInput {

    override fun registerPayment(shouldStoreCard: Boolean, transactionCallback: TransactionCallback) {
        val capturing = captureResponse(transactionCallback)
        // The when is used as an expression through .exhaustive(), so a new CardProcess subtype
        // without a branch here fails to compile.
        when (val process = cardProcess) {
            is CardProcess.CardPayment -> {
                val registration = process.paymentRegistration.getReference()
                registration?.registerPayment(shouldStoreCard, capturing)
            }

            is CardProcess.CardTokenization -> {
                val registration = process.paymentRegistration.getReference()
                registration?.registerPayment(capturing)
            }

            is CardProcess.TokenizedCardPayment -> {
                val registration = process.paymentRegistration.getReference()
                registration?.registerPayment(capturing)
            }
        }?.exhaustive()

        // Runs after the when whether or not a registration was found.
        cardProcess.paymentRegistration.makeWeak()

    }
}
