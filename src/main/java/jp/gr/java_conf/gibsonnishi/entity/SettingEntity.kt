/*
 * Describes one row of a settings list: an id, an icon, text, detail, a value and an ItemType.
 * Rows are made through the companion, which either fills a Builder with defaults and lets a
 * receiver lambda set fields, or yields a bare separator. equals and hashCode compare every field.
 */
package jp.gr.java_conf.gibsonnishi.entity

class SettingEntity(
    val entityId: Int,
    val iconImageId: Int,
    val text: String,
    var detail: String,
    var settingValue: Any,
    val itemType: ItemType
){

    class Builder constructor (
        private val entityId: Int,
        private val itemType: ItemType
    ) {
        /**
         * Defaults used when the lambda sets nothing: icon -1, empty text and detail, and value
         * -1.
         */
        private var iconImageId = -1
        private var text = ""
        private var detail = ""
        private var settingValue: Any = -1

        fun build(): SettingEntity {
            return SettingEntity(entityId, iconImageId, text, detail, settingValue, itemType)
        }

        fun setDetail(detail: String) {
            this.detail = detail
        }

        fun setIconImageId(iconImageId: Int) {
            this.iconImageId = iconImageId
        }

        fun setSettingValue(settingValue: Any) {
            this.settingValue = settingValue
        }

        fun setText(text: String) {
            this.text = text
        }
    }

    enum class ItemType(val value: Int) {
        ITEM(0),
        TITLE(1),
        SEPARATOR(2),
        SWITCH(3),
        RADIO(4),
        DISABLE(5)
    }

    companion object {

        fun createSeparator(): SettingEntity {
            val builder = Builder(
                -1,
                ItemType.SEPARATOR
            )
            return builder.build()
        }

        /**
         * Always produces ItemType.ITEM, so the companion can make only ITEM and SEPARATOR rows.
         */
        fun create(entityId: Int, block: Builder.() -> Unit): SettingEntity {
            val builder = Builder(
                entityId,
                ItemType.ITEM
            )
            builder.block()
            return builder.build()
        }

    }

    override fun toString(): String {
        return "SettingEntity(id=$entityId, iconImageId=$iconImageId, text=$text, detail=$detail, settingValue=$settingValue, itemType=$itemType)"
    }

    /**
     * detail and settingValue are mutable yet compared here and hashed below, so changing them
     * while the entity is a hash set element or map key breaks lookup.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SettingEntity) return false

        if (entityId != other.entityId) return false
        if (iconImageId != other.iconImageId) return false
        if (text != other.text) return false
        if (detail != other.detail) return false
        if (settingValue != other.settingValue) return false
        if (itemType != other.itemType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = entityId
        result = 31 * result + iconImageId
        result = 31 * result + text.hashCode()
        result = 31 * result + detail.hashCode()
        // settingValue is Any, so its own hashCode and equals decide, e.g. a boxed Int 1 equals
        // another boxed 1.
        result = 31 * result + settingValue.hashCode()
        result = 31 * result + itemType.hashCode()
        return result
    }
}
