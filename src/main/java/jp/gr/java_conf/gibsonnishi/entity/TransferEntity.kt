/*
 * Mutable progress record for a file transfer, with text forms of its count, percent and byte
 * sizes.
 */
package jp.gr.java_conf.gibsonnishi.entity

import jp.gr.java_conf.gibsonnishi.helper.MediaFormatter

data class TransferEntity(
    var progress: Int = 0,
    var transfer: String = "",
    var fileSize: Long = 0,
    var totalSize: Long = 0,
    var total: Int = 0,
    var current: Int = 0
) {
    /**
     * e.g. current 2, total 5 and progress 40 give "2/5  40%", with two spaces.
     */
    fun getProgressState() = "$current/$total  $progress%"

    fun getFileSizeState() =
        "${MediaFormatter.formatFileSize(fileSize)}/${MediaFormatter.formatFileSize(totalSize)}"

    override fun toString() = "Transfer file:$transfer ProgressState:${getProgressState()} " +
            "FileSize:$fileSize/$totalSize"
}
