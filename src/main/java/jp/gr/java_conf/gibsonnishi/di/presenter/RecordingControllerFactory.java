/*
 * Assembles RecordingController objects for Dagger from five dependencies. The constructor and
 * create() only store providers, so nothing is resolved until get(). get() fetches all five and
 * passes them to newInstance in constructor order, and callers already holding the five objects
 * can call newInstance directly.
 */
package jp.gr.java_conf.gibsonnishi.di.presenter;

import android.os.Handler;

import dagger.internal.Factory;
import javax.inject.Provider;

import jp.gr.java_conf.gibsonnishi.core.ElapsedTimer;
import jp.gr.java_conf.gibsonnishi.di.data.RecordCreator;
import jp.gr.java_conf.gibsonnishi.di.data.RecordingInfoFormatter;

public final class RecordingControllerFactory implements Factory<RecordingController> {
    /**
     * Only the provider is kept, so the RecordCreator is looked up when get() runs, not when this
     * factory is built.
     */
    private final Provider<RecordCreator> audioRecordUseCaseProvider;

    private final Provider<RecordingFileWriter> writeFileUseCaseProvider;

    private final Provider<ElapsedTimer> timeCounterProvider;

    private final Provider<RecordingInfoFormatter> recordableTimeUseCaseProvider;

    /**
     * The Handler comes from its provider like the other four. The thread it posts to is fixed by
     * the Looper that Handler was created with, not by this factory.
     */
    private final Provider<Handler> handlerProvider;

    /**
     * audioRecordUseCaseProvider supplies RecordCreator, writeFileUseCaseProvider RecordingFileWriter,
     * timeCounterProvider ElapsedTimer and recordableTimeUseCaseProvider RecordingInfoFormatter.
     */
    public RecordingControllerFactory(Provider<RecordCreator> audioRecordUseCaseProvider, Provider<RecordingFileWriter> writeFileUseCaseProvider,
                            Provider<ElapsedTimer> timeCounterProvider, Provider<RecordingInfoFormatter> recordableTimeUseCaseProvider,
                            Provider<Handler> handlerProvider) {
        // No null checks and no provider calls happen here. A null provider surfaces as
        // NullPointerException only when get() runs.
        this.audioRecordUseCaseProvider = audioRecordUseCaseProvider;
        this.writeFileUseCaseProvider = writeFileUseCaseProvider;
        this.timeCounterProvider = timeCounterProvider;
        this.recordableTimeUseCaseProvider = recordableTimeUseCaseProvider;
        this.handlerProvider = handlerProvider;
    }

    /**
     * Arguments are evaluated left to right, so if one provider throws, the providers after it are
     * not queried and no controller is created.
     */
    @Override
    public RecordingController get() {
        // All five providers are queried on every call, so each RecordingController is built from
        // fresh lookups. Any sharing of dependencies depends on the providers.
        return newInstance(audioRecordUseCaseProvider.get(), writeFileUseCaseProvider.get(), timeCounterProvider.get(),
                recordableTimeUseCaseProvider.get(), handlerProvider.get());
    }

    /**
     * Has the same effect as the constructor, mirroring the static create() offered by the other
     * factories.
     */
    public static RecordingControllerFactory create(Provider<RecordCreator> audioRecordUseCaseProvider,
                                          Provider<RecordingFileWriter> writeFileUseCaseProvider,
                                          Provider<ElapsedTimer> timeCounterProvider,
                                          Provider<RecordingInfoFormatter> recordableTimeUseCaseProvider,
                                          Provider<Handler> handlerProvider) {
        return new RecordingControllerFactory(audioRecordUseCaseProvider, writeFileUseCaseProvider, timeCounterProvider, recordableTimeUseCaseProvider, handlerProvider);
    }

    /**
     * The parameter order follows the RecordingController constructor. All five types differ, so
     * swapped arguments fail to compile instead of being miswired.
     */
    public static RecordingController newInstance(RecordCreator audioRecordUseCase, RecordingFileWriter writeFileUseCase,
                                                  ElapsedTimer timeCounter, RecordingInfoFormatter recordableTimeUseCase,
                                                  Handler handler) {
        // A Java constructor cannot return null, so no Preconditions check is needed here, unlike
        // in the factories that call @Provides methods.
        return new RecordingController(audioRecordUseCase, writeFileUseCase, timeCounter, recordableTimeUseCase, handler);
    }
}
