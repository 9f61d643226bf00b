/*
 * Base for the delete and rename failures that can be recovered through an intent sender; each
 * also gives its entity and a new name.
 */
package jp.gr.java_conf.gibsonnishi.data.repository.exception

import android.content.IntentSender
import android.os.Parcelable
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity

abstract class EditRecoverableSecurityException : SecurityException(), Parcelable {

    abstract val intentSender: IntentSender

    abstract val entity: MediaEntity

    abstract val newName: String
}
