/*
 * Holds one document's URI and relative path, together with its volume's uuid, its flags and a
 * display name. The secondary constructors copy the volume fields from a StorageVolumeInfo.
 */
package jp.gr.java_conf.gibsonnishi.storage.document

import android.net.Uri

data class DocumentItem(
    val uri: Uri,
    val relativePath: String,
    val uuid: String?,
    val isPrimary: Boolean,
    val isRemovable: Boolean,
    val isEmulated: Boolean,
    val name: String
) {
    /**
     * Copies uuid and the three volume flags from storageVolume; this overload leaves name empty.
     */
    constructor(uri: Uri, storageVolume: StorageVolumeInfo, relativePath: String) :
            this(uri, relativePath, storageVolume.uuid, storageVolume.isPrimary, storageVolume.isRemovable, storageVolume.isEmulated, "")

    /**
     * Performs the same copy as the three-argument form, but keeps the given name.
     */
    constructor(uri: Uri, storageVolume: StorageVolumeInfo, relativePath: String, name: String) :
            this(uri, relativePath, storageVolume.uuid, storageVolume.isPrimary, storageVolume.isRemovable, storageVolume.isEmulated, name)
}
