/*
 * Supplies StartupPreferences for dependency injection from an Application provider. create wraps
 * the provider, and get fetches the Application on each call and passes it to newInstance, which
 * constructs the preferences object.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore;

import android.app.Application;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds StartupPreferences from the Application, and makes a new instance on every get().
 */
public final class StartupPreferencesFactory implements Factory<StartupPreferences> {
  private final Provider<Application> applicationProvider;
  
  public StartupPreferencesFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }
  
  public static StartupPreferencesFactory create(Provider<Application> applicationProvider) {
    return new StartupPreferencesFactory(applicationProvider);
  }
  
  /**
   * Usable directly when an Application is already in hand.
   */
  public static StartupPreferences newInstance(Application application) {
    return new StartupPreferences(application);
  }
  
  @Override
  public StartupPreferences get() {
    return newInstance(this.applicationProvider.get());
  }
}
