/*
 * Carries the wallet's scheme and URL across a Parcel, and the CREATOR reads the fields back in
 * the order writeToParcel writes them.
 */
package eu.quamera.pia.wallets

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class WalletIntentData(val scheme: String, val walletURL: Uri) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WalletIntentData> {
            override fun createFromParcel(input: Parcel): WalletIntentData =
                WalletIntentData(input.readString()!!, input.readParcelable(Uri::class.java.classLoader)!!)

            override fun newArray(size: Int): Array<WalletIntentData?> = arrayOfNulls(size)
        }
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(scheme)
        parcel.writeParcelable(walletURL, flags)
    }
}
