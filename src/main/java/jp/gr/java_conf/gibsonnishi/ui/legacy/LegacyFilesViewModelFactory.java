/*
 * Builds LegacyFilesViewModel objects from four providers: the screen, a presenter, the
 * LegacyMover and the ResourceProvider. create only stores the providers. Each get call resolves
 * all four and hands them to newInstance, which calls the view model constructor.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover;

public final class LegacyFilesViewModelFactory implements dagger.internal.Factory<LegacyFilesViewModel> {
  private final javax.inject.Provider<LegacyScreen> viewProvider;

  /**
   * The view model receives the presenter and also its own LegacyMover and ResourceProvider.
   * Whether these are the same instances the presenter holds depends on what the providers return.
   */
  private final javax.inject.Provider<LegacyFilesPresenter> presenterProvider;

  private final javax.inject.Provider<LegacyMover> moveUseCaseProvider;

  private final javax.inject.Provider<ResourceProvider> resourceProvider;

  public LegacyFilesViewModelFactory(javax.inject.Provider<LegacyScreen> viewProvider, javax.inject.Provider<LegacyFilesPresenter> presenterProvider, javax.inject.Provider<LegacyMover> moveUseCaseProvider, javax.inject.Provider<ResourceProvider> resourceProvider) {
    this.viewProvider = viewProvider;
    this.presenterProvider = presenterProvider;
    this.moveUseCaseProvider = moveUseCaseProvider;
    this.resourceProvider = resourceProvider;
  }

  public static LegacyFilesViewModelFactory create(javax.inject.Provider<LegacyScreen> viewProvider, javax.inject.Provider<LegacyFilesPresenter> presenterProvider, javax.inject.Provider<LegacyMover> moveUseCaseProvider, javax.inject.Provider<ResourceProvider> resourceProvider) {
    return new LegacyFilesViewModelFactory(viewProvider, presenterProvider, moveUseCaseProvider, resourceProvider);
  }

  public static LegacyFilesViewModel newInstance(LegacyScreen view, LegacyFilesPresenter presenter, LegacyMover moveUseCase, ResourceProvider resourceProvider) {
    return new LegacyFilesViewModel(view, presenter, moveUseCase, resourceProvider);
  }

  @Override
  public LegacyFilesViewModel get() {
    // The providers are resolved left to right: view, presenter, mover, resources. A new view
    // model is made on every call.
    return newInstance(viewProvider.get(), presenterProvider.get(), moveUseCaseProvider.get(), resourceProvider.get());
  }
}
