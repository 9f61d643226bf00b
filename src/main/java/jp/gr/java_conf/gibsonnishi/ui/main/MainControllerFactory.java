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
  private final javax.inject.Provider<MainDispatcher> viewModelProvider;

  private final javax.inject.Provider<BackgroundManager> navigationUseCaseProvider;

  private final javax.inject.Provider<LegacyMover> moveUseCaseProvider;

  private final javax.inject.Provider<AppSettings> settingsProvider;

  private final javax.inject.Provider<FileStorage> preferencesProvider;

  private final javax.inject.Provider<MediaSessionConnection> connectionProvider;

  private final javax.inject.Provider<SdCardMover> transferUseCaseProvider;

  public MainControllerFactory(javax.inject.Provider<MainDispatcher> viewModelProvider, javax.inject.Provider<BackgroundManager> navigationUseCaseProvider, javax.inject.Provider<LegacyMover> moveUseCaseProvider, javax.inject.Provider<AppSettings> settingsProvider, javax.inject.Provider<FileStorage> preferencesProvider, javax.inject.Provider<MediaSessionConnection> connectionProvider, javax.inject.Provider<SdCardMover> transferUseCaseProvider) {
    this.viewModelProvider = viewModelProvider;
    this.navigationUseCaseProvider = navigationUseCaseProvider;
    this.moveUseCaseProvider = moveUseCaseProvider;
    this.settingsProvider = settingsProvider;
    this.preferencesProvider = preferencesProvider;
    this.connectionProvider = connectionProvider;
    this.transferUseCaseProvider = transferUseCaseProvider;
  }

  public static MainControllerFactory create(javax.inject.Provider<MainDispatcher> viewModelProvider, javax.inject.Provider<BackgroundManager> navigationUseCaseProvider, javax.inject.Provider<LegacyMover> moveUseCaseProvider, javax.inject.Provider<AppSettings> settingsProvider, javax.inject.Provider<FileStorage> preferencesProvider, javax.inject.Provider<MediaSessionConnection> connectionProvider, javax.inject.Provider<SdCardMover> transferUseCaseProvider) {
    return new MainControllerFactory(viewModelProvider, navigationUseCaseProvider, moveUseCaseProvider, settingsProvider, preferencesProvider, connectionProvider, transferUseCaseProvider);
  }

  /**
   * Argument order must follow MainController's constructor. Some provider names differ from the
   * types they carry, so go by the type: viewModelProvider supplies a MainDispatcher and
   * preferencesProvider a FileStorage.
   */
  public static MainController newInstance(MainDispatcher viewModel, BackgroundManager navigationUseCase, LegacyMover moveUseCase, AppSettings settings, FileStorage preferences, MediaSessionConnection connection, SdCardMover transferUseCase) {
    return new MainController(viewModel, navigationUseCase, moveUseCase, settings, preferences, connection, transferUseCase);
  }

  @Override
  public MainController get() {
    // All seven providers are queried on each call, in constructor order. If any one throws, no
    // MainController is created.
    return newInstance(viewModelProvider.get(), navigationUseCaseProvider.get(), moveUseCaseProvider.get(), settingsProvider.get(), preferencesProvider.get(), connectionProvider.get(), transferUseCaseProvider.get());
  }
}
