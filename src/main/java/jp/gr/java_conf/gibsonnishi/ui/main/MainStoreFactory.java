package jp.gr.java_conf.gibsonnishi.ui.main;

import jp.gr.java_conf.gibsonnishi.core.BackgroundManager;
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover;

/**
 * Builds a new MainStore on each get().
 */
public final class MainStoreFactory implements dagger.internal.Factory<MainStore> {
  private final javax.inject.Provider<MainDispatcher> viewProvider;

  private final javax.inject.Provider<BackgroundManager> navigationUseCaseProvider;

  private final javax.inject.Provider<MainController> presenterProvider;

  private final javax.inject.Provider<ResourceProvider> resourceProvider;

  private final javax.inject.Provider<LegacyMover> moveUseCaseProvider;

  public MainStoreFactory(javax.inject.Provider<MainDispatcher> viewProvider, javax.inject.Provider<BackgroundManager> navigationUseCaseProvider, javax.inject.Provider<MainController> presenterProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<LegacyMover> moveUseCaseProvider) {
    this.viewProvider = viewProvider;
    this.navigationUseCaseProvider = navigationUseCaseProvider;
    this.presenterProvider = presenterProvider;
    this.resourceProvider = resourceProvider;
    this.moveUseCaseProvider = moveUseCaseProvider;
  }

  public static MainStoreFactory create(javax.inject.Provider<MainDispatcher> viewProvider, javax.inject.Provider<BackgroundManager> navigationUseCaseProvider, javax.inject.Provider<MainController> presenterProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<LegacyMover> moveUseCaseProvider) {
    return new MainStoreFactory(viewProvider, navigationUseCaseProvider, presenterProvider, resourceProvider, moveUseCaseProvider);
  }

  public static MainStore newInstance(MainDispatcher view, BackgroundManager navigationUseCase, MainController presenter, ResourceProvider resourceProvider, LegacyMover moveUseCase) {
    return new MainStore(view, navigationUseCase, presenter, resourceProvider, moveUseCase);
  }

  @Override
  public MainStore get() {
    // presenterProvider builds a MainController that also takes a MainDispatcher, a
    // BackgroundManager and a LegacyMover. Unless those providers return shared instances, the
    // store and its controller hold different objects of these types. The controller is resolved
    // before the resources and the mover.
    return newInstance(viewProvider.get(), navigationUseCaseProvider.get(), presenterProvider.get(), resourceProvider.get(), moveUseCaseProvider.get());
  }
}
