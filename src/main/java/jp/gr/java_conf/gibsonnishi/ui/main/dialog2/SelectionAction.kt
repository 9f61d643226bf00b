/*
 * Wraps a list of MediaEntity items emitted on the dispatcher's selectAll stream.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2

import jp.gr.java_conf.gibsonnishi.entity.MediaEntity

class SelectionAction(val data: List<MediaEntity>)
