/*
 * Supplies RecordingSettings for dependency injection and pairs the Application with a
 * SaveDirectoryManager. create stores an Application provider and a SaveDirectoryManager provider.
 * get resolves both and hands them to newInstance, which calls the RecordingSettings constructor
 * with the Application first.
 */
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
  
  /**
   * Supplies the SaveDirectoryManager that is passed as the settings' second constructor argument.
   */
  private final Provider<SaveDirectoryManager> saveDirectoryManagerProvider;
  
  public RecordingSettingsFactory(Provider<Application> applicationProvider, Provider<SaveDirectoryManager> saveDirectoryManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.saveDirectoryManagerProvider = saveDirectoryManagerProvider;
  }
  
  public static RecordingSettingsFactory create(Provider<Application> applicationProvider, Provider<SaveDirectoryManager> saveDirectoryManagerProvider) {
    return new RecordingSettingsFactory(applicationProvider, saveDirectoryManagerProvider);
  }
  
  /**
   * Builds the settings directly from both dependencies, skipping the providers.
   */
  public static RecordingSettings newInstance(Application application, SaveDirectoryManager saveDirectoryManager) {
    return new RecordingSettings(application, saveDirectoryManager);
  }
  
  @Override
  public RecordingSettings get() {
    // Both dependencies are resolved on every call, so the result is never reused between calls.
    return newInstance(this.applicationProvider.get(), this.saveDirectoryManagerProvider.get());
  }
}
