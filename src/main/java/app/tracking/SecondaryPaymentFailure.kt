/*
 * Mirrors PaymentFailure as a separate sealed subtype of PaymentErrorType. It has variants for a
 * failed terminal request, a webview error and a registration error, but none for missing 3DS
 * HTML. Each variant is a data class with one field, marked Serializable and implementing
 * Parcelable by hand. Its writeToParcel and CREATOR handle that field in the same way as the
 * PaymentFailure counterpart. Because it is a separate sealed type, a when over
 * SecondaryPaymentFailure covers only these three variants.
 */
package app.tracking

import android.os.Parcel
import android.os.Parcelable
import eu.quamera.pia.PaymentErrorType
import java.io.Serializable

/**
 * Secondary Payment failure
 */
sealed class SecondaryPaymentFailure(): PaymentErrorType() {
    /**
     * TerminalRequestFailure wraps ResponseError so that we can know which request has failed
     * along with its underlying error.
     */
    data class SecondaryTerminalRequestFailure<T>(val terminalRequestError: T): SecondaryPaymentFailure(), Serializable, Parcelable
            where T: ResponseError, T: Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SecondaryTerminalRequestFailure<*>> {
                override fun createFromParcel(input: Parcel): SecondaryTerminalRequestFailure<*> {
                    // T is not kept in the parcel, so the result is typed with a star projection;
                    // the cast below throws if the parcel held null or a Parcelable that is not a
                    // ResponseError.
                    val terminalRequestError = input.readParcelable<Parcelable>(SecondaryTerminalRequestFailure::class.java.classLoader)
                    // Smart cast makes the value both a ResponseError and a Parcelable
                    terminalRequestError as ResponseError
                    return SecondaryTerminalRequestFailure(terminalRequestError)
                }

                override fun newArray(size: Int): Array<SecondaryTerminalRequestFailure<*>?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(this.terminalRequestError, flags)
        }

        // Shares its text with PaymentFailure.TerminalRequestFailure, so the log string alone
        // doesn't show which hierarchy the failure came from.
        override fun toString(): String = "TerminalRequest(terminalRequestError=$terminalRequestError)"
    }

    data class SecondaryWebviewFailure(val webviewError: RedirectResult.Error): SecondaryPaymentFailure(), Serializable, Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SecondaryWebviewFailure> {
                override fun createFromParcel(input: Parcel): SecondaryWebviewFailure =
                    SecondaryWebviewFailure(input.readSerializable() as RedirectResult.Error)

                override fun newArray(size: Int): Array<SecondaryWebviewFailure?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The webview error is written with Java serialization and cast back to
            // RedirectResult.Error on read.
            parcel.writeSerializable(this.webviewError)
        }

        override fun toString(): String = "Webview(webviewError=$webviewError)"
    }

    data class SecondaryRegistrationFailure(val underlyingError: Parcelable?): SecondaryPaymentFailure(), Serializable, Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SecondaryRegistrationFailure> {
                override fun createFromParcel(input: Parcel): SecondaryRegistrationFailure {
                    return SecondaryRegistrationFailure(input.readParcelable(SecondaryRegistrationFailure::class.java.classLoader))
                }

                override fun newArray(size: Int): Array<SecondaryRegistrationFailure?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(underlyingError, flags)
        }

        /**
         * Prints the same RegistrationResponse label as the primary and tertiary registration
         * failures.
         */
        override fun toString(): String = "RegistrationResponse(underlyingError=$underlyingError)"
    }
}
