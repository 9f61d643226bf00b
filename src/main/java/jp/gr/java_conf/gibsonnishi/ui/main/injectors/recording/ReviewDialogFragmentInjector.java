/*
 * Fills a ReviewDialogFragment's two dependencies: a ResourceProvider, and a RatingPromptManager
 * that is stored in the field named timeElapsedUseCase. Each method is a bare assignment with no
 * check. The methods touch separate fields, so either order works.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.core.RatingPromptManager;
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;

public final class ReviewDialogFragmentInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.ReviewDialogFragment.resourceProvider")
  public static void injectResourceProvider(ReviewDialogFragment instance,
      ResourceProvider resourceProvider) {
    instance.resourceProvider = resourceProvider;
  }

  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.ReviewDialogFragment.timeElapsedUseCase")
  public static void injectTimeElapsedUseCase(ReviewDialogFragment instance,
      RatingPromptManager timeElapsedUseCase) {
    instance.timeElapsedUseCase = timeElapsedUseCase;
  }
}
