/*
 * Represents how a process ended, as success, cancellation or failure, with a transaction ID, and
 * can travel by serialization or Parcel. Each variant offers a constructor that takes a
 * RegistrationResponseCapture and copies its captured transaction ID. Failure is generic over its
 * error, so the error itself is parcelled together with the ID.
 */
package eu.quamera.pia

import android.os.Parcel
import android.os.Parcelable
import eu.quamera.pia.card.RegistrationResponseCapture
import java.io.Serializable

sealed class ProcessResult <ErrorType: PaymentErrorType> : Serializable {
    abstract val transactionID: String?

    data class Success(
        override val transactionID: String): ProcessResult<PaymentErrorType>(), Serializable, Parcelable {
        // Falls back to an empty string when launcher is null or has no captured ID; for example,
        // Success(null) has transactionID "".
        constructor(launcher: RegistrationResponseCapture?):this(launcher?.capturedTransactionID?:""){}

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(transactionID)
        }

        class SuccessCreator : Parcelable.Creator<Success> {
            override fun createFromParcel(parcel: Parcel): Success {
                return Success(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Success?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Success> = SuccessCreator()
        }
    }
    data class Cancellation(
        override val transactionID: String?,
        val reason: String): ProcessResult<PaymentErrorType>(), Serializable, Parcelable {
        constructor(launcher: RegistrationResponseCapture?, reason: String):this(launcher?.capturedTransactionID?:"", reason){}

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes transactionID then reason, and CancellationCreator reads them back in that order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(transactionID)
            parcel.writeString(reason)
        }

        class CancellationCreator : Parcelable.Creator<Cancellation> {
            override fun createFromParcel(parcel: Parcel): Cancellation {
                return Cancellation(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Cancellation?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Cancellation> = CancellationCreator()
        }
    }
    /**
     * Bounding T by both PaymentErrorType and Parcelable lets writeToParcel write processError
     * directly as a nested Parcelable.
     */
    data class Failure<T>(
        override val transactionID: String?,
        val processError: T): ProcessResult<T>(), Serializable, Parcelable where T: PaymentErrorType, T: Parcelable
    {
        constructor(launcher: RegistrationResponseCapture?, processError: T):this(launcher?.capturedTransactionID?:"", processError){}

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(transactionID)
            // writeParcelable records the error's class name before its data, which lets the
            // reader locate that class's CREATOR.
            parcel.writeParcelable(processError,flags)
        }

        class FailureCreator : Parcelable.Creator<Failure<*>> {
            override fun createFromParcel(parcel: Parcel): Failure<*> {
                val transactionID = parcel.readString()
                // Resolves the error's class through Failure's class loader; a null result, or one
                // that is not a PaymentErrorType, makes the cast below throw.
                val processError = parcel.readParcelable<Parcelable>(Failure::class.java.classLoader)
                // narrows processError to both PaymentErrorType and Parcelable
                processError as PaymentErrorType
                // transactionID is passed on as read, so a null written by writeToParcel comes
                // back as null.
                return Failure(transactionID, processError)
            }

            override fun newArray(size: Int): Array<Failure<*>?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Failure<*>> = FailureCreator()
        }
    }
}
