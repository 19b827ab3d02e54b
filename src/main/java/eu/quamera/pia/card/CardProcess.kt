/*
 * Describes the three kinds of card process as a sealed hierarchy. Each kind holds merchant
 * details and a tracked reference to the registration object that later registers the payment.
 * Every subtype goes through the two-argument constructor, so allowsCardScanner always starts as
 * true, but it stays mutable.
 */
package eu.quamera.pia.card

import app.tracking.TrackedReference
import java.io.Serializable

/**
 * Entry can be used to start Card processes.
 */
sealed class CardProcess(
    open val merchantDetails: MerchantDetails,
    var allowsCardScanner: Boolean,
    internal open val paymentRegistration: TrackedReference<*>
) : Serializable {

    /**
     * Passes true for allowsCardScanner; because it is a var, callers can change it afterwards.
     */
    constructor(
        details: MerchantDetails,
        paymentRegistration: TrackedReference<*>,
    ) : this(details, true, paymentRegistration)

    data class CardTokenization(
        override val merchantDetails: MerchantDetails,
        override val paymentRegistration: TrackedReference<CardTokenizationRegistration>,
    ) : CardProcess(merchantDetails, paymentRegistration), Serializable

    data class CardPayment(
        override val merchantDetails: MerchantDetails,
        override val amount: Int,
        override val currency: String,
        override val paymentRegistration: TrackedReference<CardPaymentRegistration>
    ) : CardProcess(merchantDetails, paymentRegistration), Serializable, CardPaymentType

    /**
     * Carries an already issued token with its scheme and expiry date; customSchemeImageResourceID
     * defaults to null.
     */
    data class TokenizedCardPayment(
        override val merchantDetails: MerchantDetails,
        override val amount: Int,
        override val currency: String,
        val token: String,
        val scheme: CardScheme,
        val customSchemeImageResourceID : Int? = null,
        val expiryDate: String,
        override val paymentRegistration: TrackedReference<CardTokenPaymentRegistration>,
    ) : CardProcess(merchantDetails, paymentRegistration), Serializable, CardPaymentType
}
