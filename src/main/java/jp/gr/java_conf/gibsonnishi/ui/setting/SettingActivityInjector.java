/*
 * Sets SettingActivity's storeProvider and resourceProvider by direct field assignment, with each
 * static method writing one field and nothing else. Those fields must therefore be reachable from
 * this package, and the activity can rely on them only after both calls.
 */
package jp.gr.java_conf.gibsonnishi.ui.setting;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory;

public final class SettingActivityInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.setting.SettingActivity.storeProvider")
  public static void injectStoreProvider(SettingActivity instance, ViewModelFactory storeProvider) {
    instance.storeProvider = storeProvider;
  }

  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.setting.SettingActivity.resourceProvider")
  public static void injectResourceProvider(SettingActivity instance, ResourceProvider resourceProvider) {
    instance.resourceProvider = resourceProvider;
  }
}
