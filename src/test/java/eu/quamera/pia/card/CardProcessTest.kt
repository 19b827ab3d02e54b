/*
 * Checks the card process factories, the brand lookup by prefix, and the registration path from a
 * launcher input to the merchant and back. One Registration class serves all three registration
 * kinds and answers each call from a queue of transaction IDs. A shared callback records every
 * answer as text so tests can compare them in order.
 */
package eu.quamera.pia.card

import android.os.Parcelable
import android.util.Pair
import app.payment.sdk.model.card.CardBrand
import app.tracking.ResponseError
import app.tracking.TrackedReference
import eu.quamera.pia.PiaSDK
import eu.quamera.pia.wallets.PaymentProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class CardProcessTest {

    private val merchant = Pair("merchant-1", PiaSDK.Environment.TEST)
    private val answers = mutableListOf<String>()

    private val callback = object : TransactionCallback {
        override fun onSuccess(transactionID: String) { answers += "success $transactionID" }
        override fun onFailure(error: Parcelable?) { answers += "failure $error" }
    }

    /** Answers each registration with the next transaction ID, or with a failure once there is none. */
    inner class Registration(vararg transactionIDs: String) :
        CardPaymentRegistration, CardTokenizationRegistration, CardTokenPaymentRegistration {
        /**
         * Consumed front first, and once it is empty every call fails.
         */
        private val pending = transactionIDs.toMutableList()
        /**
         * Records the store flag of each storing registration.
         */
        val calls = mutableListOf<String>()

        override fun registerPayment(shouldStoreCard: Boolean, callback: TransactionCallback) {
            calls += "store=$shouldStoreCard"
            // Delegates, so all three kinds share one answer queue.
            registerPayment(callback)
        }

        override fun registerPayment(callback: TransactionCallback) {
            if (pending.isEmpty()) callback.onFailure(ResponseError.ResponseContainsError("declined"))
            else callback.onSuccess(pending.removeAt(0))
        }
    }

    @Test
    fun cardPaymentCarriesItsDetailsAndAppliesTheExclusions() {
        val registration = Registration()
        // Only visa is excluded here, and the amount and currency must come back unchanged.
        val payment = PaymentProcess.cardPayment(merchant, setOf(CardScheme.visa), Pair(1050, "EUR"), registration)

        assertEquals(MerchantDetails("merchant-1", PiaSDK.Environment.TEST), payment.merchantDetails)
        assertEquals(1050, payment.amount)
        assertEquals("EUR", payment.currency)
        assertSame(registration, payment.paymentRegistration.getReference())
        // The exclusions act through CardScheme itself, not the payment object: a VISA prefix is
        // excluded and a MASTER_CARD one is not.
        assertTrue(CardScheme.excludesCard(CardBrand.fromNumber("4111")))
        assertFalse(CardScheme.excludesCard(CardBrand.fromNumber("5500")))
    }

    @Test
    fun cardTokenizationAppliesTheSetGivenLast() {
        // This payment excludes visa, and the tokenization made after it must replace that with
        // amex only.
        PaymentProcess.cardPayment(merchant, setOf(CardScheme.visa), Pair(1, "DKK"), Registration())
        val registration = Registration()
        val tokenization = PaymentProcess.cardTokenization(merchant, setOf(CardScheme.amex), registration)

        assertSame(registration, tokenization.paymentRegistration.getReference())
        assertTrue(CardScheme.excludesCard(CardBrand.fromNumber("378282246310005")))
        assertFalse(CardScheme.excludesCard(CardBrand.fromNumber("4111")))
        // A brand without a scheme is not excluded here.
        assertFalse(CardScheme.excludesCard(CardBrand.NOT_SUPPORTED_CREDIT_CARD))
    }

    @Test
    fun cardTokenPaymentCarriesTheToken() {
        val payment = PaymentProcess.cardTokenPayment(merchant, Pair(200, "SEK"), token = "tok-1",
            scheme = CardScheme.masterCard, expiryDate = "12/30", paymentRegistration = Registration())

        assertEquals("tok-1", payment.token)
        assertEquals(CardScheme.masterCard, payment.scheme)
        assertEquals("12/30", payment.expiryDate)
        // No custom image was given, so it stays null.
        assertNull(payment.customSchemeImageResourceID)
        assertEquals(200, payment.amount)
    }

    @Test
    fun brandIsFoundByThePrefixRanges() {
        // 2721 lies just above MASTER_CARD's 2720 and 3590 just above JCB's 3589. 3 is shorter
        // than every range starting with 3, and an empty string is shorter than all of them.
        val brands = mapOf(
            "34" to CardBrand.AMEX, "37" to CardBrand.AMEX, "4" to CardBrand.VISA,
            "5019" to CardBrand.DANKORT, "5018" to CardBrand.MAESTRO, "51" to CardBrand.MASTER_CARD,
            "55" to CardBrand.MASTER_CARD, "2221" to CardBrand.MASTER_CARD, "2720" to CardBrand.MASTER_CARD,
            "2721" to CardBrand.NOT_SUPPORTED_CREDIT_CARD, "305" to CardBrand.DINERS_CLUB,
            "306" to CardBrand.NOT_SUPPORTED_CREDIT_CARD, "36" to CardBrand.DINERS_CLUB,
            "3528" to CardBrand.JCB, "3589" to CardBrand.JCB, "3590" to CardBrand.NOT_SUPPORTED_CREDIT_CARD,
            "3" to CardBrand.NOT_SUPPORTED_CREDIT_CARD, "" to CardBrand.NOT_SUPPORTED_CREDIT_CARD)
        brands.forEach { (digits, brand) -> assertEquals(digits, brand, CardBrand.fromNumber(digits)) }

        assertEquals(listOf(4, 10, 15), CardBrand.AMEX.groupEnds)
        // Fifteen digits plus two spaces give 17.
        assertEquals(17, CardBrand.AMEX.maxLength)
        assertEquals(CardScheme.dankort, CardBrand.DANKORT.cardScheme)
    }

    @Test
    fun registrationAnswerReachesTheCallbackAndTheReferenceStaysUsable() {
        val registration = Registration("tx-1", "tx-2")
        val launcherInput = CardProcessActivityLauncherInput(
            PaymentProcess.cardPayment(merchant, amountAndCurrencyPair = Pair(1, "NOK"), cardPaymentRegistration = registration), true)

        // The storing variant is reached with true and answered from the queue with tx-1.
        launcherInput.registerPayment(true, callback)

        assertEquals(listOf("store=true"), registration.calls)
        assertEquals(listOf("success tx-1"), answers)
        assertEquals("tx-1", launcherInput.capturedTransactionID)
        val registrationReference = launcherInput.cardProcess.paymentRegistration
        // After registering, the registration's entry in the shared references table is a
        // WeakReference.
        assertTrue(TrackedReference.references[registrationReference.uniqueID] is WeakReference<*>)

        // A second registration takes tx-2 and replaces the captured ID.
        launcherInput.registerPayment(false, callback)

        assertEquals(listOf("store=true", "store=false"), registration.calls)
        assertEquals("tx-2", launcherInput.capturedTransactionID)
        // Both answers came synchronously, so the flag is already cleared.
        assertFalse(PiaSDK.isTransactionInProgress())
    }

    @Test
    fun registrationFailureReachesTheCallbackWithoutATransactionID() {
        val tokenization = PaymentProcess.cardTokenization(merchant, cardTokenizationRegistration = Registration())
        val launcherInput = CardProcessActivityLauncherInput(tokenization, false)

        // An empty queue makes the registration fail with the declined error, which shows up
        // through its toString.
        launcherInput.registerPayment(true, callback)

        assertEquals(listOf("failure ResponseContainsError(response=declined)"), answers)
        // Only a success stores an ID.
        assertNull(launcherInput.capturedTransactionID)
        assertFalse(PiaSDK.isTransactionInProgress())
    }
}
