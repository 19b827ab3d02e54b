/*
 * Lets an object cross a Parcel or serialization as just an integer ID, because the object itself
 * stays in a process-wide map keyed by that ID. The reference constructor stores the object under
 * this wrapper's identity hash. Unparcelling rebuilds a wrapper with the same ID, so getReference
 * finds the object only while that map entry exists in the same process.
 */
package app.tracking

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.lang.ref.WeakReference

class TrackedReference<ReferenceType: Any> : Serializable, Parcelable {
    /**
     * The value -1 marks a wrapper built without a reference; equals and hashCode depend only on
     * this ID.
     */
    var uniqueID: Int = -1

    constructor(){}
    constructor(uniqueID: Int){
        this.uniqueID = uniqueID
    }
    constructor(reference: ReferenceType): this() {
        // Wrapping another TrackedReference fails with IllegalStateException.
        check(reference !is TrackedReference<*>)
        uniqueID = System.identityHashCode(this)
        references[uniqueID] = reference
    }

    fun getReference(): ReferenceType? =
        references[uniqueID].let { if (it is WeakReference<*>) it.get() else it } as? ReferenceType

    /**
     * Replaces the strong map entry with a WeakReference so the object can be collected, after
     * which getReference returns null; does nothing if no object is found.
     */
    fun makeWeak() {
        getReference()?.let {
            references[uniqueID] = WeakReference(it)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
    override fun equals(other: Any?): Boolean {
        return (this === other || ((other is TrackedReference<*>) && uniqueID == other.uniqueID))
    }

    override fun hashCode(): Int {
        return uniqueID
    }

    override fun toString(): String {
        return "TrackedReference(uniqueID=$uniqueID)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(uniqueID)
    }

    companion object {
        val references = HashMap<Int, Any>()
        @JvmField
        val CREATOR: Parcelable.Creator<TrackedReference<Any>> = TrackedReferenceCreator()
    }

    class TrackedReferenceCreator : Parcelable.Creator<TrackedReference<Any>> {
        override fun createFromParcel(parcel: Parcel): TrackedReference<Any> {
            return TrackedReference(parcel.readInt())
        }

        override fun newArray(size: Int): Array<TrackedReference<Any>?> {
            return arrayOfNulls(size)
        }
    }
}
