/*
 * Builds LegacyFilesPresenter objects from three providers. create only stores the providers. Each
 * get call then pulls a LegacyScreen, a ResourceProvider and a LegacyMover and passes them to the
 * presenter constructor through newInstance.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover;

public final class LegacyFilesPresenterFactory implements dagger.internal.Factory<LegacyFilesPresenter> {
  private final javax.inject.Provider<LegacyScreen> viewProvider;

  private final javax.inject.Provider<ResourceProvider> resourceProvider;

  private final javax.inject.Provider<LegacyMover> moveUseCaseProvider;

  public LegacyFilesPresenterFactory(javax.inject.Provider<LegacyScreen> viewProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<LegacyMover> moveUseCaseProvider) {
    this.viewProvider = viewProvider;
    this.resourceProvider = resourceProvider;
    this.moveUseCaseProvider = moveUseCaseProvider;
  }

  public static LegacyFilesPresenterFactory create(javax.inject.Provider<LegacyScreen> viewProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<LegacyMover> moveUseCaseProvider) {
    return new LegacyFilesPresenterFactory(viewProvider, resourceProvider, moveUseCaseProvider);
  }

  /**
   * Being static, this builds a presenter from instances already in hand, with no providers
   * needed. Each call constructs a new object.
   */
  public static LegacyFilesPresenter newInstance(LegacyScreen view, ResourceProvider resourceProvider, LegacyMover moveUseCase) {
    return new LegacyFilesPresenter(view, resourceProvider, moveUseCase);
  }

  @Override
  public LegacyFilesPresenter get() {
    // Java evaluates arguments left to right, so the view is fetched first and the mover last.
    // Whether repeated get calls share those dependencies depends on what each provider returns.
    return newInstance(viewProvider.get(), resourceProvider.get(), moveUseCaseProvider.get());
  }
}
