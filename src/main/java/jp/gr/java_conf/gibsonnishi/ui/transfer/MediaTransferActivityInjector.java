/*
 * Sets MediaTransferActivity's storeProvider field by direct assignment; it is the only field
 * injected here, with no resourceProvider as the settings screens have.
 */
package jp.gr.java_conf.gibsonnishi.ui.transfer;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory;

public final class MediaTransferActivityInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.transfer.MediaTransferActivity.storeProvider")
  public static void injectStoreProvider(MediaTransferActivity instance, ViewModelFactory storeProvider) {
    instance.storeProvider = storeProvider;
  }
}
