/*
 * Builds ExoPlayer media sources from MediaMetadataCompat. Each metadata item becomes a
 * progressive source whose URI is read from METADATA_KEY_MEDIA_URI and whose tag is the item's
 * description. A list becomes a ConcatenatingMediaSource that holds these sources in list order.
 */
package jp.gr.java_conf.gibsonnishi.util

import android.net.Uri
import android.support.v4.media.MediaMetadataCompat

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource

/**
 * An empty list yields an empty ConcatenatingMediaSource.
 */
fun List<MediaMetadataCompat>.toConcatenatedMediaSource(dataSourceFactory: DataSource.Factory) = ConcatenatingMediaSource()
                                                         .apply {
                                                             forEach {
                                                                 addMediaSource(it.toMediaSource(dataSourceFactory))
                                                             }
                                                         }

/**
 * A new ProgressiveMediaSource.Factory is built for every item from the shared dataSourceFactory.
 */
fun MediaMetadataCompat.toMediaSource(dataSourceFactory: DataSource.Factory) = ProgressiveMediaSource.Factory(dataSourceFactory)
                                                                                              .createMediaSource(MediaItem.Builder()
                                                                                              .setUri(Uri.parse(getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)))
                                                                                              .setTag(this
                                                                                                              .description
                                                                                                              .apply {
                                                                                                                  // The whole metadata bundle is put into the
                                                                                                                  // description's extras, so the tag carries every
                                                                                                                  // metadata entry; when extras is null nothing is
                                                                                                                  // added.
                                                                                                                  extras
                                                                                                                          ?.putAll(bundle)
                                                                                                              })
                                                                                              .build())
