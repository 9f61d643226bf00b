package jp.gr.java_conf.gibsonnishi.config.data

import jp.gr.java_conf.gibsonnishi.config.model.BottomActionModeItem

/**
 * The icon bar's items with its colors; a color of 0 leaves the view's default.
 */
class IconBarData(
    val items: List<BottomActionModeItem>,
    val backgroundColor: Int,
    val disableColor: Int,
    val rippleColor: Int
)
