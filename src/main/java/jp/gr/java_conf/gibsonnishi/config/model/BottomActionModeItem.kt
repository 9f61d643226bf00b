package jp.gr.java_conf.gibsonnishi.config.model

import android.view.View

class BottomActionModeItem
/**
 * Bottom ActionBarのItem
 * @param id BottomActionItemのidentity
 * @param title BottomActionの表示ラベル
 * @param iconResource BottomActionの表示Icon
 * @param color Actionの色
 * @param enabled enableかどうか
 * @param visibility 表示状態
 */(
    /**
     * ActionのidentityIDを取得する
     * @return identityID
     */
    val id: Int,
    /**
     * Actionの表示文字列を取得する
     * @return 表示文字列
     */
    val title: String,
    /**
     * Actionの表示用のIconResourceを取得する
     * @return Iconのresource
     */
    val iconResource: Int,
    color: Int,
    enabled: Boolean,
    visibility: Int
) {

    /**
     * Actionの色を取得する
     * @return Actionの色
     */
    var color: Int = color
        // Writable only inside this class, so callers see the constructor value.
        private set

    /**
     * Actionが有効かどうかを取得する
     * @return Actionが有効かどうか
     */
    var enabled: Boolean = enabled
        private set
    /**
     * Actionの表示状態を取得する
     * @return 表示状態 (View.VISIBLEなら表示)
     */
    var visibility: Int = visibility
        private set

    override fun toString(): String {
        // Colors and icon ids print in hex; any visibility other than View.VISIBLE prints as
        // INVISIBLE.
        return ("BottomActionModeItem{"
                + "id=" + id
                + ", iconResource=" + String.format("%x", iconResource)
                + ", title='" + title + '\''
                + ", color=" + String.format("%x", color)
                + ", enabled=" + enabled
                + ", visibility=" + (if (visibility == View.VISIBLE) "VISIBLE" else "INVISIBLE") + '}')
    }

    // Items are equal only when all six fields match; null or another type gives false.
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is BottomActionModeItem) return false

        return if (id != o.id) false else if (iconResource != o.iconResource) false else if (title != o.title) false else if (color != o.color) false else if (enabled != o.enabled) false else visibility == o.visibility
    }

    // Uses the same six fields as equals, so equal items hash alike; enabled contributes 1 or 0.
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + title.hashCode()
        result = 31 * result + iconResource
        result = 31 * result + color
        result = 31 * result + if (enabled) 1 else 0
        result = 31 * result + visibility
        return result
    }
}
