/*
 * Gathers, under one reason message, the recoverable edit failures and a separate list of content
 * URIs, so a batch operation can report them together. Both lists grow only through the add
 * methods. hasAnyException is true if either list has an entry, and the counts are read live from
 * the lists. In parcel form it is the message, then the edit list, then the URI list.
 */
package jp.gr.java_conf.gibsonnishi.data.repository.exception

import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.Q)
class RecoverableSecurityExceptions constructor(reason: String) : SecurityException(reason), Parcelable {

    val editExceptions: MutableList<EditRecoverableSecurityException> = mutableListOf()

    val uris: MutableList<Uri> = mutableListOf()

    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(parcel.readString() ?: "") {
        parcel.readParcelableList(editExceptions, EditRecoverableSecurityException::class.java.classLoader)
        parcel.readParcelableList(uris, List::class.java.classLoader)
    }

    val editCount: Int
        get() = editExceptions.size

    val uriCount: Int
        get() = uris.size

    fun hasAnyException() = editExceptions.isNotEmpty() || uris.isNotEmpty()

    fun addEditException(exception: EditRecoverableSecurityException) {
        editExceptions.add(exception)
    }

    fun addUri(uri: Uri) {
        uris.add(uri)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeParcelableList(editExceptions, flags)
        parcel.writeParcelableList(uris, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RecoverableSecurityExceptions> {

            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): RecoverableSecurityExceptions {
                return RecoverableSecurityExceptions(parcel)
            }

            override fun newArray(size: Int): Array<RecoverableSecurityExceptions?> {
                return arrayOfNulls(size)
            }
        }
    }
}
