package jp.gr.java_conf.gibsonnishi.storage.document

/**
 * Holds the figures exactly as given; no relation between the fields is checked here.
 */
data class SizeState(
    val blockSize: Long,
    val totalSize: Long,
    val availableSize: Long,
    val freeSize: Long,
    val usedSize: Long
) {
}
