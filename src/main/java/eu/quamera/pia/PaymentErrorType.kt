package eu.quamera.pia

import java.io.Serializable

/**
 * Base of every error that a ProcessResult.Failure carries.
 */
abstract class PaymentErrorType : Serializable
