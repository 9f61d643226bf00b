package jp.gr.java_conf.gibsonnishi.di.presenter;

import android.os.Handler;

import dagger.internal.Factory;
import javax.inject.Provider;

import jp.gr.java_conf.gibsonnishi.core.ElapsedTimer;
import jp.gr.java_conf.gibsonnishi.di.data.RecordCreator;
import jp.gr.java_conf.gibsonnishi.di.data.RecordingInfoFormatter;

public final class RecordingControllerFactory implements Factory<RecordingController> {
    private final Provider<RecordCreator> databaseProvider;

    private final Provider<RecordingFileWriter> gatewayProvider;

    private final Provider<ElapsedTimer> parserProvider;

    private final Provider<RecordingInfoFormatter> remoteProvider;

    private final Provider<Handler> handlerProvider;

    /**
     * databaseProvider supplies RecordCreator, gatewayProvider RecordingFileWriter, parserProvider
     * ElapsedTimer and remoteProvider RecordingInfoFormatter.
     */
    public RecordingControllerFactory(Provider<RecordCreator> databaseProvider, Provider<RecordingFileWriter> gatewayProvider,
                            Provider<ElapsedTimer> parserProvider, Provider<RecordingInfoFormatter> remoteProvider,
                            Provider<Handler> handlerProvider) {
        this.databaseProvider = databaseProvider;
        this.gatewayProvider = gatewayProvider;
        this.parserProvider = parserProvider;
        this.remoteProvider = remoteProvider;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public RecordingController get() {
        // All five providers are queried on every call, so each RecordingController is built from
        // fresh lookups. Any sharing of dependencies depends on the providers.
        return newInstance(databaseProvider.get(), gatewayProvider.get(), parserProvider.get(),
                remoteProvider.get(), handlerProvider.get());
    }

    public static RecordingControllerFactory create(Provider<RecordCreator> databaseProvider,
                                          Provider<RecordingFileWriter> gatewayProvider,
                                          Provider<ElapsedTimer> parserProvider,
                                          Provider<RecordingInfoFormatter> remoteProvider,
                                          Provider<Handler> handlerProvider) {
        return new RecordingControllerFactory(databaseProvider, gatewayProvider, parserProvider, remoteProvider, handlerProvider);
    }

    /**
     * The parameter order follows the RecordingController constructor. All five types differ, so
     * swapped arguments fail to compile instead of being miswired.
     */
    public static RecordingController newInstance(RecordCreator database, RecordingFileWriter gateway,
                                                  ElapsedTimer parser, RecordingInfoFormatter remote,
                                                  Handler handler) {
        return new RecordingController(database, gateway, parser, remote, handler);
    }
}
