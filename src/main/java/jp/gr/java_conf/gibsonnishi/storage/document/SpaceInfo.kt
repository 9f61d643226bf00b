/*
 * Groups a block size with total, available, free and used byte counts.
 */
package jp.gr.java_conf.gibsonnishi.storage.document

data class SpaceInfo(
    val blockSize: Long,
    val totalBytes: Long,
    val availableBytes: Long,
    val freeBytes: Long,
    val usedBytes: Long
) {
}
