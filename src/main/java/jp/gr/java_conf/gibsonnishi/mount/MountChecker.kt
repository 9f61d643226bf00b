/*
 * Decides whether a storage path is mounted by searching the text of /proc/mounts.
 * isMountedForAppData trims an app-data path back to its volume root and passes it to
 * isMountedInProcMounts, which reads the file; no state is kept between calls.
 */
package jp.gr.java_conf.gibsonnishi.mount

import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException

/**
 * /proc/mounts を参照して、パスがマウントされているかどうかを確認するクラス。
 */
object MountChecker {
    /**
     * パスのMount有無を確認する
     * (/Android/data/ を含む場合はその手前の部分で確認する)
     *
     * @param basePath パス
     * @return mount状態
     */
    fun isMountedForAppData(basePath: String): Boolean {
        if (basePath.isEmpty()) {
            return false
        }

        if (basePath.contains("/Android/data/")) {
            // The part before the first "/Android/data/" is the volume root, e.g.
            // "/storage/ABCD-1234/Android/data/pkg/files" gives "/storage/ABCD-1234".
            val paths: Array<String> = basePath.split("/Android/data/".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            // For exactly "/Android/data/" both pieces are empty and get dropped, so the full path
            // is checked instead.
            if (paths.isNotEmpty()) {
                return isMountedInProcMounts(paths[0])
            }
        }
        return isMountedInProcMounts(basePath)
    }

    /**
     * /proc/mountsの内容に指定したpathが含まれるかどうかを確認する
     *
     * @param basePath パス名
     * @return mount状態
     */
    fun isMountedInProcMounts(basePath: String): Boolean {
        val procMounts = File("/proc/mounts")
        if (!procMounts.exists()) {
            return false
        }

        var containsMountPoint = false
        try {
            BufferedReader(FileReader(procMounts)).use { reader ->
                var line = reader.readText()
                while (containsMountPoint == false && line.isNotEmpty()) {
                    if (line.contains(basePath)) {
                        containsMountPoint = true
                    } else {
                        line = reader.readText()
                    }
                }
            }
        } catch (exception: FileNotFoundException) {
            exception.printStackTrace()
        } catch (exception: IOException) {
            exception.printStackTrace()
        }
        // A missing or unreadable file yields false.
        return containsMountPoint
    }
}
