/*
 * Lists card schemes and keeps one shared exclusion set that card brands are checked against.
 */
package eu.quamera.pia.card

import app.payment.sdk.model.card.CardBrand

enum class CardScheme {
    amex,

    visa,

    masterCard,

    dinersClubInternational,

    jcb,

    dankort,

    maestro,

    sBusiness;

    companion object {

        private var excludedCardSchemeSet: Set<CardScheme> = hashSetOf()

        fun setExcludeCardSchemeSet(newSet: Set<CardScheme>) {
            // Copies the input, so later changes to the caller's set don't alter the exclusions.
            excludedCardSchemeSet = HashSet(newSet)
        }

        fun excludesCard(cardType: CardBrand): Boolean {
            for (exclusion in excludedCardSchemeSet) {
                if (cardType.getCardScheme() == exclusion) {
                    return true
                }
            }
            return false
        }
    }

}
