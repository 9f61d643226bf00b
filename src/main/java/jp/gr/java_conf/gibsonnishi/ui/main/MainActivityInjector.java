/*
 * Sets a MainActivity's BannerAdManager and ViewModelFactory by assigning its adMobUseCase and
 * storeProvider fields directly. The two setters share no state, so either may run first, and
 * calling one again replaces the earlier value.
 */
package jp.gr.java_conf.gibsonnishi.ui.main;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.ads.BannerAdManager;
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory;

public final class MainActivityInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.MainActivity.adMobUseCase")
  public static void injectAdMobUseCase(MainActivity instance, BannerAdManager adMobUseCase) {
    instance.adMobUseCase = adMobUseCase;
  }

  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.MainActivity.storeProvider")
  public static void injectStoreProvider(MainActivity instance, ViewModelFactory storeProvider) {
    instance.storeProvider = storeProvider;
  }
}
