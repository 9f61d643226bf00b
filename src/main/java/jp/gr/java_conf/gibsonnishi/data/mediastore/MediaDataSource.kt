package jp.gr.java_conf.gibsonnishi.data.mediastore

import android.database.ContentObserver
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity

/**
 * MediaStore データアクセス層。
 */
interface MediaDataSource {
    /**
     * 検索結果を受け取る[Listener]を返す。
     *
     * @return [Listener]、または null
     */
    fun getListener(): Listener?

    /**
     * MediaStore の更新通知を購読するときに使用する[ContentObserver]を設定する
     *
     * @param contentObserver 登録する ContentObserver
     */
    fun registerObserver(contentObserver: ContentObserver)

    /**
     * [registerObserver]で登録した[ContentObserver]の購読を解除する
     *
     * @param contentObserver 解除する ContentObserver
     */
    fun unregisterObserver(contentObserver: ContentObserver)

    /**
     * MediaStore の検索結果[MediaEntity]のリストを返す。
     *
     * @param offset MediaStore から読み込みを始める開始位置
     * @param limit 読み込む[MediaEntity]の数
     * @return 指定された範囲の MediaEntity のリスト
     */
    fun getRange(offset: Int, limit: Int): List<MediaEntity>

    /**
     * MediaStore から取得する[MediaEntity]のリストを返す。
     *
     * @return MediaEntity のリスト
     */
    fun getAll(): List<MediaEntity>

    /**
     * Number of entries the source currently holds.
     */
    fun getCount(): Int

    /**
     * Whether the source can be queried at the moment.
     */
    val isAvailable: Boolean

    /**
     * Receives one batch of query results.
     */
    interface Listener {
        fun onResult(entities: List<MediaEntity>)
    }
}
