/*
 * Fills in a RecordingService's RecordingController and RecordingNotificationBuilder by assigning
 * its fields directly. Each setter touches only its own field and reads nothing, so the order of
 * the two calls does not matter. Calling one again replaces the value it set before.
 */
package jp.gr.java_conf.gibsonnishi.service;

import dagger.internal.InjectedFieldSignature;

import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingController;
import jp.gr.java_conf.gibsonnishi.di.data.RecordingNotificationBuilder;

public final class RecordingServiceInjector {
  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.service.RecordingService.recordingEngine")
  public static void injectRecordingEngine(RecordingService instance, RecordingController recordingEngine) {
    instance.recordingEngine = recordingEngine;
  }

  @InjectedFieldSignature("jp.gr.java_conf.gibsonnishi.service.RecordingService.recordingNotificationUseCase")
  public static void injectRecordingNotificationUseCase(RecordingService instance, RecordingNotificationBuilder recordingNotificationUseCase) {
    instance.recordingNotificationUseCase = recordingNotificationUseCase;
  }
}
