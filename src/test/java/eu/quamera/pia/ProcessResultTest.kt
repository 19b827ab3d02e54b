/*
 * Checks that process results and their failures survive a Parcel round trip along with the
 * transaction ID captured at registration. It also checks that TrackedReference copies find their
 * referent, and that ParsingResultContract passes its input and parses the output, falling back to
 * its default when nothing usable comes back.
 */
package eu.quamera.pia

import android.app.Activity
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import androidx.appcompat.app.AppCompatActivity
import app.tracking.ParsingResultContract
import app.tracking.PaymentFailure
import app.tracking.RedirectResult
import app.tracking.ResponseError
import app.tracking.SecondaryPaymentFailure
import app.tracking.TertiaryPaymentFailure
import app.tracking.TrackedReference
import eu.quamera.pia.card.CancellationResultFactory
import eu.quamera.pia.card.CardProcessActivityLauncherInput
import eu.quamera.pia.card.CardTokenPaymentRegistration
import eu.quamera.pia.card.CardScheme
import eu.quamera.pia.card.TransactionCallback
import eu.quamera.pia.wallets.PaymentProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ProcessResultTest {

    class ResultActivity : AppCompatActivity()

    /**
     * Writes the value and rewinds to position 0 so reading starts at its first byte. It then
     * reads the value back with the test's class loader and recycles the Parcel.
     */
    private fun roundTrip(value: Parcelable): Any? {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(value, 0)
        parcel.setDataPosition(0)
        return parcel.readParcelable<Parcelable>(javaClass.classLoader).also { parcel.recycle() }
    }

    @Test
    fun resultsCarryTheCapturedTransactionIDThroughAParcel() {
        val registration = object : CardTokenPaymentRegistration {
            // Answers synchronously, so the ID is captured before the results below are built.
            override fun registerPayment(callback: TransactionCallback) = callback.onSuccess("tx-9")
        }
        val launcherInput = CardProcessActivityLauncherInput(PaymentProcess.cardTokenPayment(
            Pair("merchant", PiaSDK.Environment.PRODUCTION), Pair(5, "EUR"), token = "tok",
            scheme = CardScheme.visa, expiryDate = "01/29", paymentRegistration = registration), false)
        // Registering through the launcher input is what stores the ID that each result then
        // reports.
        launcherInput.registerPayment(false, object : TransactionCallback {
            override fun onSuccess(transactionID: String) {}
            override fun onFailure(error: Parcelable?) {}
        })

        val results = listOf(
            ProcessResult.Success(launcherInput),
            ProcessResult.Cancellation(launcherInput, "user"),
            ProcessResult.Failure(launcherInput, PaymentFailure.Missing3DSHtmlFailure("<html/>")))
        results.forEach {
            assertEquals("tx-9", it.transactionID)
            // Each result must also come back from the Parcel equal to itself.
            assertEquals(it, roundTrip(it as Parcelable))
        }
        // CancellationResultFactory must build a Cancellation with an empty transaction ID and the
        // given text.
        assertEquals(ProcessResult.Cancellation("", "closed"), CancellationResultFactory("closed"))
        // A Success with no launcher input reports an empty ID, not null.
        assertEquals("", ProcessResult.Success(null).transactionID)
    }

    /**
     * The bound requires both PaymentErrorType and Parcelable, so each error can sit in a Failure
     * and be parceled with it.
     */
    private fun <T> assertSurvivesInAFailure(error: T) where T : PaymentErrorType, T : Parcelable {
        val copy = roundTrip(ProcessResult.Failure("tx", error)) as ProcessResult.Failure<*>
        assertEquals("tx", copy.transactionID)
        // Matching classes prove that the concrete subtype came back, not just a base type.
        assertSame(error.javaClass, copy.processError.javaClass)
        // NetworkingError's Throwable is equal only to itself, so the fields are compared as text.
        assertEquals(error.toString(), copy.processError.toString())
    }

    @Test
    fun everyFailureTypeSurvivesAParcel() {
        // Each call wraps a different error kind, null payloads included, in a Failure with the ID
        // tx.
        assertSurvivesInAFailure(PaymentFailure.TerminalRequestFailure(ResponseError.BadRequestError(400, "bad")))
        assertSurvivesInAFailure(PaymentFailure.ThreeDSWebviewFailure(RedirectResult.UnknownRedirectURL("https://a")))
        assertSurvivesInAFailure(PaymentFailure.Missing3DSHtmlFailure(null))
        assertSurvivesInAFailure(PaymentFailure.RegistrationFailure(ResponseError.ResponseContainsError("declined")))
        assertSurvivesInAFailure(SecondaryPaymentFailure.SecondaryTerminalRequestFailure(
            ResponseError.NetworkingError(IOException("down"))))
        assertSurvivesInAFailure(SecondaryPaymentFailure.SecondaryWebviewFailure(
            RedirectResult.RedirectURLWithUnrecognizedResponseCode("https://b")))
        assertSurvivesInAFailure(SecondaryPaymentFailure.SecondaryRegistrationFailure(null))
        assertSurvivesInAFailure(TertiaryPaymentFailure.TertiaryWebviewFailure(
            RedirectResult.TerminalResponseMissingRedirectURL("https://c")))
        assertSurvivesInAFailure(TertiaryPaymentFailure.TertiaryWebviewFailure(
            RedirectResult.RedirectWithCancellation("https://d", "https://e")))
        assertSurvivesInAFailure(TertiaryPaymentFailure.TertiaryRegistrationFailure(
            ResponseError.UnrecognizedRedirectError(Uri.parse("https://f"), "https://g", "raw")))
    }

    @Test
    fun trackedReferenceFindsItsReferentFromAParcelCopy() {
        val referent = Any()
        val reference = TrackedReference(referent)

        val copy = roundTrip(reference) as TrackedReference<*>
        // Turning the copy weak must not lose the referent, which the local variable keeps
        // reachable. Copy and original both resolve to it and compare equal.
        copy.makeWeak()

        assertEquals(reference, copy)
        assertSame(referent, copy.getReference())
        assertSame(referent, reference.getReference())
    }

    @Test
    fun contractPassesTheInputAndParsesTheOutput() {
        // The lambda supplies the value returned when no usable result comes back.
        val contract = ParsingResultContract<String, String, ResultActivity>(ResultActivity::class.java) { "unexpected" }

        val intent = contract.createIntent(RuntimeEnvironment.getApplication(), "input")

        assertEquals(ResultActivity::class.java.name, intent.component!!.className)
        assertEquals("input", intent.getSerializableExtra(ParsingResultContract.key))
        assertEquals("output", contract.parseResult(Activity.RESULT_OK, intent.putExtra(ParsingResultContract.key, "output")))
        // No Intent at all falls back to the default.
        assertEquals("unexpected", contract.parseResult(Activity.RESULT_OK, null))
        // removeExtra returns nothing, so let hands back the same Intent, now without the key,
        // which also falls back.
        assertEquals("unexpected", contract.parseResult(Activity.RESULT_OK, intent.removeExtra(ParsingResultContract.key).let { intent }))
    }
}
