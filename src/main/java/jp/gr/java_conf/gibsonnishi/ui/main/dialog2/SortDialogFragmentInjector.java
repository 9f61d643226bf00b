/*
 * Gives a SortDialogFragment its ResourceProvider and ViewModelFactory by plain assignment to the
 * fields named in the annotations. Nothing is checked or copied, so null is stored unchanged, and
 * calling a method again swaps in the new object.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory;

public final class SortDialogFragmentInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.dialog2.SortDialogFragment.resourceProvider")
  public static void injectResourceProvider(SortDialogFragment instance,
      ResourceProvider resourceProvider) {
    instance.resourceProvider = resourceProvider;
  }

  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.dialog2.SortDialogFragment.storeProvider")
  public static void injectStoreProvider(SortDialogFragment instance,
      ViewModelFactory storeProvider) {
    instance.storeProvider = storeProvider;
  }
}
