/*
 * Sets the storeProvider field of an AudioRecordConfigErrorDialog to the given ViewModelFactory.
 * The annotation names that field so Dagger can pair it with this method.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory;

/**
 * Assigns storeProvider directly with no check. A null instance throws NullPointerException, and a
 * null value is stored as is.
 */
public final class AudioRecordConfigErrorDialogInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.AudioRecordConfigErrorDialog.storeProvider")
  public static void injectStoreProvider(AudioRecordConfigErrorDialog instance,
      ViewModelFactory storeProvider) {
    instance.storeProvider = storeProvider;
  }
}
