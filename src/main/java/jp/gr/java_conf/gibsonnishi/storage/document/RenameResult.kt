package jp.gr.java_conf.gibsonnishi.storage.document

import android.net.Uri

/**
 * Result codes: 0 success, -1 unknown, -2 failed; uri is null for failed and unknown.
 */
data class RenameResult (val uri: Uri?, val result: Int) {
    companion object RenameResultFactory {
        fun createFailed(): RenameResult {
            return RenameResult(null, -2)
        }

        fun createUnknown(): RenameResult {
            return RenameResult(null, -1)
        }

        fun createSuccess(uri: Uri?): RenameResult {
            return RenameResult(uri, 0)
        }
    }
}
