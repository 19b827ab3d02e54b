/*
 * Drives the card form's text watchers through a real EditText under Robolectric. type and
 * backspace edit at the cursor one character at a time, as a keyboard would, while the listener
 * counts max-length events and records each reported input. Further tests cover corner radius
 * capping, session clearing on enable, and the night-mode theme choice.
 */
package app.payment.ui.input

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.EditText
import app.payment.sdk.session.PaymentSessionState
import app.payment.ui.PaymentUiUtils
import eu.quamera.pia.PiaSDK
import eu.quamera.pia.ui.themes.PiaSDKTheme
import eu.quamera.pia.ui.themes.uiTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CardInputTest {

    /**
     * JUnit builds a new instance per test, so each test gets a fresh EditText, input list and
     * counter.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val editText = EditText(context)
    private val inputs = mutableListOf<String>()
    private var maxLengthReached = 0

    private val listener = object : TextInputListener {
        override fun onMaxLengthReached() { maxLengthReached++ }
        override fun onInputChanged(input: String) { inputs += input }
    }

    private fun type(characters: String) = characters.forEach {
        // Inserting at selectionEnd puts each character at the cursor, so the watcher runs once
        // per keystroke.
        editText.text.insert(editText.selectionEnd, it.toString())
    }

    private fun backspace() = editText.text.delete(editText.selectionEnd - 1, editText.selectionEnd)

    @Test
    fun cardNumberIsGroupedByItsBrandAsTyped() {
        editText.addTextChangedListener(CardNumberFormatWatcher(listener, editText))

        // Fourteen digits starting with 37 pick the AMEX pattern and group as 4, 6 and 4 so far.
        type("37828224631000")
        assertEquals("3782 822463 1000", editText.text.toString())
        assertEquals(0, maxLengthReached)
        // The fifteenth digit fills AMEX's 15 digits, so the text reaches its 17-character
        // maximum. The listener fires once and the cursor stays at the end.
        type("5")

        assertEquals("3782 822463 10005", editText.text.toString())
        assertEquals("3782 822463 10005", inputs.last())
        assertEquals(1, maxLengthReached)
        assertEquals(editText.length(), editText.selectionEnd)
    }

    @Test
    fun deletingADigitOrASeparatorAndAnOverlongPaste() {
        editText.addTextChangedListener(CardNumberFormatWatcher(listener, editText))
        type("411111111")
        // Nine digits starting with 4 group in fours.
        assertEquals("4111 1111 1", editText.text.toString())

        backspace()
        assertEquals("4111 1111 ", editText.text.toString())
        // A separator goes with the digit in front of it.
        backspace()
        assertEquals("4111 111", editText.text.toString())
        // The same holds with the cursor mid-number: the first space goes with the 1 before it,
        // and the six digits left regroup as 4111 11.
        editText.setSelection(5)
        backspace()
        assertEquals("4111 11", editText.text.toString())

        editText.setSelection(editText.length())
        type("1111111111")
        // Sixteen digits fill the 19-character pattern, so the pasted 99 is dropped.
        editText.text.insert(editText.length(), "99")
        assertEquals("4111 1111 1111 1111", editText.text.toString())
    }

    @Test
    fun expiryDateKeepsItsSeparator() {
        editText.addTextChangedListener(ExpiryDateWatcher(listener))

        // A slash is put in after the two month digits.
        type("122")
        assertEquals("12/2", editText.text.toString())
        assertEquals("12/2", inputs.last())
        editText.setText("")
        // A single digit followed by a slash becomes a zero-padded month without the slash, and a
        // second slash is ignored.
        type("1/")
        assertEquals("01", editText.text.toString())
        assertEquals("01", inputs.last())
        type("/")
        assertEquals("01", editText.text.toString())
        // The remaining two digits complete the field and fire the max-length event exactly once.
        type("25")

        assertEquals("01/25", editText.text.toString())
        assertEquals(1, maxLengthReached)
    }

    @Test
    fun inputOverTheLimitIsTrimmed() {
        val watcher = MaxLengthTextWatcher(listener)
        watcher.maxLength = 5
        editText.addTextChangedListener(watcher)

        type("1234")
        assertEquals(0, maxLengthReached)
        // Three characters inserted at index 4 make seven, which are cut to five. The test expects
        // the last reported input to stay the four typed before.
        editText.text.insert(4, "567")

        assertEquals("12345", editText.text.toString())
        assertTrue(maxLengthReached > 0)
        assertEquals("1234", inputs.last())
    }

    @Test
    fun cornerRadiusIsCappedAndEnablingClearsTheSession() {
        // 101 and 80 give 50, while 100 and 20 keep 20, so the cap is set by the first argument.
        assertEquals(50f, PaymentUiUtils.applyCornerRadius(GradientDrawable(), 101, 80).cornerRadius)
        assertEquals(20f, PaymentUiUtils.applyCornerRadius(GradientDrawable(), 100, 20).cornerRadius)

        PaymentSessionState.current = PaymentSessionState()
        PaymentUiUtils.setEnabled(true)

        assertTrue(PaymentUiUtils.getEnabled())
        assertNull(PaymentSessionState.current)
    }

    @Test
    fun uiThemeFollowsTheNightMode() {
        // themes is shared process-wide, so it is cleared here and again at the end to leave the
        // defaults for other tests.
        PiaSDK.themes.clear()
        assertEquals(Color.WHITE, context.uiTheme.backgroundColor)

        // Adding the night qualifier switches the configuration, so the default theme turns dark.
        RuntimeEnvironment.setQualifiers("+night")
        assertEquals(Color.BLACK, context.uiTheme.backgroundColor)

        val custom = PiaSDKTheme(Color.BLUE, Color.YELLOW)
        PiaSDK.setThemeForUIMode(custom, Configuration.UI_MODE_NIGHT_YES)
        assertEquals(custom, context.uiTheme)
        PiaSDK.themes.clear()
    }
}
