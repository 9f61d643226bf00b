/*
 * Collects legacy access failures under one reason message, so they can be thrown or parcelled as
 * a single SecurityException. Callers add each failure and then check hasLegacyAccesses to see
 * whether anything was collected.
 */
package jp.gr.java_conf.gibsonnishi.data.repository.exception

import android.os.Parcel
import android.os.Parcelable

class RecoverableLegacySecurityExceptions constructor(reason: String): SecurityException(reason), Parcelable {

    val legacyAccesses: MutableList<LegacyAccessException> = mutableListOf()

    /**
     * A missing reason string is read as empty. The list is filled after the primary constructor
     * runs, in the order writeToParcel wrote it, using the legacy exception class loader.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "") {
        parcel.readList(legacyAccesses as MutableList<Any?>, LegacyAccessException::class.java.classLoader)
    }

    fun hasLegacyAccesses() = legacyAccesses.isNotEmpty()

    fun addLegacyAccess(exception: LegacyAccessException) {
        legacyAccesses.add(exception)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeList(legacyAccesses as MutableList<Any?>)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RecoverableLegacySecurityExceptions> {

            override fun createFromParcel(parcel: Parcel): RecoverableLegacySecurityExceptions {
                return RecoverableLegacySecurityExceptions(parcel)
            }

            override fun newArray(size: Int): Array<RecoverableLegacySecurityExceptions?> {
                return arrayOfNulls(size)
            }
        }
    }
}
