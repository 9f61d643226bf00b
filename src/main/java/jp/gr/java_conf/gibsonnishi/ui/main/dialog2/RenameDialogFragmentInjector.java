/*
 * Gives a RenameDialogFragment its ResourceProvider and ViewModelFactory through two static
 * methods, each a bare assignment to the field named in its annotation. The two methods write
 * separate fields, so either may run first, and a null argument is stored as is.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory;

public final class RenameDialogFragmentInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.dialog2.RenameDialogFragment.resourceProvider")
  public static void injectResourceProvider(RenameDialogFragment instance,
      ResourceProvider resourceProvider) {
    instance.resourceProvider = resourceProvider;
  }

  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.dialog2.RenameDialogFragment.storeProvider")
  public static void injectStoreProvider(RenameDialogFragment instance,
      ViewModelFactory storeProvider) {
    instance.storeProvider = storeProvider;
  }
}
