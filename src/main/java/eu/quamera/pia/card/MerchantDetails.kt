/*
 * Both fields are plain Serializable values, so the details can travel where a Pair cannot.
 */
package eu.quamera.pia.card

import android.util.Pair
import eu.quamera.pia.PiaSDK
import java.io.Serializable

/**
 * The merchant's ID and environment, kept apart because android.util.Pair is not Serializable.
 */
data class MerchantDetails(val merchantID: String, val environment: PiaSDK.Environment) : Serializable {
    /**
     * Unpacks a Pair into the same two fields, so the result equals the two-value form.
     */
    constructor(merchantIDAndEnvironmentPair: Pair<String, PiaSDK.Environment>) :
            this(merchantIDAndEnvironmentPair.first, merchantIDAndEnvironmentPair.second)
}
