/*
 * Pairs a media entity and the requested new name with a platform RecoverableSecurityException,
 * and exposes that exception's user-action intent sender while keeping the name beside it. It
 * parcels as name, then entity, then exception. Like the other recoverable types, it is limited to
 * API 29 and above.
 */
package jp.gr.java_conf.gibsonnishi.data.repository.exception

import android.app.RecoverableSecurityException
import android.content.IntentSender
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RequiresApi
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity

@RequiresApi(Build.VERSION_CODES.Q)
class RenameRecoverableSecurityException constructor(rename: String,
                                                     override val entity: MediaEntity,
                                                     private val securityException: RecoverableSecurityException)
    : EditRecoverableSecurityException() {

    override val newName: String = rename

    /**
     * Reads in writeToParcel's order; a missing name becomes empty, while a null entity or
     * exception makes !! throw.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readParcelable(MediaEntity::class.java.classLoader)!!,
            parcel.readParcelable(RecoverableSecurityException::class.java.classLoader)!!
    )

    /**
     * The sender is resolved on each access through the stored exception's RemoteAction and its
     * PendingIntent.
     */
    override val intentSender: IntentSender
        get() = securityException.userAction.actionIntent.intentSender

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(newName)
        parcel.writeParcelable(entity, flags)
        parcel.writeParcelable(securityException, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RenameRecoverableSecurityException> {
            override fun createFromParcel(parcel: Parcel): RenameRecoverableSecurityException {
                return RenameRecoverableSecurityException(parcel)
            }

            override fun newArray(size: Int): Array<RenameRecoverableSecurityException?> {
                return arrayOfNulls(size)
            }
        }
    }
}
