/*
 * Lists the ways a request can fail as a sealed hierarchy whose variants are data classes, each
 * marked Serializable and implementing Parcelable by hand so it can be wrapped in the terminal
 * request failures and carried through a Parcel. For every variant, writeToParcel writes its
 * fields in a fixed order and CREATOR.createFromParcel reads them back in that same order, so
 * adding or reordering a field means changing both.
 */
package app.tracking

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

sealed class ResponseError {
    data class BadRequestError(val errorCode: Int, val rawResponse: String): ResponseError(), Serializable, Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BadRequestError> {
                // Reads the int before the string, mirroring writeToParcel; the !! relies on
                // rawResponse being non-null when written, and throws if the parcel holds a null
                // there.
                override fun createFromParcel(input: Parcel): BadRequestError
                        = BadRequestError(input.readInt(), input.readString()!!)

                override fun newArray(size: Int): Array<BadRequestError?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(errorCode)
            parcel.writeString(rawResponse)
        }

        override fun toString(): String = "BadRequest(errorCode=$errorCode, rawResponse=$rawResponse)"
    }
    data class NetworkingError(val error: Throwable): ResponseError(), Serializable, Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<NetworkingError> {
                // The Throwable travels by Java serialization, so writeSerializable needs every
                // object reachable from it, such as its cause, to be serializable.
                override fun createFromParcel(input: Parcel): NetworkingError
                        = NetworkingError(input.readSerializable() as Throwable)

                override fun newArray(size: Int): Array<NetworkingError?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(this.error)
        }

        override fun toString(): String = "Networking(error=$error)"
    }
    /**
     * Has no toString override, so it keeps the data class form
     * ResponseContainsError(response=...).
     */
    data class ResponseContainsError(val response: String): ResponseError(), Serializable, Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ResponseContainsError> {
                override fun createFromParcel(input: Parcel): ResponseContainsError
                        = ResponseContainsError(input.readString()!!)

                override fun newArray(size: Int): Array<ResponseContainsError?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(this.response)
        }
    }
    data class UnrecognizedRedirectError(val redirectURL: Uri, val expectedRedirectURL: String, val rawResponse: String): ResponseError(), Serializable, Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<UnrecognizedRedirectError> {
                // Reads the Uri with this class's loader, then expectedRedirectURL, then
                // rawResponse, the order writeToParcel used; each !! throws if that slot held a
                // null.
                override fun createFromParcel(input: Parcel): UnrecognizedRedirectError
                        = UnrecognizedRedirectError(
                    input.readParcelable<Uri>(UnrecognizedRedirectError::class.java.classLoader)!!,
                    input.readString()!!,
                    input.readString()!!
                )

                override fun newArray(size: Int): Array<UnrecognizedRedirectError?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(this.redirectURL, flags)
            parcel.writeString(this.expectedRedirectURL)
            parcel.writeString(this.rawResponse)
        }

        /**
         * Prints under the label UnrecognizedRedirectURL rather than the class name.
         */
        override fun toString(): String =
            "UnrecognizedRedirectURL(redirectURL=$redirectURL, expectedRedirectURL=$expectedRedirectURL, rawResponse=$rawResponse)"
    }
}
