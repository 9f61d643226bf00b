/*
 * Assigns the given ViewModelFactory to a MediaListFragment's storeProvider field, with no null
 * check, replacing any earlier value.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory;

public final class MediaListFragmentInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.dialog2.MediaListFragment.storeProvider")
  public static void injectStoreProvider(MediaListFragment instance, ViewModelFactory storeProvider) {
    instance.storeProvider = storeProvider;
  }
}
