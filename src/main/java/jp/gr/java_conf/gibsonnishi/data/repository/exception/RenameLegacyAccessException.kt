/*
 * Records a media entity and the name it was to be renamed to when a legacy access failure
 * occurred, and parcels both.
 */
package jp.gr.java_conf.gibsonnishi.data.repository.exception

import android.os.Parcel
import android.os.Parcelable
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity

class RenameLegacyAccessException constructor(rename: String, override val entity: MediaEntity) : LegacyAccessException() {

    override val newName: String = rename

    /**
     * Fields are read in writeToParcel's order, name first and then entity; a missing name becomes
     * empty, and a null entity makes !! throw.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "",
            parcel.readParcelable(MediaEntity::class.java.classLoader)!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(newName)
        parcel.writeParcelable(entity, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RenameLegacyAccessException> {
            override fun createFromParcel(parcel: Parcel): RenameLegacyAccessException {
                return RenameLegacyAccessException(parcel)
            }

            override fun newArray(size: Int): Array<RenameLegacyAccessException?> {
                return arrayOfNulls(size)
            }
        }
    }
}
