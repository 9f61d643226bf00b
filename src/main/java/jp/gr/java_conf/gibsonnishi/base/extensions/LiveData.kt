/*
 * Lifecycle-aware LiveData observation helpers that drop null values, plus a conversion from a
 * reactive-streams Publisher into ReactiveLiveData through PublisherConverter.
 */
package jp.gr.java_conf.gibsonnishi.base.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import jp.gr.java_conf.gibsonnishi.livedata.PublisherConverter
import jp.gr.java_conf.gibsonnishi.livedata.ReactiveLiveData
import org.reactivestreams.Publisher

/**
 * Null values reach the observer but stop before the callback, and the same LiveData is returned
 * so calls can be chained.
 */
fun <T> LiveData<T>.observeNotNull(lifecycleOwner: LifecycleOwner, observe: (T) -> Unit): LiveData<T> =
        this.also { this.observe(lifecycleOwner, Observer<T> { it ?: return@Observer; observe(it) }) }

/**
 * 最初の変更通知で自身を解除し、以降はnull以外の値のみ監視する
 */
fun <T> LiveData<T>.observeOnceOnly(owner: LifecycleOwner, observe: (T) -> Unit): LiveData<T> =
        this.also {
            this.observe(owner, object : Observer<T> {
                override fun onChanged(t: T) {
                    // Removing this observer before registering the null-filtering one means the
                    // hand-over happens once, not again on every later change.
                    removeObserver(this)
                    observeNotNull(owner, observe)
                }
            })
        }

/**
 * ストリームをLiveDataに変換する
 */
fun <T> Publisher<T>.toPublishLiveData(): ReactiveLiveData<T> = PublisherConverter.toLiveData(this)
