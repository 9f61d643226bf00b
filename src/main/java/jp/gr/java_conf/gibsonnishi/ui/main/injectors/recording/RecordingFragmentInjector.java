/*
 * Assigns the given ViewModelFactory to a RecordingFragment's storeProvider field; the argument is
 * stored as is, so null stays null.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory;

public final class RecordingFragmentInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.RecordingFragment.storeProvider")
  public static void injectStoreProvider(RecordingFragment instance, ViewModelFactory storeProvider) {
    instance.storeProvider = storeProvider;
  }
}
