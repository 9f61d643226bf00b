/*
 * Fills the resourceProvider and storeProvider fields of a DeleteDialogFragment, with one static
 * method per field. Each method assigns its argument directly with no check, so a null argument
 * stays null and each call replaces the earlier value.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory;

public final class DeleteDialogFragmentInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.dialog2.DeleteDialogFragment.resourceProvider")
  public static void injectResourceProvider(DeleteDialogFragment instance,
      ResourceProvider resourceProvider) {
    instance.resourceProvider = resourceProvider;
  }

  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.dialog2.DeleteDialogFragment.storeProvider")
  public static void injectStoreProvider(DeleteDialogFragment instance,
      ViewModelFactory storeProvider) {
    instance.storeProvider = storeProvider;
  }
}
