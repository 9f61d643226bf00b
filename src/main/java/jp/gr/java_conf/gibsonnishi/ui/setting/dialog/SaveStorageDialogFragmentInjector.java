/*
 * Assigns the two injected fields of SaveStorageDialogFragment, storeProvider and
 * resourceProvider, directly and one per static method. No value is checked or copied, and the
 * fragment sees them only after both methods have run.
 */
package jp.gr.java_conf.gibsonnishi.ui.setting.dialog;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory;

public final class SaveStorageDialogFragmentInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.setting.dialog.SaveStorageDialogFragment.storeProvider")
  public static void injectStoreProvider(SaveStorageDialogFragment instance, ViewModelFactory storeProvider) {
    instance.storeProvider = storeProvider;
  }

  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.setting.dialog.SaveStorageDialogFragment.resourceProvider")
  public static void injectResourceProvider(SaveStorageDialogFragment instance, ResourceProvider resourceProvider) {
    instance.resourceProvider = resourceProvider;
  }
}
