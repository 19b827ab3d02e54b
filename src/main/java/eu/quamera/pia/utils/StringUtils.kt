/*
 * Small string helpers that clamp or check indexes instead of throwing.
 */
package eu.quamera.pia.utils

object StringUtils {

    /**
     * Strips the separators that a card number pattern puts between the digit groups.
     */
    @JvmStatic
    fun cleanPatternFromContent(content: String): String = content.replace(" ", "")

    /**
     * A substring whose bounds are clamped to the string.
     */
    @JvmStatic
    fun safeSubString(string: String, start: Int, end: Int): String {
        // Start is clamped to the string, and end to between start and the length. For "abc" with
        // 5 and 10, both become 3, giving "".
        val safeStart = start.coerceIn(0, string.length)
        return string.substring(safeStart, end.coerceIn(safeStart, string.length))
    }

    /**
     * An index outside the string gives false rather than an exception.
     */
    @JvmStatic
    fun hasCharacterAtIndex(string: String, character: Char, index: Int): Boolean =
        index in string.indices && string[index] == character
}
