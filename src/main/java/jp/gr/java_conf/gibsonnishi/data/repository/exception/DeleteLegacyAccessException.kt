/*
 * Records a media entity whose delete hit a legacy access failure, together with a retryable flag,
 * and carries both across a Parcel.
 */
package jp.gr.java_conf.gibsonnishi.data.repository.exception

import android.os.Parcel
import android.os.Parcelable
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity

class DeleteLegacyAccessException constructor(override val entity: MediaEntity, private val retryable: Boolean) : LegacyAccessException() {

    /**
     * A delete has no target name, so newName is always empty.
     */
    override val newName: String = ""

    /**
     * Reads fields in the order writeToParcel writes them: first the entity, where a null makes !!
     * throw, then one byte in which any nonzero value means retryable.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable(MediaEntity::class.java.classLoader)!!,
            parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(entity, flags)
        parcel.writeByte(if (retryable) 1.toByte() else 0.toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeleteLegacyAccessException> {
            override fun createFromParcel(parcel: Parcel): DeleteLegacyAccessException {
                return DeleteLegacyAccessException(parcel)
            }

            override fun newArray(size: Int): Array<DeleteLegacyAccessException?> {
                return arrayOfNulls(size)
            }
        }
    }
}
