/*
 * Assembles MainStore from a dispatcher, a BackgroundManager, a MainController, resources and a
 * LegacyMover. The providers are stored without being called, and get() resolves each once and
 * passes them to the static newInstance. The controller arrives through actionCreatorProvider
 * rather than being built here, so how often a new one is made depends on that provider.
 */
package jp.gr.java_conf.gibsonnishi.ui.main;

import jp.gr.java_conf.gibsonnishi.core.BackgroundManager;
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover;

/**
 * Builds a new MainStore on each get().
 */
public final class MainStoreFactory implements dagger.internal.Factory<MainStore> {
  private final javax.inject.Provider<MainDispatcher> dispatcherProvider;

  /**
   * The name speaks of color changes, but the type is BackgroundManager.
   */
  private final javax.inject.Provider<BackgroundManager> changeColorUseCaseProvider;

  /**
   * Named as an action creator, but it supplies the MainController this store receives.
   */
  private final javax.inject.Provider<MainController> actionCreatorProvider;

  private final javax.inject.Provider<ResourceProvider> resourceProvider;

  /**
   * MainController takes a LegacyMover too; the two hold one mover only if this provider returns a
   * shared instance.
   */
  private final javax.inject.Provider<LegacyMover> legacyDataUseCaseProvider;

  public MainStoreFactory(javax.inject.Provider<MainDispatcher> dispatcherProvider, javax.inject.Provider<BackgroundManager> changeColorUseCaseProvider, javax.inject.Provider<MainController> actionCreatorProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<LegacyMover> legacyDataUseCaseProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.changeColorUseCaseProvider = changeColorUseCaseProvider;
    this.actionCreatorProvider = actionCreatorProvider;
    this.resourceProvider = resourceProvider;
    this.legacyDataUseCaseProvider = legacyDataUseCaseProvider;
  }

  public static MainStoreFactory create(javax.inject.Provider<MainDispatcher> dispatcherProvider, javax.inject.Provider<BackgroundManager> changeColorUseCaseProvider, javax.inject.Provider<MainController> actionCreatorProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<LegacyMover> legacyDataUseCaseProvider) {
    // Creates the factory without resolving any dependency.
    return new MainStoreFactory(dispatcherProvider, changeColorUseCaseProvider, actionCreatorProvider, resourceProvider, legacyDataUseCaseProvider);
  }

  public static MainStore newInstance(MainDispatcher dispatcher, BackgroundManager changeColorUseCase, MainController actionCreator, ResourceProvider resourceProvider, LegacyMover legacyDataUseCase) {
    // Argument order matches MainStore's constructor; every type differs, so a swap fails to
    // compile.
    return new MainStore(dispatcher, changeColorUseCase, actionCreator, resourceProvider, legacyDataUseCase);
  }

  @Override
  public MainStore get() {
    // actionCreatorProvider builds a MainController that also takes a MainDispatcher, a
    // BackgroundManager and a LegacyMover. Unless those providers return shared instances, the
    // store and its controller hold different objects of these types. The controller is resolved
    // before the resources and the mover.
    return newInstance(dispatcherProvider.get(), changeColorUseCaseProvider.get(), actionCreatorProvider.get(), resourceProvider.get(), legacyDataUseCaseProvider.get());
  }
}
