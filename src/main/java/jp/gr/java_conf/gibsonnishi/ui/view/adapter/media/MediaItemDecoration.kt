package jp.gr.java_conf.gibsonnishi.ui.view.adapter.media

import androidx.recyclerview.widget.RecyclerView

/**
 * Item decoration for the media list; it adds no overrides of its own.
 */
class MediaItemDecoration
    : RecyclerView.AdapterDataObserver()
