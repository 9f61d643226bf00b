/*
 * Pairs an optional URI with an integer result code, and the companion's builders set each code.
 * createSuccess also accepts a null uri, so a null uri alone does not mark a failure.
 */
package jp.gr.java_conf.gibsonnishi.storage.document

import android.net.Uri

/**
 * Result codes: 0 success, -1 unknown, -2 failed; uri is null for failed and unknown.
 */
data class OperationResult (val uri: Uri?, val result: Int) {
    companion object RenameResultFactory {
        fun createFailed(): OperationResult {
            return OperationResult(null, -2)
        }

        fun createUnknown(): OperationResult {
            return OperationResult(null, -1)
        }

        fun createSuccess(uri: Uri?): OperationResult {
            return OperationResult(uri, 0)
        }
    }
}
