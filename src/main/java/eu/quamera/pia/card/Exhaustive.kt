/*
 * Empty extension; calling it forces a when to be exhaustive.
 */
@file:JvmName("CardProcessKt")

package eu.quamera.pia.card

internal fun Any.exhaustive() {}
