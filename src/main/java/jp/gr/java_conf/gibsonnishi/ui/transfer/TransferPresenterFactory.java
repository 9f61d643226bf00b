/*
 * Builds a TransferPresenter for Dagger from three Providers, which the constructor or create only
 * stores. get() fetches a TransferStore, a ResourceProvider and an SdCardMover in that order and
 * passes them to newInstance, which calls the TransferPresenter constructor.
 * TransferViewModelFactory requests a TransferPresenter through its own provider, together with
 * the same TransferStore and SdCardMover types. Whether presenter and view model share those
 * objects therefore depends on how those providers are scoped.
 */
package jp.gr.java_conf.gibsonnishi.ui.transfer;

import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.notification.SdCardMover;

public final class TransferPresenterFactory implements dagger.internal.Factory<TransferPresenter> {
  private final javax.inject.Provider<TransferStore> dispatcherProvider;

  private final javax.inject.Provider<ResourceProvider> resourceProvider;

  private final javax.inject.Provider<SdCardMover> transferUseCaseProvider;

  public TransferPresenterFactory(javax.inject.Provider<TransferStore> dispatcherProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<SdCardMover> transferUseCaseProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.resourceProvider = resourceProvider;
    this.transferUseCaseProvider = transferUseCaseProvider;
  }

  public static TransferPresenterFactory create(javax.inject.Provider<TransferStore> dispatcherProvider, javax.inject.Provider<ResourceProvider> resourceProvider, javax.inject.Provider<SdCardMover> transferUseCaseProvider) {
    return new TransferPresenterFactory(dispatcherProvider, resourceProvider, transferUseCaseProvider);
  }

  public static TransferPresenter newInstance(TransferStore dispatcher, ResourceProvider resourceProvider, SdCardMover transferUseCase) {
    return new TransferPresenter(dispatcher, resourceProvider, transferUseCase);
  }

  @Override
  public TransferPresenter get() {
    return newInstance(dispatcherProvider.get(), resourceProvider.get(), transferUseCaseProvider.get());
  }
}
