/*
 * Callbacks that a host activity or parent fragment implements to receive permission outcomes:
 * legacy access recovery, rename or delete grants, and denials, some carrying the affected
 * MediaEntity.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2

import jp.gr.java_conf.gibsonnishi.data.repository.exception.LegacyAccessException
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity

interface RequestPermissionListener {
    fun onLegacyAccessRecovered(accesses: List<LegacyAccessException>)
    fun onLegacyRenameAllowed(access: LegacyAccessException)
    fun onPermissionDenied()
    fun onDeleteAllowed(item: MediaEntity)
    fun onRenameAllowed(name: String, item: MediaEntity)
    fun onRecoveryPermissionDenied(item: MediaEntity)
}
