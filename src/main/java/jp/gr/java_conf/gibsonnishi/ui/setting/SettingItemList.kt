/*
 * Holds a list of setting entities and exposes that same list as items.
 */
package jp.gr.java_conf.gibsonnishi.ui.setting

import jp.gr.java_conf.gibsonnishi.entity.SettingEntity

class SettingItemList(data: List<SettingEntity>) {
    val items = data
}
