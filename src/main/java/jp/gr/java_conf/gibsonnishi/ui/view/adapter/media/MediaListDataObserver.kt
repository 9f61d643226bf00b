package jp.gr.java_conf.gibsonnishi.ui.view.adapter.media

import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter data observer for the media list; it adds no overrides of its own.
 */
class MediaListDataObserver
    : RecyclerView.AdapterDataObserver()
