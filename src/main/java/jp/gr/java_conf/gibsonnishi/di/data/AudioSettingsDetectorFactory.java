package jp.gr.java_conf.gibsonnishi.di.data;

import dagger.internal.Factory;
import javax.inject.Provider;

import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings;

public final class AudioSettingsDetectorFactory implements Factory<AudioSettingsDetector> {
    private final Provider<RecordingSettings> clientProvider;

    public AudioSettingsDetectorFactory(Provider<RecordingSettings> clientProvider) {
        this.clientProvider = clientProvider;
    }

    @Override
    public AudioSettingsDetector get() {
        return newInstance(clientProvider.get());
    }

    public static AudioSettingsDetectorFactory create(Provider<RecordingSettings> clientProvider) {
        return new AudioSettingsDetectorFactory(clientProvider);
    }

    public static AudioSettingsDetector newInstance(RecordingSettings client) {
        return new AudioSettingsDetector(client);
    }
}
