/*
 * Amount and currency that a charging card process carries, which CardProcessTest reads back as
 * given.
 */
package eu.quamera.pia.card

/**
 * A card process that charges an amount.
 */
interface CardPaymentType {
    val amount: Int
    val currency: String
}
