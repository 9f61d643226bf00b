/*
 * Base for the legacy delete and rename failures; unlike the recoverable base, it has no intent
 * sender.
 */
package jp.gr.java_conf.gibsonnishi.data.repository.exception

import android.os.Parcelable
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity

abstract class LegacyAccessException : SecurityException(), Parcelable {

    abstract val entity: MediaEntity

    abstract val newName: String
}
