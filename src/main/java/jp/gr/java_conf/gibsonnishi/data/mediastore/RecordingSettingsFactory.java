package jp.gr.java_conf.gibsonnishi.data.mediastore;

import android.app.Application;

import dagger.internal.Factory;
import javax.inject.Provider;

import jp.gr.java_conf.gibsonnishi.core.SaveDirectoryManager;

/**
 * Builds RecordingSettings from the Application and a SaveDirectoryManager, and makes a new instance
 * per get().
 */
public final class RecordingSettingsFactory implements Factory<RecordingSettings> {
  private final Provider<Application> applicationProvider;
  
  private final Provider<SaveDirectoryManager> storageManagerProvider;
  
  public RecordingSettingsFactory(Provider<Application> applicationProvider, Provider<SaveDirectoryManager> storageManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.storageManagerProvider = storageManagerProvider;
  }
  
  public static RecordingSettingsFactory create(Provider<Application> applicationProvider, Provider<SaveDirectoryManager> storageManagerProvider) {
    return new RecordingSettingsFactory(applicationProvider, storageManagerProvider);
  }
  
  public static RecordingSettings newInstance(Application application, SaveDirectoryManager storageManager) {
    return new RecordingSettings(application, storageManager);
  }
  
  @Override
  public RecordingSettings get() {
    // Both dependencies are resolved on every call, so the result is never reused between calls.
    return newInstance(this.applicationProvider.get(), this.storageManagerProvider.get());
  }
}
