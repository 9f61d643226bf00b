/*
 * Writes SamplingRateDialogFragment's storeProvider and resourceProvider fields by plain
 * assignment, one field per static method, with no checks. The fragment's own code can rely on
 * those fields only after the injector has called both methods.
 */
package jp.gr.java_conf.gibsonnishi.ui.setting.dialog;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory;

public final class SamplingRateDialogFragmentInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.setting.dialog.SamplingRateDialogFragment.storeProvider")
  public static void injectStoreProvider(SamplingRateDialogFragment instance, ViewModelFactory storeProvider) {
    instance.storeProvider = storeProvider;
  }

  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.setting.dialog.SamplingRateDialogFragment.resourceProvider")
  public static void injectResourceProvider(SamplingRateDialogFragment instance, ResourceProvider resourceProvider) {
    instance.resourceProvider = resourceProvider;
  }
}
