/*
 * Pairs an optional renamed item with its result; codes other than -2 and 0 leave both flags
 * false.
 */
package jp.gr.java_conf.gibsonnishi.storage.document

data class RenameResult(val item: DocumentItem?, val renameResult: OperationResult) {
    val isFailed: Boolean
        get() = renameResult.result == -2

    val isSuccess: Boolean
        get() = renameResult.result == 0
}
