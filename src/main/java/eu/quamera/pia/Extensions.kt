/*
 * Runs assert with the message only when BuildConfig.DEBUG is true.
 */
package eu.quamera.pia

fun Any.assertDebug(expected: Boolean, message: String) {
    if (BuildConfig.DEBUG) {
        assert(expected) {
            message
        }
    }
}
