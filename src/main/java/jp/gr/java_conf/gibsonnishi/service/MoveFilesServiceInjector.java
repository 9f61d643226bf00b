/*
 * Gives a MoveFilesService its LegacyMover and MoveFilesNotification by writing directly into its
 * fields. There is one static setter per field, and neither reads the other's field, so they can
 * run in any order.
 */
package jp.gr.java_conf.gibsonnishi.service;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover;
import jp.gr.java_conf.gibsonnishi.legacymove.MoveFilesNotification;

public final class MoveFilesServiceInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.service.MoveFilesService.legacyDataUseCase")
  public static void injectLegacyDataUseCase(MoveFilesService instance, LegacyMover legacyDataUseCase) {
    // The assignment is made from this class, so legacyDataUseCase cannot be private in
    // MoveFilesService.
    instance.legacyDataUseCase = legacyDataUseCase;
  }

  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.service.MoveFilesService.moveFilesNotificationUseCase")
  public static void injectMoveFilesNotificationUseCase(MoveFilesService instance, MoveFilesNotification moveFilesNotificationUseCase) {
    instance.moveFilesNotificationUseCase = moveFilesNotificationUseCase;
  }
}
