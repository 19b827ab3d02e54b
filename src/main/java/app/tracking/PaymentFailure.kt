/*
 * Models the ways a payment can fail as a sealed hierarchy under PaymentErrorType, so a when over
 * PaymentFailure can cover every variant without an else branch. Each variant is a data class
 * holding one field, marked Serializable and implementing Parcelable by hand. Its writeToParcel
 * writes the field, and its companion CREATOR reads it back with the matching call, so the write
 * and the read must stay in step. Each variant's toString prints a shorter label than the class
 * name.
 */
package app.tracking

import android.os.Parcel
import android.os.Parcelable
import eu.quamera.pia.PaymentErrorType
import java.io.Serializable

/**
 * Payment failure
 * The payment failure describes the error that happened
 * EG: an error occurred when preparing the payment
 * EG: an error occurred during terminal communication
 * EG: an error occurred during webview finalisation
 */
sealed class PaymentFailure: PaymentErrorType() {
    /**
     * TerminalRequestFailure wraps ResponseError so that we can know which request has failed
     * along with its underlying error.
     */
    data class TerminalRequestFailure<T>(val terminalRequestError: T): PaymentFailure(), Serializable, Parcelable
            where T: ResponseError, T: Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<TerminalRequestFailure<*>> {
                override fun createFromParcel(input: Parcel): TerminalRequestFailure<*> {
                    // The type parameter is not stored in the parcel, so the creator returns
                    // TerminalRequestFailure<*>; this class's loader resolves the stored error's
                    // class, and a null or non-ResponseError value makes the cast below throw.
                    val terminalRequestError = input.readParcelable<Parcelable>(TerminalRequestFailure::class.java.classLoader)
                    // Smart cast makes the value both a ResponseError and a Parcelable
                    terminalRequestError as ResponseError
                    return TerminalRequestFailure(terminalRequestError)
                }

                override fun newArray(size: Int): Array<TerminalRequestFailure<*>?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeParcelable records the error's class name ahead of its contents, which lets the
            // reader rebuild the right ResponseError subtype.
            parcel.writeParcelable(this.terminalRequestError, flags)
        }

        override fun toString(): String = "TerminalRequest(terminalRequestError=$terminalRequestError)"
    }
    data class ThreeDSWebviewFailure(val webviewError: RedirectResult.Error): PaymentFailure(), Serializable, Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ThreeDSWebviewFailure> {
                override fun createFromParcel(input: Parcel): ThreeDSWebviewFailure =
                    ThreeDSWebviewFailure(input.readSerializable() as RedirectResult.Error)

                override fun newArray(size: Int): Array<ThreeDSWebviewFailure?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // RedirectResult.Error travels by Java serialization rather than Parcelable, and
            // CREATOR casts the readSerializable result back to it.
            parcel.writeSerializable(this.webviewError)
        }

        override fun toString(): String = "ThreeDSWebview(webviewError=$webviewError)"
    }
    data class Missing3DSHtmlFailure(val html: String?): PaymentFailure(), Serializable, Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Missing3DSHtmlFailure> {
                // readString returns null when a null was written, so a missing html survives the
                // round trip.
                override fun createFromParcel(input: Parcel): Missing3DSHtmlFailure =
                    Missing3DSHtmlFailure(input.readString())

                override fun newArray(size: Int): Array<Missing3DSHtmlFailure?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(this.html)
        }

        override fun toString(): String = "Missing3DSHtml(html=$html)"
    }

    data class RegistrationFailure(val underlyingError: Parcelable?): PaymentFailure(), Serializable, Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<RegistrationFailure> {
                override fun createFromParcel(input: Parcel): RegistrationFailure {
                    return RegistrationFailure(input.readParcelable(RegistrationFailure::class.java.classLoader))
                }

                override fun newArray(size: Int): Array<RegistrationFailure?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A null underlyingError is written as a null marker and read back as null by CREATOR.
            parcel.writeParcelable(underlyingError, flags)
        }

        override fun toString(): String = "RegistrationResponse(underlyingError=$underlyingError)"
    }
}
