/*
 * Connects MainController to Dagger's graph. The constructor or create captures seven providers,
 * and get() resolves one object from each and hands them to the static newInstance, which calls
 * MainController's constructor in the same order. The dependencies cover dispatching, background
 * handling, legacy and SD card moving, app settings, file storage and the media session. Nothing
 * is cached, so each get() makes another controller, and whether its dependencies are shared with
 * other objects rests on the providers' bindings.
 */
package jp.gr.java_conf.gibsonnishi.ui.main;

import jp.gr.java_conf.gibsonnishi.data.mediastore.AppSettings;
import jp.gr.java_conf.gibsonnishi.data.mediastore.FileStorage;
import jp.gr.java_conf.gibsonnishi.core.BackgroundManager;
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover;
import jp.gr.java_conf.gibsonnishi.notification.SdCardMover;
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaSessionConnection;

/**
 * Builds a MainController from seven providers and returns a new one on every get().
 */
public final class MainControllerFactory implements dagger.internal.Factory<MainController> {
  /**
   * MainStore also takes a MainDispatcher. The store and this controller see the same dispatcher
   * only if this provider returns one instance.
   */
  private final javax.inject.Provider<MainDispatcher> dispatcherProvider;

  /**
   * Named for a color use case, but its type is BackgroundManager; go by the type when rewiring.
   */
  private final javax.inject.Provider<BackgroundManager> changeColorUseCaseProvider;

  /**
   * Yields a LegacyMover despite its use-case name.
   */
  private final javax.inject.Provider<LegacyMover> legacyDataUseCaseProvider;

  private final javax.inject.Provider<AppSettings> appSettingRepositoryProvider;

  private final javax.inject.Provider<FileStorage> legacyMediaRepositoryProvider;

  /**
   * The same MediaSessionConnection type is taken by MediaActions, ListViewModel and
   * RecordingActionCreator. They share one connection object only if this provider returns it each
   * time.
   */
  private final javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider;

  /**
   * Its type is SdCardMover, the object SdCardMoverFactory builds.
   */
  private final javax.inject.Provider<SdCardMover> transferUseCaseProvider;

  public MainControllerFactory(javax.inject.Provider<MainDispatcher> dispatcherProvider, javax.inject.Provider<BackgroundManager> changeColorUseCaseProvider, javax.inject.Provider<LegacyMover> legacyDataUseCaseProvider, javax.inject.Provider<AppSettings> appSettingRepositoryProvider, javax.inject.Provider<FileStorage> legacyMediaRepositoryProvider, javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider, javax.inject.Provider<SdCardMover> transferUseCaseProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.changeColorUseCaseProvider = changeColorUseCaseProvider;
    this.legacyDataUseCaseProvider = legacyDataUseCaseProvider;
    this.appSettingRepositoryProvider = appSettingRepositoryProvider;
    this.legacyMediaRepositoryProvider = legacyMediaRepositoryProvider;
    this.mediaSessionConnectionProvider = mediaSessionConnectionProvider;
    this.transferUseCaseProvider = transferUseCaseProvider;
  }

  public static MainControllerFactory create(javax.inject.Provider<MainDispatcher> dispatcherProvider, javax.inject.Provider<BackgroundManager> changeColorUseCaseProvider, javax.inject.Provider<LegacyMover> legacyDataUseCaseProvider, javax.inject.Provider<AppSettings> appSettingRepositoryProvider, javax.inject.Provider<FileStorage> legacyMediaRepositoryProvider, javax.inject.Provider<MediaSessionConnection> mediaSessionConnectionProvider, javax.inject.Provider<SdCardMover> transferUseCaseProvider) {
    // Only stores the providers; none is called until get().
    return new MainControllerFactory(dispatcherProvider, changeColorUseCaseProvider, legacyDataUseCaseProvider, appSettingRepositoryProvider, legacyMediaRepositoryProvider, mediaSessionConnectionProvider, transferUseCaseProvider);
  }

  /**
   * Argument order must follow MainController's constructor. The provider names follow its
   * parameter names, so dispatcherProvider supplies a MainDispatcher and
   * legacyMediaRepositoryProvider a FileStorage.
   */
  public static MainController newInstance(MainDispatcher dispatcher, BackgroundManager changeColorUseCase, LegacyMover legacyDataUseCase, AppSettings appSettingRepository, FileStorage legacyMediaRepository, MediaSessionConnection mediaSessionConnection, SdCardMover transferUseCase) {
    return new MainController(dispatcher, changeColorUseCase, legacyDataUseCase, appSettingRepository, legacyMediaRepository, mediaSessionConnection, transferUseCase);
  }

  @Override
  public MainController get() {
    // All seven providers are queried on each call, in constructor order. If any one throws, no
    // MainController is created.
    return newInstance(dispatcherProvider.get(), changeColorUseCaseProvider.get(), legacyDataUseCaseProvider.get(), appSettingRepositoryProvider.get(), legacyMediaRepositoryProvider.get(), mediaSessionConnectionProvider.get(), transferUseCaseProvider.get());
  }
}
