/*
 * Models the outcomes of a webview redirect as a sealed hierarchy that can travel by Java
 * serialization or by Android Parcel. All four nested results also implement Error, so a when over
 * either RedirectResult or Error can match them. Each result writes its URL strings to a Parcel in
 * declaration order. Its Creator reads them back in that same order, and the static CREATOR field
 * lets Android rebuild the right subclass.
 */
package app.tracking

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

sealed class RedirectResult: Serializable {
    /**
     * A webview failure: one of the redirect outcomes below.
     */
    sealed interface Error: Serializable

    /**
     * Holds one URL, and its parcel form is just that single string.
     */
    data class UnknownRedirectURL(val webviewRedirectURL: String): RedirectResult(), Error, Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes only the URL, so the Creator below must read exactly one string to stay in step.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(webviewRedirectURL)
        }

        class UnknownRedirectURLCreator : Parcelable.Creator<UnknownRedirectURL> {
            override fun createFromParcel(parcel: Parcel): UnknownRedirectURL {
                // The !! throws NullPointerException if the parcel holds a null string, which
                // writeToParcel never writes because the property is non-null.
                return UnknownRedirectURL(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<UnknownRedirectURL?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UnknownRedirectURL> = UnknownRedirectURLCreator()
        }
    }

    data class RedirectURLWithUnrecognizedResponseCode(val webviewRedirectURL: String):
        RedirectResult(), Error, Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(webviewRedirectURL)
        }

        class RedirectURLWithUnrecognizedResponseCodeCreator :
            Parcelable.Creator<RedirectURLWithUnrecognizedResponseCode> {
            override fun createFromParcel(parcel: Parcel): RedirectURLWithUnrecognizedResponseCode {
                return RedirectURLWithUnrecognizedResponseCode(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RedirectURLWithUnrecognizedResponseCode?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RedirectURLWithUnrecognizedResponseCode> =
                RedirectURLWithUnrecognizedResponseCodeCreator()
        }
    }

    /**
     * Unlike its siblings, the property here is named redirectURL, but it is parcelled the same
     * way, as one string.
     */
    data class TerminalResponseMissingRedirectURL(val redirectURL: String):
        RedirectResult(), Error, Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(redirectURL)
        }

        class TerminalResponseMissingRedirectURLCreator :
            Parcelable.Creator<TerminalResponseMissingRedirectURL> {
            override fun createFromParcel(parcel: Parcel): TerminalResponseMissingRedirectURL {
                return TerminalResponseMissingRedirectURL(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<TerminalResponseMissingRedirectURL?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TerminalResponseMissingRedirectURL> =
                TerminalResponseMissingRedirectURLCreator()
        }
    }

    /**
     * This is the only result with two URLs, and its parcel order is webviewRedirectURL then
     * cancellationRedirectURL.
     */
    data class RedirectWithCancellation(val webviewRedirectURL: String, val cancellationRedirectURL: String):
        RedirectResult(), Error, Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(webviewRedirectURL)
            parcel.writeString(cancellationRedirectURL)
        }

        class RedirectWithCancellationCreator : Parcelable.Creator<RedirectWithCancellation> {
            override fun createFromParcel(parcel: Parcel): RedirectWithCancellation {
                // Kotlin evaluates arguments left to right, so the first readString fills
                // webviewRedirectURL and matches the write order; swapping the writes would
                // silently swap the two URLs.
                return RedirectWithCancellation(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RedirectWithCancellation?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RedirectWithCancellation> = RedirectWithCancellationCreator()
        }
    }
}
