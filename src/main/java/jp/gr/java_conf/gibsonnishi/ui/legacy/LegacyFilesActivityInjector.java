/*
 * Hands a LegacyFilesActivity its ViewModelFactory by assigning the storeProvider field directly,
 * so that field cannot be private in LegacyFilesActivity.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory;

public final class LegacyFilesActivityInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyFilesActivity.storeProvider")
  public static void injectStoreProvider(LegacyFilesActivity instance, ViewModelFactory storeProvider) {
    instance.storeProvider = storeProvider;
  }
}
