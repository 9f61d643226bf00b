/*
 * Count and total byte size of files; empty() gives zero for both.
 */
package jp.gr.java_conf.gibsonnishi.entity

data class FileSizeEntity(val count: Int, val size: Long) {
    companion object {
        fun empty() = FileSizeEntity(0, 0)
    }
}
