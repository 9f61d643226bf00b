/*
 * Turns a Reactive Streams Publisher into a ReactiveLiveData whose subscription follows the
 * LiveData's active state. onActive creates a PublisherSubscriber, records it in subscriberRef and
 * subscribes it, and onInactive takes it back out and cancels its Subscription. Each emitted item
 * is posted to the LiveData from whatever thread emits it. Completion and errors clear
 * subscriberRef only while it still holds the finishing subscriber, and an error is rethrown on
 * the main thread instead of being delivered as a value.
 */
package jp.gr.java_conf.gibsonnishi.livedata

import android.annotation.SuppressLint
import androidx.arch.core.executor.ArchTaskExecutor
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import java.util.concurrent.atomic.AtomicReference

object PublisherConverter {

    fun <T> toLiveData(publisher: Publisher<T>): ReactiveLiveData<T> {
        return PublisherLiveData(publisher)
    }

    internal class PublisherLiveData<T>(private val publisher: Publisher<T>) : ReactiveLiveData<T>() {

        /**
         * Holds the subscriber of the current active period; it is null while inactive or after
         * that subscriber completed or failed.
         */
        val subscriberRef: AtomicReference<PublisherSubscriber> = AtomicReference()

        /**
         * The subscriber is itself the AtomicReference that stores its Subscription, so
         * compareAndSet and get below act on that stored Subscription.
         */
        inner class PublisherSubscriber : AtomicReference<Subscription>(), Subscriber<T> {

            override fun onSubscribe(subscription: Subscription?) {
                // Keep only the first subscription and request everything from it
                if (compareAndSet(null, subscription)) {
                    subscription?.request(Long.MAX_VALUE)
                } else {
                    subscription?.cancel()
                }
            }

            override fun onNext(t: T) {
                postValue(t)
            }

            override fun onComplete() {
                // Compare-and-set rather than set, so a subscriber left over from an earlier
                // active period cannot clear the one that replaced it.
                subscriberRef.compareAndSet(this, null)
            }

            @SuppressLint("RestrictedApi")
            override fun onError(e: Throwable?) {
                subscriberRef.compareAndSet(this, null)
                // The wrapped error is thrown when the main thread runs this task, not delivered
                // to observers.
                ArchTaskExecutor.getInstance().postToMainThread(ErrorThrowingRunnable(e))
            }

            fun cancel() {
                // Null while the publisher has not called onSubscribe yet.
                val s: Subscription? = get()
                s?.cancel()
            }
        }

        private class ErrorThrowingRunnable(val e: Throwable?) : Runnable {
            override fun run() {
                throw RuntimeException(
                    "LiveData does not handle errors. Errors from publishers should be handled upstream and propagated as state",
                    e
                )
            }
        }

        override fun onActive() {
            super.onActive()
            val subscriber = PublisherSubscriber()
            // Recorded before subscribing, so callbacks the publisher makes synchronously inside
            // subscribe already find this subscriber in subscriberRef.
            subscriberRef.set(subscriber)
            publisher.subscribe(subscriber)
        }

        override fun onInactive() {
            super.onInactive()
            // getAndSet takes and clears the subscriber in one atomic step; if onComplete or
            // onError already cleared it, nothing is cancelled.
            val subscriber = subscriberRef.getAndSet(null)
            subscriber?.cancel()
        }

    }
}
