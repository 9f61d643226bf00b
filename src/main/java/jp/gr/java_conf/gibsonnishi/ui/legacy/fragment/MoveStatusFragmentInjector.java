/*
 * Gives a MoveStatusFragment its ResourceProvider and ViewModelFactory by direct field assignment,
 * with one static setter per field.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy.fragment;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory;

public final class MoveStatusFragmentInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.legacy.fragment.MoveStatusFragment.resourceProvider")
  public static void injectResourceProvider(MoveStatusFragment instance, ResourceProvider resourceProvider) {
    instance.resourceProvider = resourceProvider;
  }

  /**
   * Neither setter reads the other's field, so they can be called in either order. Because the
   * assignment is made from here, storeProvider cannot be private in the fragment.
   */
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.legacy.fragment.MoveStatusFragment.storeProvider")
  public static void injectStoreProvider(MoveStatusFragment instance, ViewModelFactory storeProvider) {
    instance.storeProvider = storeProvider;
  }
}
