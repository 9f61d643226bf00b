/*
 * Builds StorageVolumeInfo records for the device's storage volumes and answers lookups over them:
 * by position, by UUID, by file, and whether a path lies on removable storage. Each lookup asks
 * the system StorageManager afresh and branches on API level. From N it reads platform
 * StorageVolume objects directly and gets only the path by reflection. From KitKat it calls
 * getVolumeList and each volume's getters by reflection. Below KitKat it works out primary status
 * and state itself from the external storage directory, MountChecker and file permissions.
 * getAllVolumes is the common source, getAvailableVolumes filters it to mounted volumes, and
 * getSecondaryVolume builds on that filtered list.
 */
package jp.gr.java_conf.gibsonnishi.path

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import jp.gr.java_conf.gibsonnishi.mount.MountChecker
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo
import jp.gr.java_conf.gibsonnishi.storage.models.ext.Log
import java.io.File
import java.io.IOException
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.Locale

object StorageVolumes {

    /**
     * 二個目のストレージボリューム（SDカード）を取得する。
     *
     * @param context アプリケーションなどのコンテキスト
     * @return ストレージボリューム。存在しないか使用可能でない場合はnull
     */
    fun getSecondaryVolume(context: Context): StorageVolumeInfo? {
        // The result is whatever sits at index 1 of the filtered list, in platform order, so it is
        // not checked to be removable. For example, available [internal, card] gives card, while
        // [internal] alone gives null.
        val availableVolumes = getAvailableVolumes(context)
        return if (availableVolumes.size > 1) {
            availableVolumes[1]
        } else null
    }

    /**
     * 与えられたUUIDのストレージボリュームを取得する。
     *
     * @param context アプリケーションなどのコンテキスト
     * @param uuid UUID
     * @return ストレージボリューム。存在しないか使用可能でない場合はnull
     */
    fun getVolumeByUuid(context: Context, uuid: String): StorageVolumeInfo? {
        // This literal is compared case-sensitively here, and the primary volume is returned
        // without checking its mount state, unlike the loop below.
        if (uuid == "external_primary") {
            return getPrimaryVolume(context)
        }
        for (volume in getAvailableVolumes(context)) {
            // Exact, case-sensitive match; a volume whose uuid is null never matches a non-null
            // argument.
            if (volume.uuid == uuid) {
                // Only MEDIA_MOUNTED qualifies, so a volume that passed the availability filter
                // but reports, for example, MEDIA_MOUNTED_READ_ONLY still yields null.
                if (volume.state == Environment.MEDIA_MOUNTED) {
                    return volume
                }
            }
        }
        return null
    }

    /**
     * 使用可能なストレージボリュームの一覧を返す
     *
     * @param context アプリケーションなどのコンテキスト
     * @return マウントされているストレージボリュームの一覧を含む[List]。マウントされているストレージボリュームが存在しない場合は空の[List]。
     */
    fun getAvailableVolumes(context: Context): List<StorageVolumeInfo> {
        val availableVolumes = ArrayList<StorageVolumeInfo>()
        // From Q, a mounted volume is kept if it is primary, or if its uuid equals one of the
        // MediaStore external volume names ignoring case. The primary test sits inside the name
        // loop, so it only runs when MediaStore reports at least one name. The break keeps each
        // volume from being added more than once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val storageVolumes = getAllVolumes(context)
            for (storageVolume in storageVolumes) {
                if (StorageSpaceUtils.isVolumeMounted(context, storageVolume)) {
                    for (vName in MediaStore.getExternalVolumeNames(context)) {
                        if (storageVolume.isPrimary) {
                            availableVolumes.add(storageVolume)
                            break
                        } else if (storageVolume.uuid?.toUpperCase(Locale.getDefault())?.equals(vName.toUpperCase(Locale.getDefault())) == true) {
                            availableVolumes.add(storageVolume)
                            break
                        }
                    }
                }
            }
        } else {
            val storageVolumes: List<StorageVolumeInfo> = getAllVolumes(context)
            // Before Q, with three or more listed volumes, only indexes 0 and 1 are examined. For
            // example, with four volumes where index 1 is unmounted and index 2 is mounted, the
            // result is just index 0. With fewer than three volumes, every mounted one is kept.
            if (storageVolumes.size >= 3) {
                for (i in 0..1) {
                    val storageVolume = storageVolumes[i]
                    if (StorageSpaceUtils.isVolumeMounted(context, storageVolume)) {
                        availableVolumes.add(storageVolumes[i])
                    }
                }
            } else {
                for (sv in storageVolumes) {
                    if (StorageSpaceUtils.isVolumeMounted(context, sv)) {
                        availableVolumes.add(sv)
                    }
                }
            }
        }
        // Empty when no volume passes the checks, which makes getSecondaryVolume return null.
        return availableVolumes
    }

    /**
     * メインのストレージボリューム（内部ストレージ）を取得する。
     *
     * @param context アプリケーションなどのコンテキスト
     * @return メインのストレージボリューム（内部ストレージ）
     */
    fun getPrimaryVolume(context: Context): StorageVolumeInfo {
        // Unlike the other lookups this never returns null; failures in the reflective branches
        // surface as exceptions instead.
        val sm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager

        val storageVolume: StorageVolumeInfo

        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                // 内蔵ストレージを取得する
                val primaryStorageVolume = sm.primaryStorageVolume

                val uuid = primaryStorageVolume.uuid
                // パスを取得する
                var path = ""
                // getPath is looked up by reflection because it is not public API. Any failure is
                // swallowed, so the returned record can carry an empty path.
                try {
                    val getPath = primaryStorageVolume.javaClass
                        .getDeclaredMethod("getPath")
                    path = getPath.invoke(primaryStorageVolume) as String
                } catch (e: Exception) {
                }

                // 状態を取得する
                val state = primaryStorageVolume.state
                // すべての値を直接primaryStorageVolumeオブジェクトから取得する
                val isPrimary = primaryStorageVolume.isPrimary
                val isRemovable = primaryStorageVolume.isRemovable
                val isEmulated = primaryStorageVolume.isEmulated
                val description = primaryStorageVolume.getDescription(context)
                storageVolume =
                    StorageVolumeInfo(uuid, path, state, isPrimary, isRemovable, isEmulated, description)
            }
            // KitKat up to N: element 0 of getVolumeList is taken as the internal volume.
            // Reflection failures, wrong casts or an empty array propagate out of this method,
            // because there is no catch here.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> {
                // Android 4.4以降の場合
                // リフレクションで取得する
                val getVolumeList = sm.javaClass.getDeclaredMethod("getVolumeList")
                val volumeList = getVolumeList.invoke(sm) as Array<Any>

                val internalVolumeObj = volumeList[0]
                val isEmulated = internalVolumeObj.javaClass.getDeclaredMethod("isEmulated")
                val isPrimary = internalVolumeObj.javaClass.getDeclaredMethod("isPrimary")
                val isRemovable = internalVolumeObj.javaClass.getDeclaredMethod("isRemovable")
                val getUuid = internalVolumeObj.javaClass.getDeclaredMethod("getUuid")
                val getPath = internalVolumeObj.javaClass.getDeclaredMethod("getPath")
                val getState = internalVolumeObj.javaClass.getDeclaredMethod("getState")
                // getDescription is declared with a Context parameter, so the lookup must name
                // Context::class.java or it would not resolve.
                val params = arrayOf<Class<*>?>(Context::class.java)
                val getDescription = internalVolumeObj.javaClass.getDeclaredMethod("getDescription", *params)

                val emulated = isEmulated.invoke(internalVolumeObj) as Boolean
                val primary = isPrimary.invoke(internalVolumeObj) as Boolean
                val removable = isRemovable.invoke(internalVolumeObj) as Boolean
                // The internal volume may have no UUID, hence the nullable cast.
                val uuid = getUuid.invoke(internalVolumeObj) as String?
                val path = getPath.invoke(internalVolumeObj) as String
                val state = getState.invoke(internalVolumeObj) as String
                val description = getDescription.invoke(internalVolumeObj, context) as String

                storageVolume = StorageVolumeInfo(uuid, path, state, primary, removable, emulated, description)
            }
            else -> {
                // Android 4.4未満の場合
                // リフレクションで取得する
                val getVolumeList = sm.javaClass.getDeclaredMethod("getVolumeList")
                // Below KitKat, isPrimary, getUuid and getState are not looked up; the uuid is
                // always null and the other two values are derived below.
                val volumeList = getVolumeList.invoke(sm) as Array<Any>

                val internalVolumeObj = volumeList[0]
                val isEmulated = internalVolumeObj.javaClass.getDeclaredMethod("isEmulated")
                val isRemovable = internalVolumeObj.javaClass.getDeclaredMethod("isRemovable")
                val getPath = internalVolumeObj.javaClass.getDeclaredMethod("getPath")
                val params = arrayOf<Class<*>?>(Context::class.java)
                val getDescription = internalVolumeObj.javaClass.getDeclaredMethod("getDescription", *params)

                // 内部ストレージがemulatedかどうかを調べる
                val emulated = isEmulated.invoke(internalVolumeObj) as Boolean
                val removable = isRemovable.invoke(internalVolumeObj) as Boolean
                // The volume counts as primary when the external storage directory path starts
                // with this path. For example, a volume at /mnt/sdcard with external directory
                // /mnt/sdcard is primary.
                val path = getPath.invoke(internalVolumeObj) as String
                // 外部ストレージのパスを取得する
                val externalStorageDir = Environment.getExternalStorageDirectory()
                // 外部ストレージのパスが上で取得したパスで始まる場合はプライマリとみなす
                val isPrimary = externalStorageDir.absolutePath.startsWith(path)

                // 状態を取得する
                val state: String
                // State derivation: not mounted gives MEDIA_UNMOUNTED; mounted and readable and
                // writable gives MEDIA_MOUNTED; readable only gives MEDIA_MOUNTED_READ_ONLY; any
                // other case gives MEDIA_UNKNOWN.
                if (MountChecker.isMountedForAppData(path)) {
                    val pathFile = File(path)
                    state = when {
                        pathFile.canRead() && pathFile.canWrite() -> android.os.Environment.MEDIA_MOUNTED
                        pathFile.canRead() && !pathFile.canWrite() -> android.os.Environment.MEDIA_MOUNTED_READ_ONLY
                        else -> android.os.Environment.MEDIA_UNKNOWN
                    }
                } else {
                    state = android.os.Environment.MEDIA_UNMOUNTED
                }

                storageVolume = StorageVolumeInfo(
                    null,
                    path,
                    state,
                    isPrimary,
                    removable,
                    emulated,
                    getDescription.invoke(internalVolumeObj, context) as String
                )
            }
        }

        return storageVolume
    }

    /**
     * 与えられたファイルのストレージボリューム情報を返す
     *
     * @param context アプリケーションなどのコンテキスト
     * @param file ファイル
     * @return ストレージボリューム情報、もしくはnull
     */
    fun getVolumeForFile(context: Context, file: File): StorageVolumeInfo? {
        // Every branch returns null when no volume holds the file; unmounted volumes are not
        // excluded.
        val sm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From N the platform resolves the file's volume; only the path field needs
            // reflection.
            val sv = sm.getStorageVolume(file)
            return if (sv != null) {
                val uuid = sv.uuid
                // パスを取得する
                var path = ""
                try {
                    val getPath = sv.javaClass
                        .getDeclaredMethod("getPath")
                    path = getPath.invoke(sv) as String
                } catch (e: Exception) {
                }
                val state = sv.state
                val isPrimary = sv.isPrimary
                val isRemovable = sv.isRemovable
                val isEmulated = sv.isEmulated
                val description = sv.getDescription(context)
                StorageVolumeInfo(uuid, path, state, isPrimary, isRemovable, isEmulated, description)
            } else {
                null
            }
        } else {
            // Before N the file is matched by path against every volume, mounted or not. A file
            // whose canonical path cannot be resolved is logged and gives null.
            val volumes = getAllVolumes(context)
            val filePath: File
            try {
                filePath = file.canonicalFile
            } catch (e: IOException) {
                Log.error("Could not get canonical path for $file")
                return null
            }

            // Volumes are tried in getAllVolumes order and the first match wins. Volumes whose own
            // path cannot be canonicalized are skipped.
            for (volume in volumes) {
                val volPath = volume.path
                val volFile = File(volPath)
                val volumePath: File
                try {
                volumePath = volFile.canonicalFile
                } catch (e:IOException) {
                continue
                }
                // Both canonical paths are logged at error level for each volume examined.
                Log.error("volumeFile: ${volumePath.absolutePath}")
                Log.error("canonicalFile: ${filePath.absolutePath}")
                val volPathStr = volumePath.absolutePath
                val fileStr = filePath.absolutePath
                // A file that is the volume root itself matches by equality, since it lacks the
                // trailing slash the prefix test needs.
                if (volPathStr == fileStr) {
                    return volume
                } else {
                    // The added slash keeps /storage/sdcard1 from claiming
                    // /storage/sdcard10/a.txt, while /storage/sdcard1/a.txt still matches.
                    var slashEndedVolume = volPathStr
                    if (!slashEndedVolume.endsWith("/")) {
                        slashEndedVolume += "/"
                    }
                    if (fileStr.startsWith(slashEndedVolume)) {
                        return volume
                    }
                }
            }

            // no match found
            return null
        }
    }

    /**
     * 全てのストレージボリュームの情報を返す
     *
     * @param context アプリケーションなどのコンテキスト
     * @return 全てのストレージボリュームの情報を含む[List]
     */
    fun getAllVolumes(context: Context): List<StorageVolumeInfo> {
        // Returns every volume in the order the platform lists them, including unmounted ones;
        // callers filter by state themselves.
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val volumes = ArrayList<StorageVolumeInfo>()

        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                for (sv in storageManager.storageVolumes) {
                    val uuid = sv.uuid
                    // パスを取得する
                    var path = ""
                    // A reflection failure is swallowed and leaves this volume's path empty; the
                    // volume is still added.
                    try {
                        val getPath = sv.javaClass
                            .getDeclaredMethod("getPath")
                        path = getPath.invoke(sv) as String
                    } catch (e: Exception) {
                    }

                    // 状態を取得する
                    val state = sv.state
                    // すべての値を直接svオブジェクトから取得する
                    val isPrimary = sv.isPrimary
                    val isRemovable = sv.isRemovable
                    val isEmulated = sv.isEmulated
                    val description = sv.getDescription(context)
                    val v =
                        StorageVolumeInfo(uuid, path, state, isPrimary, isRemovable, isEmulated, description)
                    volumes.add(v)
                }
            }
            // Each element's getters are resolved by reflection per element. Any failure aborts
            // the whole call with an exception rather than skipping the volume.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> {
                // Android 4.4以降の場合
                // リフレクションで取得する
                val getVolumeList = storageManager.javaClass.getDeclaredMethod("getVolumeList")
                val volumeList = getVolumeList.invoke(storageManager) as Array<Any>

                for (volumeObj in volumeList) {
                    val isEmulated = volumeObj.javaClass.getDeclaredMethod("isEmulated")
                    val isPrimary = volumeObj.javaClass.getDeclaredMethod("isPrimary")
                    val isRemovable = volumeObj.javaClass.getDeclaredMethod("isRemovable")
                    val getUuid = volumeObj.javaClass.getDeclaredMethod("getUuid")
                    val getPath = volumeObj.javaClass.getDeclaredMethod("getPath")
                    val getState = volumeObj.javaClass.getDeclaredMethod("getState")
                    val params = arrayOf<Class<*>?>(Context::class.java)
                    val getDescription = volumeObj.javaClass.getDeclaredMethod("getDescription", *params)

                    val emulated = isEmulated.invoke(volumeObj) as Boolean
                    val primary = isPrimary.invoke(volumeObj) as Boolean
                    val removable = isRemovable.invoke(volumeObj) as Boolean
                    val uuid = getUuid.invoke(volumeObj) as String?
                    val path = getPath.invoke(volumeObj) as String
                    val state = getState.invoke(volumeObj) as String
                    val description = getDescription.invoke(volumeObj, context) as String

                    val v = StorageVolumeInfo(uuid, path, state, primary, removable, emulated, description)
                    volumes.add(v)
                }
            }
            else -> {
                // Android 4.4未満の場合
                // リフレクションで取得する
                val getVolumeList = storageManager.javaClass.getDeclaredMethod("getVolumeList")
                // Below KitKat every record gets a null uuid, so UUID lookups can only succeed
                // through the external_primary shortcut on these versions.
                val volumeList = getVolumeList.invoke(storageManager) as Array<Any>

                for (volumeObj in volumeList) {
                    val isEmulated = volumeObj.javaClass.getDeclaredMethod("isEmulated")
                    val isRemovable = volumeObj.javaClass.getDeclaredMethod("isRemovable")
                    val getPath = volumeObj.javaClass.getDeclaredMethod("getPath")
                    val params = arrayOf<Class<*>?>(Context::class.java)
                    val getDescription = volumeObj.javaClass.getDeclaredMethod("getDescription", *params)

                    // 各ストレージがemulatedかどうかを調べる
                    val emulated = isEmulated.invoke(volumeObj) as Boolean
                    val removable = isRemovable.invoke(volumeObj) as Boolean
                    val cPath = getPath.invoke(volumeObj) as String
                    // 外部ストレージのパスを取得する
                    val externalStorageDir = Environment.getExternalStorageDirectory()
                    // 外部ストレージのパスが上で取得したパスで始まる場合はプライマリとみなす
                    val isPrimary = externalStorageDir.absolutePath.startsWith(cPath)

                    // 状態を取得する
                    val state: String
                    // Same state derivation as in getPrimaryVolume, applied to each volume's path.
                    if (MountChecker.isMountedForAppData(cPath)) {
                        val pathFile = File(cPath)
                        state = when {
                            pathFile.canRead() && pathFile.canWrite() -> android.os.Environment.MEDIA_MOUNTED
                            pathFile.canRead() && !pathFile.canWrite() -> android.os.Environment.MEDIA_MOUNTED_READ_ONLY
                            else -> android.os.Environment.MEDIA_UNKNOWN
                        }
                    } else {
                        state = android.os.Environment.MEDIA_UNMOUNTED
                    }

                    val v = StorageVolumeInfo(
                        null,
                        cPath,
                        state,
                        isPrimary,
                        removable,
                        emulated,
                        getDescription.invoke(volumeObj, context) as String
                    )
                    volumes.add(v)
                }
            }
        }

        return volumes
    }

    /**
     * 指定したUUIDのマウント済みストレージを返す
     * @param context コンテキスト
     * @param searchUuid UUID
     * @return UUIDに合致するストレージ、見つからない場合はnull
     */
    fun findMountedVolumeByUuid(context: Context, searchUuid: String): StorageVolumeInfo? {
        // Here the literal is matched ignoring case, unlike in getVolumeByUuid.
        if (searchUuid.toLowerCase(Locale.ROOT) == "external_primary") {
            return getPrimaryVolume(context)
        }
        val volumes: List<StorageVolumeInfo> = getAllVolumes(context)

        for (volume in volumes) {
            // Only the argument is uppercased, with the default locale, so a stored uuid matches
            // only if it is itself uppercase. For example, stored "ABCD-1234" matches "abcd-1234",
            // but stored "abcd-1234" never matches. Only MEDIA_MOUNTED volumes qualify.
            if (volume.uuid == searchUuid.toUpperCase(Locale.getDefault()) && volume.state == Environment.MEDIA_MOUNTED) {
                return volume
            }
        }
        return null
    }

    /**
     * Built once when the object is initialized. From Q the list has two extra entries,
     * DIRECTORY_DOCUMENTS and DIRECTORY_AUDIOBOOKS.
     */
    private val standardDirectories = if (SDK_INT >= Build.VERSION_CODES.Q) arrayOf<String>(
        Environment.DIRECTORY_MUSIC,
        Environment.DIRECTORY_PODCASTS,
        Environment.DIRECTORY_RINGTONES,
        Environment.DIRECTORY_ALARMS,
        Environment.DIRECTORY_NOTIFICATIONS,
        Environment.DIRECTORY_PICTURES,
        Environment.DIRECTORY_MOVIES,
        Environment.DIRECTORY_DOWNLOADS,
        Environment.DIRECTORY_DCIM,
        Environment.DIRECTORY_DOCUMENTS,
        Environment.DIRECTORY_AUDIOBOOKS
    ) else arrayOf<String>(
        Environment.DIRECTORY_MUSIC,
        Environment.DIRECTORY_PODCASTS,
        Environment.DIRECTORY_RINGTONES,
        Environment.DIRECTORY_ALARMS,
        Environment.DIRECTORY_NOTIFICATIONS,
        Environment.DIRECTORY_PICTURES,
        Environment.DIRECTORY_MOVIES,
        Environment.DIRECTORY_DOWNLOADS,
        Environment.DIRECTORY_DCIM
    )

    /**
     * Each volume path is read by reflection; volumes whose path cannot be read stay empty and are
     * skipped. The first volume whose path occurs anywhere in the given path decides the answer.
     * No match, or an exception while listing volumes, gives false after logging.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    fun isRemovableVolumePath(context: Context, path: String): Boolean {
        val sm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        try {
            for (volume in sm.getStorageVolumes()) {
                var volumePath = ""
                try {
                    volumePath = volume.javaClass.getDeclaredMethod("getPath")
                        .invoke(volume) as String
                } catch (ignored: Exception) {
                }
                if (volumePath.length > 0) {
                    // A path under mnt/media_rw is rewritten to the storage form, so
                    // /mnt/media_rw/1234-ABCD becomes /storage/1234-ABCD and matches the paths
                    // apps see.
                    if (volumePath.contains("mnt/media_rw")) {
                        volumePath = volumePath.replace("mnt/media_rw", "storage")
                    }
                    // This is a substring test, not a prefix test. For example,
                    // /storage/emulated/0/Music contains /storage/emulated/0.
                    if (path.contains(volumePath)) {
                        return volume.isRemovable
                    }
                }
            }
        } catch (ex: Exception) {
            Log.logException(ex)
        }
        return false
    }

    /**
     * From N it delegates to isRemovableVolumePath. Older versions call getVolumeList by
     * reflection and apply the same first-substring-match rule, without the media_rw rewrite. Any
     * reflection failure is logged and gives false.
     */
    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    fun isRemovableLegacyPath(context: Context, path: String): Boolean {
        if (SDK_INT >= Build.VERSION_CODES.N) {
            return isRemovableVolumePath(context, path)
        }
        val mStorageManager =
            context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        try {
            val result = mStorageManager.javaClass.getDeclaredMethod("getVolumeList")
                .invoke(mStorageManager) as Array<Any>
            for (storageVolumeElement in result) {
                val isRemovable: Method = storageVolumeElement.javaClass.getDeclaredMethod("isRemovable")
                val p: String = storageVolumeElement.javaClass.getDeclaredMethod("getPath")
                    .invoke(storageVolumeElement) as String
                // Volumes are tried in list order, so when one volume path is contained in
                // another, the earlier-listed volume decides.
                if (path.contains(p)) {
                    return isRemovable.invoke(storageVolumeElement) as Boolean
                }
            }
        } catch (ex: Exception) {
            Log.logException(ex)
        }
        return false
    }

    /**
     * Exact, case-sensitive equality against the bare directory names. For example, "Music" gives
     * true, while "music" or a full path such as /storage/emulated/0/Music gives false.
     */
    fun isStandardDirectory(dir: String): Boolean {
        for (standardDir in standardDirectories) {
            if (standardDir == dir) return true
        }
        return false
    }
}
