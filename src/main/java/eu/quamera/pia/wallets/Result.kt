/*
 * A generic success-or-failure holder, where Nothing as the other type lets each side fit any
 * Result.
 */
package eu.quamera.pia.wallets

sealed class Result<out Value, out Error>

data class Success<out Value>(val value: Value) : Result<Value, Nothing>()

data class Failure<out Error>(val error: Error) : Result<Nothing, Error>()
