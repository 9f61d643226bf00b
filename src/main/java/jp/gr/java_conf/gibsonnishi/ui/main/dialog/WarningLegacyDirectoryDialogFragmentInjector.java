/*
 * Sets the three dependencies of a WarningLegacyDirectoryDialogFragment by assigning each argument
 * straight to the fragment field of the same name. The string in each annotation names the field
 * its method fills. Each method writes its own field, so they share no state and can be called in
 * any order.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.data.mediastore.AppSettings;
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory;

public final class WarningLegacyDirectoryDialogFragmentInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.dialog.WarningLegacyDirectoryDialogFragment.appStatePreferences")
  public static void injectAppStatePreferences(WarningLegacyDirectoryDialogFragment instance, AppSettings appStatePreferences) {
    // There is no check here: a null argument leaves the field null, and a repeat call overwrites
    // the earlier value.
    instance.appStatePreferences = appStatePreferences;
  }

  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.dialog.WarningLegacyDirectoryDialogFragment.resourceProvider")
  public static void injectResourceProvider(WarningLegacyDirectoryDialogFragment instance,
      ResourceProvider resourceProvider) {
    instance.resourceProvider = resourceProvider;
  }

  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.dialog.WarningLegacyDirectoryDialogFragment.storeProvider")
  public static void injectStoreProvider(WarningLegacyDirectoryDialogFragment instance,
      ViewModelFactory storeProvider) {
    instance.storeProvider = storeProvider;
  }
}
