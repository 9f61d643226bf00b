/*
 * Sets TransferService's TransferNotifier and SdCardMover by writing directly into its fields,
 * with one static method per field and no state shared between them.
 */
package jp.gr.java_conf.gibsonnishi.service;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.notification.SdCardMover;
import jp.gr.java_conf.gibsonnishi.notification.TransferNotifier;

public final class TransferServiceInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.service.TransferService.transferNotificationUseCase")
  public static void injectTransferNotificationUseCase(TransferService instance, TransferNotifier transferNotificationUseCase) {
    instance.transferNotificationUseCase = transferNotificationUseCase;
  }

  /**
   * The annotation holds the target field's fully qualified name as a string, so renaming
   * transferUseCase in TransferService means changing this string as well.
   */
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.service.TransferService.transferUseCase")
  public static void injectTransferUseCase(TransferService instance, SdCardMover transferUseCase) {
    instance.transferUseCase = transferUseCase;
  }
}
