/*
 * Pure string helpers for joining, trimming and splitting relative storage paths and document-URI
 * paths, with no Context involved. Each function is independent; unusable input gives an empty
 * string or the input unchanged.
 */
package jp.gr.java_conf.gibsonnishi.path

import android.net.Uri
import java.util.Locale

/**
 * パス文字列に対する純粋ロジック（Contextに依存しない）
 */
object PathUtils {

    /**
     * スラッシュが重複しないようにファイルパスを生成
     */
    fun joinPath(relativePath: String, name: String): String {
        return if (relativePath.endsWith("/")) relativePath + name else "$relativePath/$name"
    }

    /**
     * 最後の拡張子名を取り除く（１拡張子のみ、'.' が無い場合は空文字）
     */
    fun removeExtension(name: String): String {
        // "photo.tar.gz" gives "photo.tar"; a name with no dot, such as "README", gives an empty
        // string.
        return name.substringBeforeLast('.', "")
    }

    /**
     * prefixのディレクトリ部分の取り除き
     */
    fun stripPrefixDir(relativePath: String, prefix: String): String {
        var relativePathTmp = relativePath
        val path: String = relativePath.lowercase(Locale.getDefault())
        val prefixLower: String = prefix.lowercase(Locale.getDefault())
        if (path.startsWith(prefixLower)) {
            // The prefix is matched case-insensitively, but the original-cased text is cut, e.g.
            // "DCIM/Camera/a.jpg" with prefix "dcim" becomes "Camera/a.jpg"; without a following
            // slash nothing is removed.
            val base = relativePathTmp.substring(0, prefix.length)
            relativePathTmp = relativePathTmp.removePrefix("$base/")
        }
        return relativePathTmp
    }

    /**
     * 先頭ディレクトリを取得（取得できない場合は元のパス）
     */
    fun getFirstSegment(relativePath: String): String {
        if (relativePath.isEmpty()) {
            return ""
        }
        // Leading and trailing empty pieces are dropped, so "/a/b/" gives "a"; "///" leaves
        // nothing and is returned as is.
        val names: Array<String> = relativePath.split("/".toRegex())
            .dropWhile { it.isEmpty() }
            .dropLastWhile { it.isEmpty() }.toTypedArray()

        if (names.isNotEmpty()) {
            return names[0]
        }
        return relativePath
    }

    /**
     * Uriから内部パスを抜き出す
     */
    fun getDocumentPath(uri: Uri?): String {
        if (uri == null) {
            return ""
        }

        val fullPath = uri.path ?: return ""
        // パスの末尾が : の場合は失敗とみなす
        if (fullPath.endsWith(":")) {
            return ""
        }

        // The piece after the last colon is the internal path, e.g. "/tree/primary:Music/x" gives
        // "Music/x"; with no colon the whole path comes back.
        val parts =
            fullPath.split(":".toRegex())
                .dropWhile { it.isEmpty() }
                .dropLastWhile { it.isEmpty() }
        return if (parts.isNotEmpty()) {
            parts[parts.size - 1]
        } else {
            ""
        }
    }
}
