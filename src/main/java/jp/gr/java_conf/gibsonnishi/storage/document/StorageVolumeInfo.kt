/*
 * Describes one storage volume as a Parcelable value and turns it into Intents for the platform's
 * storage access flows. The Parcel constructor and writeToParcel must agree field by field, and
 * CREATOR uses the former to rebuild instances. createPermissionIntent matches this volume to a
 * platform StorageVolume by uuid, while the two tree-picker builders differ in whether they point
 * at this volume's root. filePath derives a file-system path from path, uuid and the running API
 * level.
 */
package jp.gr.java_conf.gibsonnishi.storage.document

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import androidx.annotation.RequiresApi
import java.util.Locale
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.storage.models.ext.Log

data class StorageVolumeInfo(
    val uuid: String?,
    val path: String,
    val state: String,
    val isPrimary: Boolean,
    val isRemovable: Boolean,
    val isEmulated: Boolean,
    val description: String
) : Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them; a null string other than uuid
     * becomes "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString() ?: ""
    ) {
    }

    @RequiresApi(Build.VERSION_CODES.N)
    fun createPermissionIntent(context: Context, directoryName: String?): Intent? {
        // Returns null for the primary volume with no directory, and for any non-standard
        // directory name.
        if (isPrimary && directoryName == null || directoryName != null && !StorageVolumes.isStandardDirectory(directoryName)) {
            return null
        }

        val sm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager

        // The list reflects the volumes the platform reports at call time. A volume that is gone
        // by then finds no match, and the method returns null.
        val storageVolumes = sm.storageVolumes
        for (volume in storageVolumes) {
            // A null uuid matches the first platform volume whose uuid is also null.
            if (volume.uuid == uuid) {
                // directoryName can be null here only for a non-primary volume, and a null name
                // asks for access to the whole volume.
                return volume.createAccessIntent(directoryName)
            }
        }

        return null
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun createOpenTreeIntent(): Intent {
        // Unlike createExternalStorageIntent, this sets no initial URI and reads no field of the
        // volume, so the picker opens where the platform chooses.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        return intent
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun createExternalStorageIntent(): Intent {
        // Emulated volumes are opened at the "primary" root, others at their uuid
        val uuid: String = if (isEmulated) {
            DocumentsContract.EXTERNAL_STORAGE_PRIMARY_EMULATED_ROOT_ID
        } else {
            // A non-emulated volume without a uuid yields an empty root id.
            uuid ?: ""
        }
        // Names the root inside the external storage documents provider, and the picker uses it as
        // its starting location.
        val uri =
            DocumentsContract.buildRootUri(DocumentsContract.EXTERNAL_STORAGE_PROVIDER_AUTHORITY, uuid)
        return Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            .putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
            .putExtra("android.provider.extra.SHOW_ADVANCED", true)
    }

    /**
     * Order must match the Parcel constructor; each boolean is written as a single byte.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uuid)
        parcel.writeString(path)
        parcel.writeString(state)
        // Each flag is stored as 1 or 0, and the reader treats any nonzero byte as true.
        parcel.writeByte(if (isPrimary) 1 else 0)
        parcel.writeByte(if (isRemovable) 1 else 0)
        parcel.writeByte(if (isEmulated) 1 else 0)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        // writeToParcel writes no file descriptors, so no content bits are reported.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StorageVolumeInfo> {
        override fun createFromParcel(parcel: Parcel): StorageVolumeInfo {
            return StorageVolumeInfo(parcel)
        }

        override fun newArray(size: Int): Array<StorageVolumeInfo?> {
            // Returns size null slots, which the Parcel API fills when it reads typed arrays.
            return arrayOfNulls(size)
        }
    }

    /**
     * Recomputed on every read, so the result follows the current SDK level and fields each time.
     */
    val filePath: String
        get() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Before Android 11, "/mnt/media_rw/X" is rewritten to "/storage/X".
            if (path.contains("mnt/media_rw")) {
                path.replace("mnt/media_rw", "storage")
            } else {
                path
            }
        } else {
            // An empty path is rebuilt from the uuid uppercased in the default locale, e.g.
            // "ab12-cd34" gives "/storage/AB12-CD34". A null uuid falls back to the external
            // storage directory.
            if (path.isEmpty()) {
                var p: String
                p = uuid?.let {
                    StringBuilder().append("/storage/").append(uuid.toUpperCase(Locale.getDefault())).toString()
                } ?: Environment.getExternalStorageDirectory().absolutePath
                Log.debug("p=$p")
                p
            } else {
                // From Android 11 on, a non-empty path gets the same media_rw rewrite as on older
                // releases. The two API branches therefore differ only for an empty path.
                if (path.contains("mnt/media_rw")) {
                    path.replace("mnt/media_rw", "storage")
                } else {
                    path
                }
            }
        }
}
