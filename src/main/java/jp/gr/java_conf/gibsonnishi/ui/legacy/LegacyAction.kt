/*
 * Defines the legacy screen's action types: a mutable title and a text message.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy

sealed class LegacyAction<T> {
    class Title : LegacyAction<String>() {
        lateinit var title: String
    }

    class MessageAction(val data: String) : LegacyAction<String>()
}
