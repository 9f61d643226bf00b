/*
 * Turns injected reactive sources into values the main screen's toolbar and legacy-file message
 * can observe. Each exposed property is built once, while the store is constructed. It takes an
 * upstream source and keeps only the newest item when the consumer lags. It then maps that item to
 * a plain value, moves delivery to the Android main thread and wraps the result with
 * toPublishLiveData. Title and icon visibility come from the dispatcher's action streams, the
 * background from a drawable observable, and the message from integer result codes turned into
 * string resources.
 */
package jp.gr.java_conf.gibsonnishi.ui.main

import android.graphics.drawable.Drawable
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.base.BaseViewModel
import jp.gr.java_conf.gibsonnishi.base.extensions.toPublishLiveData
import jp.gr.java_conf.gibsonnishi.livedata.ReactiveLiveData
import jp.gr.java_conf.gibsonnishi.core.BackgroundManager
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R

/**
 * actionCreator is a public val so that dialogs obtaining this store can act through it; the
 * legacy-directory warning calls openLegacyFiles on it.
 */
class MainStore @Inject constructor(dispatcher: MainDispatcher,
                                    changeColorUseCase: BackgroundManager,
                                    val actionCreator: MainController,
                                    private val resourceProvider: ResourceProvider,
                                    legacyDataUseCase: LegacyMover) : BaseViewModel() {

    /**
     * These stateless singletons serve as RxJava Functions, so each map step only unwraps the
     * payload field of the action.
     */
    object ToolbarTitleMapper : Function<TitleAction, String> {
        override fun apply(it: TitleAction) = it.data
    }

    object ToolbarIconMapper : Function<VisibilityAction, Boolean> {
        override fun apply(it: VisibilityAction) = it.visible
    }

    // A result of 1 produces no message
    object LegacyResultFilter : Predicate<Int> {
        override fun test(t: Int) = t != 1
    }

    /**
     * Converting with BackpressureStrategy.LATEST keeps only the newest drawable when the main
     * thread falls behind, so a burst of color changes ends on the last one.
     */
    val toolbarBackground: ReactiveLiveData<Drawable> = run {
        val source = changeColorUseCase
            .getDrawableObservable()
            .toFlowable(BackpressureStrategy.LATEST)
            .observeOn(AndroidSchedulers.mainThread())
        source.toPublishLiveData()
    }

    /**
     * onBackpressureLatest drops stale titles in the same way. The map runs on the upstream
     * thread, and only delivery after observeOn moves to the main thread.
     */
    val toolbarTitle: ReactiveLiveData<String> = run {
        val source = dispatcher
            .titles
            .onBackpressureLatest()
            .map(ToolbarTitleMapper)
            .observeOn(AndroidSchedulers.mainThread())
        source.toPublishLiveData()
    }

    val toolbarIconVisible: ReactiveLiveData<Boolean> = run {
        val source = dispatcher
            .visibilities
            .onBackpressureLatest()
            .map(ToolbarIconMapper)
            .observeOn(AndroidSchedulers.mainThread())
        source.toPublishLiveData()
    }

    /**
     * Codes pass LegacyResultFilter before map, so map sees every value except 1. For example, 0
     * becomes the completed text and -3 becomes the not-enough-space text.
     */
    val legacyMessage: ReactiveLiveData<String> = run {
        val source = legacyDataUseCase
            .result
            .onBackpressureLatest()
            .filter(LegacyResultFilter)
            .map {
                Logger.verbose("$it")
                // Any code other than 0, -1, -2 or -3 maps to an empty string, and that empty
                // string is still emitted to observers.
                when (it) {
                    0 -> resourceProvider.getString(R.string.legacy_files_completed)
                    -2 -> resourceProvider.getString(R.string.legacy_files_partially_failed)
                    -1 -> resourceProvider.getString(R.string.legacy_files_failed)
                    -3 -> resourceProvider.getString(R.string.transfer_not_enough_space)
                    else -> ""
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
        source.toPublishLiveData()
    }
}
