/*
 * Pairs a media entity with the platform RecoverableSecurityException for a delete, and exposes
 * that exception's user-action intent sender so the caller can ask for consent. Both objects are
 * written to and read from a Parcel in the same order. The class is limited to API 29 and above.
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
class DeleteRecoverableSecurityException constructor(override val entity: MediaEntity,
                                                     private val securityException: RecoverableSecurityException)
    : EditRecoverableSecurityException() {

    /**
     * The read order must mirror writeToParcel, with the entity first and then the security
     * exception; a null for either makes !! throw.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(MediaEntity::class.java.classLoader)!!,
            parcel.readParcelable(RecoverableSecurityException::class.java.classLoader)!!
    )

    /**
     * The sender is looked up on each access through the stored exception's RemoteAction and its
     * PendingIntent.
     */
    override val intentSender: IntentSender
        get() = securityException.userAction.actionIntent.intentSender

    /**
     * Empty because a delete carries no new name.
     */
    override val newName: String
        get() = ""

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(entity, flags)
        parcel.writeParcelable(securityException, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeleteRecoverableSecurityException> {
            override fun createFromParcel(parcel: Parcel): DeleteRecoverableSecurityException {
                return DeleteRecoverableSecurityException(parcel)
            }

            override fun newArray(size: Int): Array<DeleteRecoverableSecurityException?> {
                return arrayOfNulls(size)
            }
        }
    }
}
