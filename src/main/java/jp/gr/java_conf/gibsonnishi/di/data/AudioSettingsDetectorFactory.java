/*
 * Creates AudioSettingsDetector objects for Dagger from a RecordingSettings dependency. get()
 * fetches RecordingSettings on each call and passes it to newInstance, which invokes the
 * constructor directly.
 */
package jp.gr.java_conf.gibsonnishi.di.data;

import dagger.internal.Factory;
import javax.inject.Provider;

import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings;

public final class AudioSettingsDetectorFactory implements Factory<AudioSettingsDetector> {
    private final Provider<RecordingSettings> recordingSettingRepositoryProvider;

    public AudioSettingsDetectorFactory(Provider<RecordingSettings> recordingSettingRepositoryProvider) {
        this.recordingSettingRepositoryProvider = recordingSettingRepositoryProvider;
    }

    @Override
    public AudioSettingsDetector get() {
        return newInstance(recordingSettingRepositoryProvider.get());
    }

    public static AudioSettingsDetectorFactory create(Provider<RecordingSettings> recordingSettingRepositoryProvider) {
        return new AudioSettingsDetectorFactory(recordingSettingRepositoryProvider);
    }

    /**
     * There is no null check here, unlike the module-backed factories, because a constructor call
     * either returns an object or throws.
     */
    public static AudioSettingsDetector newInstance(RecordingSettings recordingSettingRepository) {
        return new AudioSettingsDetector(recordingSettingRepository);
    }
}
