/*
 * Supplies AppSettings for dependency injection from an Application provider. create wraps the
 * provider, and get passes the provider's current value to newInstance.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore;

import android.app.Application;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Returns a new AppSettings on every get(), because nothing here caches the result.
 */
public final class AppSettingsFactory implements Factory<AppSettings> {
  private final Provider<Application> applicationProvider;
  
  public AppSettingsFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }
  
  public static AppSettingsFactory create(Provider<Application> applicationProvider) {
    return new AppSettingsFactory(applicationProvider);
  }
  
  /**
   * Builds the settings straight from an Application, for callers that already hold one and need
   * no provider.
   */
  public static AppSettings newInstance(Application application) {
    return new AppSettings(application);
  }
  
  @Override
  public AppSettings get() {
    // The Application is fetched from the provider on each call, never stored.
    return newInstance(this.applicationProvider.get());
  }
}
