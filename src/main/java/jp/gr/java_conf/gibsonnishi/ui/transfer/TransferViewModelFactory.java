/*
 * Builds a TransferViewModel for Dagger: on each get() the stored providers are asked for a
 * TransferStore, a TransferPresenter and an SdCardMover, and newInstance passes these to the
 * TransferViewModel constructor.
 */
package jp.gr.java_conf.gibsonnishi.ui.transfer;

import jp.gr.java_conf.gibsonnishi.notification.SdCardMover;

public final class TransferViewModelFactory implements dagger.internal.Factory<TransferViewModel> {
  private final javax.inject.Provider<TransferStore> dispatcherProvider;

  private final javax.inject.Provider<TransferPresenter> actionCreatorProvider;

  private final javax.inject.Provider<SdCardMover> transferUseCaseProvider;

  /**
   * The field actionCreatorProvider holds TransferPresenter values, the type
   * TransferPresenterFactory builds. All three parameter types differ, so the compiler rejects any
   * reordering.
   */
  public TransferViewModelFactory(javax.inject.Provider<TransferStore> dispatcherProvider, javax.inject.Provider<TransferPresenter> actionCreatorProvider, javax.inject.Provider<SdCardMover> transferUseCaseProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.actionCreatorProvider = actionCreatorProvider;
    this.transferUseCaseProvider = transferUseCaseProvider;
  }

  public static TransferViewModelFactory create(javax.inject.Provider<TransferStore> dispatcherProvider, javax.inject.Provider<TransferPresenter> actionCreatorProvider, javax.inject.Provider<SdCardMover> transferUseCaseProvider) {
    return new TransferViewModelFactory(dispatcherProvider, actionCreatorProvider, transferUseCaseProvider);
  }

  public static TransferViewModel newInstance(TransferStore dispatcher, TransferPresenter actionCreator, SdCardMover transferUseCase) {
    return new TransferViewModel(dispatcher, actionCreator, transferUseCase);
  }

  @Override
  public TransferViewModel get() {
    // One value per provider per call; a throwing provider stops the rest, and no view model is
    // returned.
    return newInstance(dispatcherProvider.get(), actionCreatorProvider.get(), transferUseCaseProvider.get());
  }
}
