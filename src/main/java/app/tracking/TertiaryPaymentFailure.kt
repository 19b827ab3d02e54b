/*
 * A sealed subtype of PaymentErrorType with two variants, a webview error and a registration
 * error. Each is a one-field data class marked Serializable and implementing Parcelable by hand.
 * Its writeToParcel and matching CREATOR use the same write and read calls as the equivalent
 * variants in the primary and secondary failure types, so the field is laid out the same way in
 * each parcel.
 */
package app.tracking

import android.os.Parcel
import android.os.Parcelable
import eu.quamera.pia.PaymentErrorType
import java.io.Serializable

/**
 * Tertiary Payment failure
 */
sealed class TertiaryPaymentFailure(): PaymentErrorType() {
    data class TertiaryWebviewFailure(val webviewError: RedirectResult.Error): TertiaryPaymentFailure(), Serializable, Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<TertiaryWebviewFailure> {
                // readSerializable returns the object written by writeToParcel, and the cast
                // throws if it is null or of another type.
                override fun createFromParcel(input: Parcel): TertiaryWebviewFailure =
                    TertiaryWebviewFailure(input.readSerializable() as RedirectResult.Error)

                override fun newArray(size: Int): Array<TertiaryWebviewFailure?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(this.webviewError)
        }

        override fun toString(): String = "Webview(webviewError=$webviewError)"
    }

    data class TertiaryRegistrationFailure(val underlyingError: Parcelable?): TertiaryPaymentFailure(), Serializable, Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<TertiaryRegistrationFailure> {
                override fun createFromParcel(input: Parcel): TertiaryRegistrationFailure {
                    // The stored Parcelable's class is resolved with this class's loader; a null
                    // written by writeToParcel comes back as null.
                    return TertiaryRegistrationFailure(input.readParcelable(TertiaryRegistrationFailure::class.java.classLoader))
                }

                override fun newArray(size: Int): Array<TertiaryRegistrationFailure?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(underlyingError, flags)
        }

        override fun toString(): String = "RegistrationResponse(underlyingError=$underlyingError)"
    }
}
