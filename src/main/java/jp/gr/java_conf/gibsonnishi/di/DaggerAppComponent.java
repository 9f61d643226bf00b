/*
 * Builds the app's dependency graph with Dagger's runtime helpers. The nested builder takes the
 * Application, build() constructs the component, and initialize() assigns the app-wide providers
 * in dependency order. inject(App) gives the application a DispatchingAndroidInjector whose map
 * sends nine Android classes (four activities, two fragments, three services) to per-class
 * subcomponent factories. Each subcomponent is created for one injected object and builds its own
 * dispatcher, store and view-model providers on top of the root's shared fields. Dialog and
 * child-fragment subcomponents are inner classes of their parent subcomponent, so they reuse the
 * parent's injector map and view-model providers.
 */
package jp.gr.java_conf.gibsonnishi.di;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Handler;

import androidx.lifecycle.ViewModel;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import jp.gr.java_conf.gibsonnishi.App;
import jp.gr.java_conf.gibsonnishi.ads.BannerAdManager;
import jp.gr.java_conf.gibsonnishi.core.BackgroundManager;
import jp.gr.java_conf.gibsonnishi.core.BackgroundManagerFactory;
import jp.gr.java_conf.gibsonnishi.core.TimeFormatterFactory;
import jp.gr.java_conf.gibsonnishi.core.TickerFactory;
import jp.gr.java_conf.gibsonnishi.core.RatingPromptManager;
import jp.gr.java_conf.gibsonnishi.core.RatingPromptManagerFactory;
import jp.gr.java_conf.gibsonnishi.core.ElapsedTimerFactory;
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider;
import jp.gr.java_conf.gibsonnishi.core.SaveDirectoryManagerFactory;
import jp.gr.java_conf.gibsonnishi.core.SaveDirectoryManager;
import jp.gr.java_conf.gibsonnishi.di.data.AudioSettingsDetector;
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingFileWriterFactory;
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingControllerFactory;
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingErrorMessageProvider;
import jp.gr.java_conf.gibsonnishi.di.data.RecordingInfoFormatter;
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingErrorMessageProviderFactory;
import jp.gr.java_conf.gibsonnishi.di.presenter.WaveHeaderWriter;
import jp.gr.java_conf.gibsonnishi.di.presenter.WaveHeaderWriterFactory;
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover;
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMoverFactory;
import jp.gr.java_conf.gibsonnishi.legacymove.MoveFilesNotification;
import jp.gr.java_conf.gibsonnishi.di.data.RecordCreator;
import jp.gr.java_conf.gibsonnishi.di.data.RecordCreatorFactory;
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingController;
import jp.gr.java_conf.gibsonnishi.di.data.AudioSettingsDetectorFactory;
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingFileWriter;
import jp.gr.java_conf.gibsonnishi.di.data.RecordingInfoFormatterFactory;
import jp.gr.java_conf.gibsonnishi.di.data.RecordingNotificationBuilder;
import jp.gr.java_conf.gibsonnishi.notification.SdCardMover;
import jp.gr.java_conf.gibsonnishi.notification.TransferNotifier;
import jp.gr.java_conf.gibsonnishi.notification.SdCardMoverFactory;
import jp.gr.java_conf.gibsonnishi.data.mediastore.AppSettings;
import jp.gr.java_conf.gibsonnishi.data.mediastore.AppSettingsFactory;
import jp.gr.java_conf.gibsonnishi.data.mediastore.StartupPreferencesFactory;
import jp.gr.java_conf.gibsonnishi.data.mediastore.FileStorageFactory;
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettingsFactory;
import jp.gr.java_conf.gibsonnishi.data.mediastore.StorageStateProviderFactory;
import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaStoreAudioSourceFactory;
import jp.gr.java_conf.gibsonnishi.data.mediastore.FileStorage;
import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaStoreAudioSource;
import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaStoreRepository;
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings;
import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaStoreRepositoryFactory;
import jp.gr.java_conf.gibsonnishi.data.mediastore.StartupPreferences;
import jp.gr.java_conf.gibsonnishi.data.mediastore.StorageStateProvider;
import jp.gr.java_conf.gibsonnishi.flux.di.DaggerViewModelFactory;
import jp.gr.java_conf.gibsonnishi.service.MoveFilesService;
import jp.gr.java_conf.gibsonnishi.service.MoveFilesServiceInjector;
import jp.gr.java_conf.gibsonnishi.service.RecordingService;
import jp.gr.java_conf.gibsonnishi.service.RecordingServiceInjector;
import jp.gr.java_conf.gibsonnishi.service.TransferService;
import jp.gr.java_conf.gibsonnishi.service.TransferServiceInjector;
import jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyFilesActivity;
import jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyFilesActivityInjector;
import jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyFilesPresenter;
import jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyFilesPresenterFactory;
import jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyFilesViewModel;
import jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyFilesViewModelFactory;
import jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyScreen;
import jp.gr.java_conf.gibsonnishi.ui.legacy.fragment.MoveFragment;
import jp.gr.java_conf.gibsonnishi.ui.legacy.fragment.MoveStatusFragment;
import jp.gr.java_conf.gibsonnishi.ui.legacy.fragment.MoveStatusFragmentInjector;
import jp.gr.java_conf.gibsonnishi.ui.legacy.fragment.TutorialFragment;
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivity;
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivityInjector;
import jp.gr.java_conf.gibsonnishi.ui.main.MainController;
import jp.gr.java_conf.gibsonnishi.ui.main.MainControllerFactory;
import jp.gr.java_conf.gibsonnishi.ui.main.MainDispatcher;
import jp.gr.java_conf.gibsonnishi.ui.main.MainStore;
import jp.gr.java_conf.gibsonnishi.ui.main.MainStoreFactory;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog.WarningLegacyDirectoryDialogFragment;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog.WarningLegacyDirectoryDialogFragmentInjector;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.DeleteDialogFragment;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.DeleteDialogFragmentInjector;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.DialogDispatcher;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.ListViewModel;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.ListViewModelFactory;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.MediaActions;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.MediaActionsFactory;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.MediaListFragment;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.MediaListFragmentInjector;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.RenameDialogFragment;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.RenameDialogFragmentInjector;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.SortDialogFragment;
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.SortDialogFragmentInjector;
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.ActionDispatcher;
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.AudioRecordConfigErrorDialog;
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.AudioRecordConfigErrorDialogInjector;
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.RecordingActionCreator;
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.RecordingActionCreatorFactory;
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.RecordingFragment;
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.RecordingFragmentInjector;
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.RecordingStore;
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.RecordingStoreFactory;
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.ReviewDialogFragment;
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.ReviewDialogFragmentInjector;
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingActionCreator;
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingActionCreatorFactory;
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingActivity;
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingActivityInjector;
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingDispatcher;
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingViewModel;
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingViewModelFactory;
import jp.gr.java_conf.gibsonnishi.ui.setting.dialog.SamplingRateDialogFragment;
import jp.gr.java_conf.gibsonnishi.ui.setting.dialog.SamplingRateDialogFragmentInjector;
import jp.gr.java_conf.gibsonnishi.ui.setting.dialog.SaveStorageDialogFragment;
import jp.gr.java_conf.gibsonnishi.ui.setting.dialog.SaveStorageDialogFragmentInjector;
import jp.gr.java_conf.gibsonnishi.ui.transfer.MediaTransferActivity;
import jp.gr.java_conf.gibsonnishi.ui.transfer.MediaTransferActivityInjector;
import jp.gr.java_conf.gibsonnishi.ui.transfer.TransferPresenter;
import jp.gr.java_conf.gibsonnishi.ui.transfer.TransferPresenterFactory;
import jp.gr.java_conf.gibsonnishi.ui.transfer.TransferStore;
import jp.gr.java_conf.gibsonnishi.ui.transfer.TransferViewModel;
import jp.gr.java_conf.gibsonnishi.ui.transfer.TransferViewModelFactory;
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaSessionConnection;

/**
 * Root component. Its fields hold app-wide providers and are assigned once, in initialize(). The
 * subcomponent classes are inner (non-static) classes so they can read those fields through
 * DaggerAppComponent.this.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * The nine injector-factory fields are the values of the root dispatch map. Each one is an
   * anonymous Provider whose get() returns a new builder, and no Provider in this class wraps them
   * in DoubleCheck.
   */
  private Provider<MainActivitySubcomponent.Factory> mainActivityInjectorFactory;

  private Provider<SettingActivitySubcomponent.Factory> settingActivityInjectorFactory;

  private Provider<MediaTransferActivitySubcomponent.Factory>
      mediaTransferActivityInjectorFactory;

  private Provider<LegacyFilesActivitySubcomponent.Factory>
      legacyFilesActivityInjectorFactory;

  private Provider<MediaListFragmentSubcomponent.Factory> mediaListFragmentInjectorFactory;

  private Provider<RecordingFragmentSubcomponent.Factory> recordingFragmentInjectorFactory;

  private Provider<RecordingServiceSubcomponent.Factory> recordingServiceInjectorFactory;

  private Provider<TransferServiceSubcomponent.Factory> transferServiceInjectorFactory;

  private Provider<MoveFilesServiceSubcomponent.Factory> moveFilesServiceInjectorFactory;

  /**
   * Raw Provider set by InstanceFactory.create, so every get() returns the one Application given
   * to the builder. Most app-level factories below receive this provider, and so do the
   * notification and notifier factories of the service subcomponents.
   */
  private Provider application;

  /**
   * Shared by MainController and MainStore. Because it is DoubleCheck'd, both receive the same
   * BackgroundManager for the life of the component.
   */
  private Provider<BackgroundManager> backgroundManagerProvider;

  /**
   * Root of the storage chain. Its instance reaches MediaStoreAudioSource and RecordingSettings,
   * and through the audio source it reaches FileStorage, MediaStoreRepository and
   * StorageStateProvider.
   */
  private Provider<SaveDirectoryManager> saveDirectoryManagerProvider;

  private Provider<MediaStoreAudioSource> mediaStoreAudioSourceProvider;

  /**
   * One FileStorage is shared by LegacyMover, SettingActionCreator and MainController.
   */
  private Provider<FileStorage> fileStorageProvider;

  /**
   * One LegacyMover is reused by MoveFilesService, the legacy-files presenter and view model, the
   * setting action creator and view model, MainController and MainStore.
   */
  private Provider<LegacyMover> legacyMoverProvider;

  /**
   * Read by MediaActions, MainController and the legacy-directory warning dialog, all of which
   * receive the same AppSettings instance.
   */
  private Provider<AppSettings> appSettingsProvider;

  /**
   * A single MediaSessionConnection is shared by the recording action creator, MediaActions,
   * ListViewModel and MainController.
   */
  private Provider<MediaSessionConnection> mediaSessionConnection;

  private Provider<ContentResolver> contentResolver;

  /**
   * Shared by SdCardMover, the recording action creator, MediaActions and ListViewModel. It is
   * built from the content resolver and the audio source, so both of those must be assigned first.
   */
  private Provider<MediaStoreRepository> mediaStoreRepository;

  private Provider<StorageStateProvider> storageStateProvider;

  private Provider<Handler> handler;

  /**
   * The transfer use case. TransferService, TransferPresenter, TransferViewModel and
   * MainController all get this one SdCardMover.
   */
  private Provider<SdCardMover> sdCardMoverProvider;

  /**
   * Used by most presenters, stores and dialogs in every subcomponent. Dialog injectors call get()
   * on it directly, and since it is cached each dialog receives the same ResourceProvider.
   */
  private Provider<ResourceProvider> resourceProvider;

  /**
   * Feeds AudioSettingsDetector, RecordingErrorMessageProvider, the recording action creator and
   * store, and the setting action creator and view model.
   */
  private Provider<RecordingSettings> recordingSettingsProvider;

  private Provider<RecordCreator> recordCreatorProvider;

  private Provider<WaveHeaderWriter> waveHeaderWriterProvider;

  private Provider<RecordingFileWriter> recordingFileWriterProvider;

  private Provider<RecordingInfoFormatter> recordingInfoFormatterProvider;

  /**
   * Holds the one RecordingController that the recording service, action creator and store share;
   * see the comment where it is assigned.
   */
  private Provider<RecordingController> recordingControllerProvider;

  private Provider<AudioSettingsDetector> audioSettingsDetectorProvider;

  private Provider<StartupPreferences> startupPreferencesProvider;

  private Provider<RatingPromptManager> ratingPromptManagerProvider;

  /**
   * Only the recording action creator reads it.
   */
  private Provider<RecordingErrorMessageProvider> recordingErrorMessageProvider;

  /**
   * Private. AppComponentBuilder.build() calls it only after checkBuilderRequirement has passed,
   * so applicationParam is non-null here. All provider fields are assigned before the constructor
   * returns.
   */
  private DaggerAppComponent(Application applicationParam) {

    initialize(applicationParam);
  }

  /**
   * Returns a fresh builder each call. setApplication must be called on it before build(), or
   * build() throws.
   */
  public static AppComponent.Builder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Builds a new dispatcher and a new map on every call; nothing caches them. injectApp,
   * injectBaseApplication and injectMediaTransferActivity call this. The second, string-keyed map
   * is empty, so the dispatcher can resolve a request only by the injected object's class.
   */
  private DispatchingAndroidInjector<Object> createDispatchingInjector() {
    return DispatchingAndroidInjector_Factory.newInstance(
        createInjectorMap(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  /**
   * The size hint of 9 matches the nine put() calls. The raw (Provider) casts let a Provider of a
   * specific subcomponent Factory type be stored in a map typed for AndroidInjector.Factory<?>.
   * The map reads the fields at call time, so it is only valid once initialize() has run, and it
   * always has by the time inject() can be called.
   */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> createInjectorMap() {
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(9)
        .put(MainActivity.class, (Provider) mainActivityInjectorFactory)
        .put(SettingActivity.class, (Provider) settingActivityInjectorFactory)
        .put(MediaTransferActivity.class, (Provider) mediaTransferActivityInjectorFactory)
        .put(LegacyFilesActivity.class, (Provider) legacyFilesActivityInjectorFactory)
        .put(MediaListFragment.class, (Provider) mediaListFragmentInjectorFactory)
        .put(RecordingFragment.class, (Provider) recordingFragmentInjectorFactory)
        .put(RecordingService.class, (Provider) recordingServiceInjectorFactory)
        .put(TransferService.class, (Provider) transferServiceInjectorFactory)
        .put(MoveFilesService.class, (Provider) moveFilesServiceInjectorFactory)
        .build();
  }

  /**
   * Assignment order matters here. Each factory's create() receives the current value of the
   * fields passed to it, so a provider must be assigned before any later line hands it on. If
   * saveDirectoryManagerProvider were moved below mediaStoreAudioSourceProvider,
   * MediaStoreAudioSourceFactory would be given a null provider. Wrapping in DoubleCheck defers
   * creation to the first get() and then keeps that one instance for the life of this component.
   * Unwrapped providers go back to their factory on every get().
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Application applicationParam) {
    // The nine injector factories depend on no other field, so they go first. Their get() returns
    // a new builder each time. The builders are inner classes with no fields of their own, so a
    // new one per request costs one small allocation and keeps no state between injections.
    this.mainActivityInjectorFactory =
        new Provider<MainActivitySubcomponent.Factory>() {
          @Override
          public MainActivitySubcomponent.Factory get() {
            return new MainSubcomponentBuilder();
          }
        };
    this.settingActivityInjectorFactory =
        new Provider<SettingActivitySubcomponent.Factory>() {
          @Override
          public SettingActivitySubcomponent.Factory get() {
            return new SettingSubcomponentBuilder();
          }
        };
    this.mediaTransferActivityInjectorFactory =
        new Provider<MediaTransferActivitySubcomponent.Factory>() {
          @Override
          public MediaTransferActivitySubcomponent.Factory get() {
            return new MediaTransferSubcomponentBuilder();
          }
        };
    this.legacyFilesActivityInjectorFactory =
        new Provider<LegacyFilesActivitySubcomponent.Factory>() {
          @Override
          public LegacyFilesActivitySubcomponent.Factory get() {
            return new LegacyFilesSubcomponentBuilder();
          }
        };
    this.mediaListFragmentInjectorFactory =
        new Provider<MediaListFragmentSubcomponent.Factory>() {
          @Override
          public MediaListFragmentSubcomponent.Factory get() {
            return new MediaListFragmentSubcomponentBuilder();
          }
        };
    this.recordingFragmentInjectorFactory =
        new Provider<RecordingFragmentSubcomponent.Factory>() {
          @Override
          public RecordingFragmentSubcomponent.Factory get() {
            return new RecordingFragmentSubcomponentBuilder();
          }
        };
    this.recordingServiceInjectorFactory =
        new Provider<RecordingServiceSubcomponent.Factory>() {
          @Override
          public RecordingServiceSubcomponent.Factory get() {
            return new RecordingServiceSubcomponentBuilder();
          }
        };
    this.transferServiceInjectorFactory =
        new Provider<TransferServiceSubcomponent.Factory>() {
          @Override
          public TransferServiceSubcomponent.Factory get() {
            return new TransferServiceSubcomponentBuilder();
          }
        };
    this.moveFilesServiceInjectorFactory =
        new Provider<MoveFilesServiceSubcomponent.Factory>() {
          @Override
          public MoveFilesServiceSubcomponent.Factory get() {
            return new MoveFilesServiceSubcomponentBuilder();
          }
        };
    // Wrapped first, because nearly every factory after it takes this.application and would
    // otherwise capture a null field.
    this.application = InstanceFactory.create(applicationParam);
    // Depends only on the application.
    this.backgroundManagerProvider =
        DoubleCheck.provider(BackgroundManagerFactory.create(this.application));
    // Must precede both mediaStoreAudioSourceProvider and recordingSettingsProvider, which receive
    // it.
    this.saveDirectoryManagerProvider = DoubleCheck.provider(SaveDirectoryManagerFactory.create(this.application));
    // Second link of the storage chain. It is handed on to fileStorageProvider,
    // mediaStoreRepository and storageStateProvider below, so it must be assigned before all
    // three.
    this.mediaStoreAudioSourceProvider =
        DoubleCheck.provider(
            MediaStoreAudioSourceFactory.create(this.application, this.saveDirectoryManagerProvider));
    // Must come after mediaStoreAudioSourceProvider and before legacyMoverProvider, which takes
    // it.
    this.fileStorageProvider =
        DoubleCheck.provider(
            FileStorageFactory.create(this.application, this.mediaStoreAudioSourceProvider));
    // The chain is saveDirectoryManager, then audio source, then file storage, then this mover.
    // Only the first get() walks the chain; later gets return the cached mover.
    this.legacyMoverProvider =
        DoubleCheck.provider(
            LegacyMoverFactory.create(this.application, this.fileStorageProvider));
    this.appSettingsProvider = DoubleCheck.provider(AppSettingsFactory.create(this.application));
    this.mediaSessionConnection =
        DoubleCheck.provider(MediaSessionConnectionFactory.create(this.application));
    // Assigned just before mediaStoreRepository, its only consumer.
    this.contentResolver = DoubleCheck.provider(ContentResolverFactory.create(this.application));
    // Needs contentResolver and mediaStoreAudioSourceProvider, both assigned above.
    this.mediaStoreRepository =
        DoubleCheck.provider(
            MediaStoreRepositoryFactory.create(
                this.application, this.contentResolver, this.mediaStoreAudioSourceProvider));
    this.storageStateProvider =
        DoubleCheck.provider(
            StorageStateProviderFactory.create(this.application, this.mediaStoreAudioSourceProvider));
    // HandlerFactory takes no arguments. This single Handler is shared by the transfer use case
    // and the RecordingController.
    this.handler = DoubleCheck.provider(HandlerFactory.create());
    // Needs four earlier fields. mediaStoreRepository, storageStateProvider and handler are the
    // three that this ordering depends on, so all three must already be set.
    this.sdCardMoverProvider =
        DoubleCheck.provider(
            SdCardMoverFactory.create(
                this.application,
                this.mediaStoreRepository,
                this.storageStateProvider,
                this.handler));
    // Depends only on the application, yet it sits here because it must precede
    // recordingErrorMessageProvider and every subcomponent's use of it, and those run later.
    this.resourceProvider =
        DoubleCheck.provider(ResourceProviderFactory.create(this.application));
    // Receives saveDirectoryManagerProvider. It must be assigned before
    // audioSettingsDetectorProvider and recordingErrorMessageProvider, which take it.
    this.recordingSettingsProvider =
        DoubleCheck.provider(
            RecordingSettingsFactory.create(this.application, this.saveDirectoryManagerProvider));
    // getInstance() takes no arguments. DoubleCheck still makes the first RecordCreator the only
    // one for this component, shared by RecordingController and the recording action creator.
    this.recordCreatorProvider = DoubleCheck.provider(RecordCreatorFactory.getInstance());
    // Must be set before recordingFileWriterProvider, its only consumer.
    this.waveHeaderWriterProvider = DoubleCheck.provider(WaveHeaderWriterFactory.getInstance());
    // Combines the application with the cached WaveHeaderWriter. Its result goes only into
    // RecordingControllerFactory.
    this.recordingFileWriterProvider =
        DoubleCheck.provider(
            RecordingFileWriterFactory.create(this.application, this.waveHeaderWriterProvider));
    // This is the only app-level binding in this method without DoubleCheck, so nothing in this
    // class caches a RecordingInfoFormatter. Every get() goes back to RecordingInfoFormatterFactory,
    // including the gets made through RecordingControllerFactory and the recording fragment's action
    // creator.
    this.recordingInfoFormatterProvider = RecordingInfoFormatterFactory.create(this.application);
    // This field provides a RecordingController and is DoubleCheck'd, so the recording service,
    // the recording action creator and the recording store all share one instance. It depends on
    // recordCreatorProvider, recordingFileWriterProvider, recordingInfoFormatterProvider and
    // handler, so all four must already be assigned.
    this.recordingControllerProvider =
        DoubleCheck.provider(
            RecordingControllerFactory.create(
                this.recordCreatorProvider,
                this.recordingFileWriterProvider,
                ElapsedTimerFactory.getInstance(),
                this.recordingInfoFormatterProvider,
                this.handler));
    // Reads only recordingSettingsProvider, which is set above.
    this.audioSettingsDetectorProvider =
        DoubleCheck.provider(AudioSettingsDetectorFactory.create(this.recordingSettingsProvider));
    // Must precede ratingPromptManagerProvider, which takes it.
    this.startupPreferencesProvider =
        DoubleCheck.provider(StartupPreferencesFactory.create(this.application));
    // One RatingPromptManager is shared by the recording action creator and ReviewDialogFragment.
    this.ratingPromptManagerProvider =
        DoubleCheck.provider(
            RatingPromptManagerFactory.create(this.application, this.startupPreferencesProvider));
    // The last app-level binding. Both of its inputs, resourceProvider and
    // recordingSettingsProvider, are already assigned, so nothing else depends on where it sits.
    this.recordingErrorMessageProvider =
        DoubleCheck.provider(
            RecordingErrorMessageProviderFactory.create(
                this.resourceProvider, this.recordingSettingsProvider));
  }

  /**
   * Puts a fresh dispatching injector into the App. Later Android injection requests go through
   * that injector, which looks up the requested object's class in the nine-entry map and builds
   * the matching subcomponent from that class's factory.
   */
  private App injectApp(App instance) {
    dagger.android.DaggerApplication_MembersInjector.injectAndroidInjector(instance, createDispatchingInjector());
    return instance;
  }

  /**
   * Does the same as injectApp for the base DaggerApplication type, so both inject overloads leave
   * the application holding an equivalent dispatcher.
   */
  private dagger.android.support.DaggerApplication injectBaseApplication(dagger.android.support.DaggerApplication instance) {
    dagger.android.DaggerApplication_MembersInjector.injectAndroidInjector(instance, createDispatchingInjector());
    return instance;
  }

  /**
   * Entry point for the base application type. It delegates to injectBaseApplication.
   */
  @Override
  public void inject(dagger.android.support.DaggerApplication instance) {
    injectBaseApplication(instance);
  }

  /**
   * Entry point for the concrete App type. It delegates to injectApp.
   */
  @Override
  public void inject(App instance) {
    injectApp(instance);
  }

  /**
   * One instance is created per MoveFilesService injection. It adds a notification provider and
   * takes the LegacyMover from the root.
   */
  private final class MoveFilesServiceSubcomponentImpl
      implements MoveFilesServiceSubcomponent {
    /**
     * Cached per subcomponent. Because injection calls get() once, each service instance gets its
     * own MoveFilesNotification.
     */
    private Provider<MoveFilesNotification> moveFilesNotificationProvider;

    private MoveFilesServiceSubcomponentImpl(MoveFilesService service) {

      initialize(service);
    }

    /**
     * The service argument is not read. The only per-instance binding is built from the root's
     * application provider, reached through DaggerAppComponent.this.
     */
    private void initialize(MoveFilesService service) {
      this.moveFilesNotificationProvider =
          DoubleCheck.provider(
              MoveFilesNotificationFactory.create(DaggerAppComponent.this.application));
    }

    private MoveFilesService injectMoveFilesService(MoveFilesService instance) {
      // legacyMoverProvider is DoubleCheck'd, so every service instance gets the same LegacyMover.
      MoveFilesServiceInjector.injectLegacyDataUseCase(
          instance, DaggerAppComponent.this.legacyMoverProvider.get());
      // Set after the legacy data use case. Both are field injections, so neither depends on the
      // other.
      MoveFilesServiceInjector.injectMoveFilesNotificationUseCase(
          instance, moveFilesNotificationProvider.get());
      return instance;
    }

    @Override
    public void inject(MoveFilesService service) {
      injectMoveFilesService(service);
    }
  }

  /**
   * Stateless. Each create() builds a new subcomponent with its own notification provider.
   */
  private final class MoveFilesServiceSubcomponentBuilder
      implements MoveFilesServiceSubcomponent.Factory {
    @Override
    public MoveFilesServiceSubcomponent create(MoveFilesService service) {
      // Throws NullPointerException on a null service, so no subcomponent is built for null.
      Preconditions.checkNotNull(service);
      return new MoveFilesServiceSubcomponentImpl(service);
    }
  }

  /**
   * One instance is created per TransferService injection. The notifier is built from this
   * subcomponent's own TransferServiceModule and the root's application.
   */
  private final class TransferServiceSubcomponentImpl
      implements TransferServiceSubcomponent {
    /**
     * Cached per subcomponent, so the notifier is created on the first get() during injection and
     * is not shared with other service instances.
     */
    private Provider<TransferNotifier> transferNotifierProvider;

    private TransferServiceSubcomponentImpl(
        TransferServiceModule transferServiceModuleParam, TransferService service) {

      initialize(transferServiceModuleParam, service);
    }

    /**
     * The module is passed straight into TransferNotifierFactory. The service argument is not
     * read.
     */
    private void initialize(
        final TransferServiceModule transferServiceModuleParam, TransferService service) {
      this.transferNotifierProvider =
          DoubleCheck.provider(
              TransferNotifierFactory.create(
                  transferServiceModuleParam, DaggerAppComponent.this.application));
    }

    /**
     * The transfer use case comes from the root's cached SdCardMover, so the service and the
     * transfer screen act on the same mover.
     */
    private TransferService injectTransferService(TransferService instance) {
      TransferServiceInjector.injectTransferUseCase(
          instance, DaggerAppComponent.this.sdCardMoverProvider.get());
      TransferServiceInjector.injectTransferNotificationUseCase(instance, transferNotifierProvider.get());
      return instance;
    }

    @Override
    public void inject(TransferService service) {
      injectTransferService(service);
    }
  }

  private final class TransferServiceSubcomponentBuilder
      implements TransferServiceSubcomponent.Factory {
    @Override
    public TransferServiceSubcomponent create(TransferService service) {
      Preconditions.checkNotNull(service);
      // Each create() passes a new TransferServiceModule.
      return new TransferServiceSubcomponentImpl(new TransferServiceModule(), service);
    }
  }

  /**
   * One instance is created per RecordingService injection. It adds a notification builder made
   * from its own RecordingServiceModule.
   */
  private final class RecordingServiceSubcomponentImpl
      implements RecordingServiceSubcomponent {
    /**
     * Cached per subcomponent. Each service instance gets a RecordingNotificationBuilder built
     * from that subcomponent's module.
     */
    private Provider<RecordingNotificationBuilder> notificationBuilderProvider;

    private RecordingServiceSubcomponentImpl(
        RecordingServiceModule recordingServiceModuleParam, RecordingService service) {

      initialize(recordingServiceModuleParam, service);
    }

    /**
     * Only the module and the root application reach the factory. The service argument is not
     * read.
     */
    private void initialize(
        final RecordingServiceModule recordingServiceModuleParam, RecordingService service) {
      this.notificationBuilderProvider =
          DoubleCheck.provider(
              RecordingNotificationBuilderFactory.create(
                  recordingServiceModuleParam, DaggerAppComponent.this.application));
    }

    private RecordingService injectRecordingService(RecordingService instance) {
      // The RecordingController is the app-wide instance that the recording fragment's store
      // also receives.
      RecordingServiceInjector.injectRecordingEngine(
          instance, DaggerAppComponent.this.recordingControllerProvider.get());
      // Injected after the recording engine. The two are independent field injections.
      RecordingServiceInjector.injectRecordingNotificationUseCase(
          instance, notificationBuilderProvider.get());
      return instance;
    }

    @Override
    public void inject(RecordingService service) {
      injectRecordingService(service);
    }
  }

  private final class RecordingServiceSubcomponentBuilder
      implements RecordingServiceSubcomponent.Factory {
    @Override
    public RecordingServiceSubcomponent create(RecordingService service) {
      Preconditions.checkNotNull(service);
      // Each create() passes a new RecordingServiceModule.
      return new RecordingServiceSubcomponentImpl(new RecordingServiceModule(), service);
    }
  }

  /**
   * Injects RecordingFragment, which the app map routes through recordingFragmentInjectorFactory.
   * It also owns the factories for the fragment's two dialogs.
   */
  private final class RecordingFragmentSubcomponentImpl implements RecordingFragmentSubcomponent {
    /**
     * Inner providers for the two dialogs that are added to this fragment's injector map. Like the
     * root's, each get() returns a new builder.
     */
    private Provider<AudioRecordConfigErrorDialogSubcomponent.Factory>
        configErrorDialogInjectorFactory;

    private Provider<ReviewDialogFragmentSubcomponent.Factory> reviewDialogInjectorFactory;

    /**
     * Scoped to this fragment subcomponent by DoubleCheck, so the action creator and store built
     * here both see one ActionDispatcher. A different RecordingFragment instance gets its own
     * subcomponent and therefore its own dispatcher.
     */
    private Provider<ActionDispatcher> actionDispatcherProvider;

    /**
     * Unscoped. RecordingStoreFactory receives the provider itself, not an instance, so how many
     * action creators exist depends on how often it calls get().
     */
    private Provider<RecordingActionCreator> actionCreatorProvider;

    private Provider<RecordingStore> recordingStoreProvider;

    private RecordingFragmentSubcomponentImpl(
        RecordingFragmentModule recordingFragmentModuleParam, RecordingFragment fragment) {

      initialize(recordingFragmentModuleParam, fragment);
    }

    /**
     * Builds a new dispatcher on each call. The two nested dialog subcomponents also call this
     * method, so their own children resolve through this fragment's eleven-entry map.
     */
    private DispatchingAndroidInjector<Object> activityInjector() {
      return DispatchingAndroidInjector_Factory.newInstance(
          injectorMap(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
    }

    /**
     * The nine app entries plus the two dialogs, which gives the size hint of 11. Without the
     * dialog entries, injecting either dialog through this injector would find no factory for its
     * class.
     */
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorMap() {
      return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(11)
          .put(MainActivity.class, (Provider) mainActivityInjectorFactory)
          .put(SettingActivity.class, (Provider) settingActivityInjectorFactory)
          .put(MediaTransferActivity.class, (Provider) mediaTransferActivityInjectorFactory)
          .put(LegacyFilesActivity.class, (Provider) legacyFilesActivityInjectorFactory)
          .put(MediaListFragment.class, (Provider) mediaListFragmentInjectorFactory)
          .put(RecordingFragment.class, (Provider) recordingFragmentInjectorFactory)
          .put(RecordingService.class, (Provider) recordingServiceInjectorFactory)
          .put(TransferService.class, (Provider) transferServiceInjectorFactory)
          .put(MoveFilesService.class, (Provider) moveFilesServiceInjectorFactory)
          .put(AudioRecordConfigErrorDialog.class, (Provider) configErrorDialogInjectorFactory)
          .put(ReviewDialogFragment.class, (Provider) reviewDialogInjectorFactory)
          .build();
    }

    /**
     * A one-entry map keyed by RecordingStore.class. The raw cast lets the typed store provider
     * sit under Provider<ViewModel>.
     */
    private Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelMap() {
      return Collections.<Class<? extends ViewModel>, Provider<ViewModel>>singletonMap(
          RecordingStore.class, (Provider) recordingStoreProvider);
    }

    /**
     * A new DaggerViewModelFactory on every call. The fragment and the config-error dialog each
     * get their own factory, but both wrap the same recordingStoreProvider.
     */
    private DaggerViewModelFactory viewModelFactory() {
      return new DaggerViewModelFactory(viewModelMap());
    }

    @SuppressWarnings("unchecked")
    private void initialize(
        final RecordingFragmentModule recordingFragmentModuleParam, final RecordingFragment fragment) {
      // The fragment argument is not read. Everything below is built from the module, this
      // subcomponent's fields and the root's providers.
      this.configErrorDialogInjectorFactory =
          new Provider<AudioRecordConfigErrorDialogSubcomponent.Factory>() {
            @Override
            public AudioRecordConfigErrorDialogSubcomponent.Factory get() {
              return new AudioRecordConfigErrorDialogSubcomponentBuilder();
            }
          };
      this.reviewDialogInjectorFactory =
          new Provider<ReviewDialogFragmentSubcomponent.Factory>() {
            @Override
            public ReviewDialogFragmentSubcomponent.Factory get() {
              return new ReviewDialogFragmentSubcomponentBuilder();
            }
          };
      // Must precede both the action creator and the store, which take this provider.
      this.actionDispatcherProvider =
          DoubleCheck.provider(ActionDispatcherFactory.create(recordingFragmentModuleParam));
      // Eleven inputs. Only the dispatcher is local to this fragment; the other ten are the root's
      // cached providers, so every recording fragment's creator talks to the same controller,
      // settings, repository and session connection.
      this.actionCreatorProvider =
          RecordingActionCreatorFactory.create(
              this.actionDispatcherProvider,
              DaggerAppComponent.this.resourceProvider,
              DaggerAppComponent.this.recordingControllerProvider,
              DaggerAppComponent.this.recordingSettingsProvider,
              DaggerAppComponent.this.recordingInfoFormatterProvider,
              DaggerAppComponent.this.recordCreatorProvider,
              DaggerAppComponent.this.audioSettingsDetectorProvider,
              DaggerAppComponent.this.ratingPromptManagerProvider,
              DaggerAppComponent.this.mediaStoreRepository,
              DaggerAppComponent.this.mediaSessionConnection,
              DaggerAppComponent.this.recordingErrorMessageProvider);
      // This provider is not scoped either. TimeFormatterFactory.getInstance() is called once here,
      // and its result is wired into this store provider only.
      this.recordingStoreProvider =
          RecordingStoreFactory.create(
              this.actionDispatcherProvider,
              DaggerAppComponent.this.recordingSettingsProvider,
              DaggerAppComponent.this.resourceProvider,
              DaggerAppComponent.this.recordingControllerProvider,
              TimeFormatterFactory.getInstance(),
              this.actionCreatorProvider);
    }

    /**
     * Sets the fragment's Android injector before its store provider. Both are plain field writes.
     */
    private RecordingFragment injectRecordingFragment(RecordingFragment instance) {
      dagger.android.support.DaggerFragment_MembersInjector.injectAndroidInjector(instance, activityInjector());
      RecordingFragmentInjector.injectStoreProvider(instance, viewModelFactory());
      return instance;
    }

    @Override
    public void inject(RecordingFragment fragment) {
      injectRecordingFragment(fragment);
    }

    /**
     * Inner class of the fragment subcomponent, so activityInjector() here is the enclosing
     * fragment's method. The dialog needs only two root singletons and has no providers of its
     * own.
     */
    private final class ReviewDialogFragmentSubcomponentImpl
        implements ReviewDialogFragmentSubcomponent {
      private ReviewDialogFragment injectReviewDialogFragment(ReviewDialogFragment instance) {
        dagger.android.support.DaggerDialogFragment_MembersInjector.injectAndroidInjector(instance, activityInjector());
        // The same cached ResourceProvider that the recording store receives.
        ReviewDialogFragmentInjector.injectResourceProvider(
            instance, DaggerAppComponent.this.resourceProvider.get());
        // The root's cached RatingPromptManager, the same instance the recording action creator
        // holds.
        ReviewDialogFragmentInjector.injectTimeElapsedUseCase(
            instance, DaggerAppComponent.this.ratingPromptManagerProvider.get());
        return instance;
      }

      @Override
      public void inject(ReviewDialogFragment fragment) {
        injectReviewDialogFragment(fragment);
      }

      /**
       * Holds nothing. The dialog is used only when inject() is called.
       */
      private ReviewDialogFragmentSubcomponentImpl(ReviewDialogFragment fragment) {}
    }

    /**
     * A new builder is returned by each get() of reviewDialogInjectorFactory. Each create() makes
     * a new, empty subcomponent.
     */
    private final class ReviewDialogFragmentSubcomponentBuilder
        implements ReviewDialogFragmentSubcomponent.Factory {
      @Override
      public ReviewDialogFragmentSubcomponent create(ReviewDialogFragment fragment) {
        // Throws NullPointerException on a null fragment before any subcomponent exists.
        Preconditions.checkNotNull(fragment);
        return new ReviewDialogFragmentSubcomponentImpl(fragment);
      }
    }

    /**
     * Gives the config-error dialog a view-model factory over this fragment's
     * recordingStoreProvider, so the dialog and the fragment look up the same RecordingStore
     * binding.
     */
    private final class AudioRecordConfigErrorDialogSubcomponentImpl
        implements AudioRecordConfigErrorDialogSubcomponent {
      private AudioRecordConfigErrorDialog injectFragment(AudioRecordConfigErrorDialog instance) {
        dagger.android.support.DaggerDialogFragment_MembersInjector.injectAndroidInjector(instance, activityInjector());
        AudioRecordConfigErrorDialogInjector.injectStoreProvider(
            instance, viewModelFactory());
        return instance;
      }

      @Override
      public void inject(AudioRecordConfigErrorDialog dialog) {
        injectFragment(dialog);
      }

      private AudioRecordConfigErrorDialogSubcomponentImpl(AudioRecordConfigErrorDialog dialog) {}
    }

    private final class AudioRecordConfigErrorDialogSubcomponentBuilder
        implements AudioRecordConfigErrorDialogSubcomponent.Factory {
      @Override
      public AudioRecordConfigErrorDialogSubcomponent create(AudioRecordConfigErrorDialog dialog) {
        // Rejects a null dialog with NullPointerException.
        Preconditions.checkNotNull(dialog);
        return new AudioRecordConfigErrorDialogSubcomponentImpl(dialog);
      }
    }
  }

  /**
   * Called through recordingFragmentInjectorFactory from any dispatcher whose map contains
   * RecordingFragment.class, and each shown map does.
   */
  private final class RecordingFragmentSubcomponentBuilder
      implements RecordingFragmentSubcomponent.Factory {
    @Override
    public RecordingFragmentSubcomponent create(RecordingFragment fragment) {
      Preconditions.checkNotNull(fragment);
      // Each create() passes a new RecordingFragmentModule.
      return new RecordingFragmentSubcomponentImpl(new RecordingFragmentModule(), fragment);
    }
  }

  /**
   * One instance per MediaListFragment injection. It owns the list's dialog dispatcher and
   * view-model providers and the factories for the sort, delete and rename dialogs.
   */
  private final class MediaListFragmentSubcomponentImpl implements MediaListFragmentSubcomponent {
    /**
     * The three dialog injector factories are added to this fragment's injector map. Each get()
     * returns a new builder.
     */
    private Provider<SortDialogFragmentSubcomponent.Factory> sortDialogInjectorFactory;

    private Provider<DeleteDialogFragmentSubcomponent.Factory> deleteDialogInjectorFactory;

    private Provider<RenameDialogFragmentSubcomponent.Factory> renameDialogInjectorFactory;

    /**
     * Scoped to this subcomponent. MediaActions and ListViewModel built here, and the store
     * factories given to the three dialogs, all reach this one DialogDispatcher.
     */
    private Provider<DialogDispatcher> dialogDispatcherProvider;

    /**
     * Unscoped. ListViewModelFactory receives this provider, so each get() builds a new
     * MediaActions around the shared dispatcher.
     */
    private Provider<MediaActions> mediaActionsProvider;

    /**
     * Unscoped. It is the only value in this fragment's view-model map.
     */
    private Provider<ListViewModel> listViewModelProvider;

    private MediaListFragmentSubcomponentImpl(
        MediaListFragmentModule mediaListFragmentModuleParam, MediaListFragment fragment) {

      initialize(mediaListFragmentModuleParam, fragment);
    }

    /**
     * Called by the fragment and by each of its three dialogs. It returns a new dispatcher over
     * the twelve-entry map each time.
     */
    private DispatchingAndroidInjector<Object> activityInjector() {
      return DispatchingAndroidInjector_Factory.newInstance(
          injectorMap(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
    }

    /**
     * The nine app entries plus the sort, delete and rename dialogs, which gives the hint of 12.
     */
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorMap() {
      return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(12)
          .put(MainActivity.class, (Provider) mainActivityInjectorFactory)
          .put(SettingActivity.class, (Provider) settingActivityInjectorFactory)
          .put(MediaTransferActivity.class, (Provider) mediaTransferActivityInjectorFactory)
          .put(LegacyFilesActivity.class, (Provider) legacyFilesActivityInjectorFactory)
          .put(MediaListFragment.class, (Provider) mediaListFragmentInjectorFactory)
          .put(RecordingFragment.class, (Provider) recordingFragmentInjectorFactory)
          .put(RecordingService.class, (Provider) recordingServiceInjectorFactory)
          .put(TransferService.class, (Provider) transferServiceInjectorFactory)
          .put(MoveFilesService.class, (Provider) moveFilesServiceInjectorFactory)
          .put(SortDialogFragment.class, (Provider) sortDialogInjectorFactory)
          .put(DeleteDialogFragment.class, (Provider) deleteDialogInjectorFactory)
          .put(RenameDialogFragment.class, (Provider) renameDialogInjectorFactory)
          .build();
    }

    /**
     * Keyed by ListViewModel.class. The fragment and all three dialogs get factories over this
     * same provider.
     */
    private Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelMap() {
      return Collections.<Class<? extends ViewModel>, Provider<ViewModel>>singletonMap(
          ListViewModel.class, (Provider) listViewModelProvider);
    }

    private DaggerViewModelFactory viewModelFactory() {
      return new DaggerViewModelFactory(viewModelMap());
    }

    /**
     * The fragment argument is not read. The module is used only for the dispatcher.
     */
    @SuppressWarnings("unchecked")
    private void initialize(
        final MediaListFragmentModule mediaListFragmentModuleParam,
        final MediaListFragment fragment) {
      this.sortDialogInjectorFactory =
          new Provider<SortDialogFragmentSubcomponent.Factory>() {
            @Override
            public SortDialogFragmentSubcomponent.Factory get() {
              return new SortDialogFragmentSubcomponentBuilder();
            }
          };
      this.deleteDialogInjectorFactory =
          new Provider<DeleteDialogFragmentSubcomponent.Factory>() {
            @Override
            public DeleteDialogFragmentSubcomponent.Factory get() {
              return new DeleteDialogFragmentSubcomponentBuilder();
            }
          };
      this.renameDialogInjectorFactory =
          new Provider<RenameDialogFragmentSubcomponent.Factory>() {
            @Override
            public RenameDialogFragmentSubcomponent.Factory get() {
              return new RenameDialogFragmentSubcomponentBuilder();
            }
          };
      // Must precede mediaActionsProvider and listViewModelProvider, which take it.
      this.dialogDispatcherProvider =
          DoubleCheck.provider(DialogDispatcherFactory.create(mediaListFragmentModuleParam));
      // Mixes the local dispatcher with four root singletons and the Ticker factory instance from
      // TickerFactory.getInstance().
      this.mediaActionsProvider =
          MediaActionsFactory.create(
              this.dialogDispatcherProvider,
              DaggerAppComponent.this.resourceProvider,
              DaggerAppComponent.this.mediaStoreRepository,
              DaggerAppComponent.this.appSettingsProvider,
              TickerFactory.getInstance(),
              DaggerAppComponent.this.mediaSessionConnection);
      // Must follow mediaActionsProvider, whose provider it receives.
      this.listViewModelProvider =
          ListViewModelFactory.create(
              this.dialogDispatcherProvider,
              DaggerAppComponent.this.mediaStoreRepository,
              this.mediaActionsProvider,
              DaggerAppComponent.this.mediaSessionConnection);
    }

    /**
     * Android injector first, then the store provider. These are the only two members injected
     * into the fragment.
     */
    private MediaListFragment injectFragment(MediaListFragment instance) {
      dagger.android.support.DaggerFragment_MembersInjector.injectAndroidInjector(instance, activityInjector());
      MediaListFragmentInjector.injectStoreProvider(instance, viewModelFactory());
      return instance;
    }

    @Override
    public void inject(MediaListFragment fragment) {
      injectFragment(fragment);
    }

    /**
     * Nested in the list fragment subcomponent, so its store factory and child injector are the
     * list fragment's own.
     */
    private final class RenameDialogFragmentSubcomponentImpl
        implements RenameDialogFragmentSubcomponent {
      /**
       * The rename, delete and sort dialogs all inject the same three members, in this order:
       * Android injector, store provider, then the root's ResourceProvider.
       */
      private RenameDialogFragment injectFragment(RenameDialogFragment instance) {
        dagger.android.support.DaggerDialogFragment_MembersInjector.injectAndroidInjector(instance, activityInjector());
        RenameDialogFragmentInjector.injectStoreProvider(instance, viewModelFactory());
        RenameDialogFragmentInjector.injectResourceProvider(
            instance, DaggerAppComponent.this.resourceProvider.get());
        return instance;
      }

      @Override
      public void inject(RenameDialogFragment fragment) {
        injectFragment(fragment);
      }

      /**
       * Empty. The fragment is used only when inject() is called.
       */
      private RenameDialogFragmentSubcomponentImpl(RenameDialogFragment fragment) {}
    }

    private final class RenameDialogFragmentSubcomponentBuilder
        implements RenameDialogFragmentSubcomponent.Factory {
      @Override
      public RenameDialogFragmentSubcomponent create(RenameDialogFragment fragment) {
        // Throws NullPointerException on a null fragment.
        Preconditions.checkNotNull(fragment);
        return new RenameDialogFragmentSubcomponentImpl(fragment);
      }
    }

    private final class DeleteDialogFragmentSubcomponentImpl
        implements DeleteDialogFragmentSubcomponent {
      /**
       * Its store factory wraps listViewModelProvider, the same provider the list fragment uses.
       */
      private DeleteDialogFragment injectFragment(DeleteDialogFragment instance) {
        dagger.android.support.DaggerDialogFragment_MembersInjector.injectAndroidInjector(instance, activityInjector());
        DeleteDialogFragmentInjector.injectStoreProvider(instance, viewModelFactory());
        DeleteDialogFragmentInjector.injectResourceProvider(
            instance, DaggerAppComponent.this.resourceProvider.get());
        return instance;
      }

      @Override
      public void inject(DeleteDialogFragment fragment) {
        injectFragment(fragment);
      }

      private DeleteDialogFragmentSubcomponentImpl(DeleteDialogFragment fragment) {}
    }

    private final class DeleteDialogFragmentSubcomponentBuilder
        implements DeleteDialogFragmentSubcomponent.Factory {
      @Override
      public DeleteDialogFragmentSubcomponent create(DeleteDialogFragment fragment) {
        // Rejects a null fragment with NullPointerException.
        Preconditions.checkNotNull(fragment);
        return new DeleteDialogFragmentSubcomponentImpl(fragment);
      }
    }

    private final class SortDialogFragmentSubcomponentImpl
        implements SortDialogFragmentSubcomponent {
      /**
       * Identical in shape to the rename and delete injectors. Only the injector classes that
       * receive the values differ.
       */
      private SortDialogFragment injectFragment(SortDialogFragment instance) {
        dagger.android.support.DaggerDialogFragment_MembersInjector.injectAndroidInjector(instance, activityInjector());
        SortDialogFragmentInjector.injectStoreProvider(instance, viewModelFactory());
        SortDialogFragmentInjector.injectResourceProvider(
            instance, DaggerAppComponent.this.resourceProvider.get());
        return instance;
      }

      @Override
      public void inject(SortDialogFragment fragment) {
        injectFragment(fragment);
      }

      private SortDialogFragmentSubcomponentImpl(SortDialogFragment fragment) {}
    }

    private final class SortDialogFragmentSubcomponentBuilder
        implements SortDialogFragmentSubcomponent.Factory {
      @Override
      public SortDialogFragmentSubcomponent create(SortDialogFragment fragment) {
        // Rejects a null fragment with NullPointerException.
        Preconditions.checkNotNull(fragment);
        return new SortDialogFragmentSubcomponentImpl(fragment);
      }
    }
  }

  /**
   * Reached from any dispatcher whose map has MediaListFragment.class.
   */
  private final class MediaListFragmentSubcomponentBuilder
      implements MediaListFragmentSubcomponent.Factory {
    @Override
    public MediaListFragmentSubcomponent create(MediaListFragment fragment) {
      Preconditions.checkNotNull(fragment);
      // Each create() passes a new MediaListFragmentModule.
      return new MediaListFragmentSubcomponentImpl(new MediaListFragmentModule(), fragment);
    }
  }

  /**
   * One instance per LegacyFilesActivity injection. It owns the legacy screen, presenter and
   * view-model providers and the factories for three child fragments.
   */
  private final class LegacyFilesSubcomponentImpl implements LegacyFilesActivitySubcomponent {
    /**
     * The tutorial, move and move-status factories are added to this activity's injector map, so
     * fragments inside this activity can be injected.
     */
    private Provider<TutorialFragmentSubcomponent.Factory> tutorialFragmentInjectorFactory;

    private Provider<MoveFragmentSubcomponent.Factory> moveFragmentInjectorFactory;

    private Provider<MoveStatusFragmentSubcomponent.Factory> moveStatusFragmentInjectorFactory;

    /**
     * Scoped per activity subcomponent, so the presenter and the view model share one
     * LegacyScreen.
     */
    private Provider<LegacyScreen> legacyScreenProvider;

    /**
     * Unlike the other screens' presenters, this one is DoubleCheck'd. The activity therefore has
     * one LegacyFilesPresenter however many view models request it.
     */
    private Provider<LegacyFilesPresenter> presenterProvider;

    private Provider<LegacyFilesViewModel> legacyViewModelProvider;

    private LegacyFilesSubcomponentImpl(
        LegacyModule legacyModuleParam, LegacyFilesActivity activity) {

      initialize(legacyModuleParam, activity);
    }

    /**
     * Each child fragment calls this and gets a new dispatcher over this activity's twelve-entry
     * map.
     */
    private DispatchingAndroidInjector<Object> activityInjector() {
      return DispatchingAndroidInjector_Factory.newInstance(
          injectorMap(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
    }

    /**
     * The nine app entries plus three child fragments, which gives the hint of 12.
     */
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorMap() {
      return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(12)
          .put(MainActivity.class, (Provider) mainActivityInjectorFactory)
          .put(SettingActivity.class, (Provider) settingActivityInjectorFactory)
          .put(MediaTransferActivity.class, (Provider) mediaTransferActivityInjectorFactory)
          .put(LegacyFilesActivity.class, (Provider) legacyFilesActivityInjectorFactory)
          .put(MediaListFragment.class, (Provider) mediaListFragmentInjectorFactory)
          .put(RecordingFragment.class, (Provider) recordingFragmentInjectorFactory)
          .put(RecordingService.class, (Provider) recordingServiceInjectorFactory)
          .put(TransferService.class, (Provider) transferServiceInjectorFactory)
          .put(MoveFilesService.class, (Provider) moveFilesServiceInjectorFactory)
          .put(TutorialFragment.class, (Provider) tutorialFragmentInjectorFactory)
          .put(MoveFragment.class, (Provider) moveFragmentInjectorFactory)
          .put(MoveStatusFragment.class, (Provider) moveStatusFragmentInjectorFactory)
          .build();
    }

    /**
     * One entry keyed by LegacyFilesViewModel.class. The activity and MoveStatusFragment both
     * receive factories over it.
     */
    private Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelMap() {
      return Collections.<Class<? extends ViewModel>, Provider<ViewModel>>singletonMap(
          LegacyFilesViewModel.class, (Provider) legacyViewModelProvider);
    }

    private DaggerViewModelFactory viewModelFactory() {
      return new DaggerViewModelFactory(viewModelMap());
    }

    /**
     * The activity argument is not read. legacyModuleParam is used only by LegacyScreenFactory.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final LegacyModule legacyModuleParam, final LegacyFilesActivity activity) {
      this.tutorialFragmentInjectorFactory =
          new Provider<TutorialFragmentSubcomponent.Factory>() {
            @Override
            public TutorialFragmentSubcomponent.Factory get() {
              return new TutorialFragmentSubcomponentBuilder();
            }
          };
      this.moveFragmentInjectorFactory =
          new Provider<MoveFragmentSubcomponent.Factory>() {
            @Override
            public MoveFragmentSubcomponent.Factory get() {
              return new MoveFragmentSubcomponentBuilder();
            }
          };
      this.moveStatusFragmentInjectorFactory =
          new Provider<MoveStatusFragmentSubcomponent.Factory>() {
            @Override
            public MoveStatusFragmentSubcomponent.Factory get() {
              return new MoveStatusFragmentSubcomponentBuilder();
            }
          };
      // Must be first among the data bindings, because the presenter and the view model both take
      // it.
      this.legacyScreenProvider =
          DoubleCheck.provider(LegacyScreenFactory.create(legacyModuleParam));
      // The presenter depends on the local screen and on the root's resource provider and
      // LegacyMover.
      this.presenterProvider =
          DoubleCheck.provider(
              LegacyFilesPresenterFactory.create(
                  this.legacyScreenProvider,
                  DaggerAppComponent.this.resourceProvider,
                  DaggerAppComponent.this.legacyMoverProvider));
      // Receives the presenter as a provider. Because that provider is DoubleCheck'd, every view
      // model this subcomponent builds gets the same presenter.
      this.legacyViewModelProvider =
          LegacyFilesViewModelFactory.create(
              this.legacyScreenProvider,
              this.presenterProvider,
              DaggerAppComponent.this.legacyMoverProvider,
              DaggerAppComponent.this.resourceProvider);
    }

    /**
     * Android injector first, then the view-model factory.
     */
    private LegacyFilesActivity injectLegacyFilesActivity(LegacyFilesActivity instance) {
      dagger.android.support.DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, activityInjector());
      LegacyFilesActivityInjector.injectStoreProvider(instance, viewModelFactory());
      return instance;
    }

    @Override
    public void inject(LegacyFilesActivity activity) {
      injectLegacyFilesActivity(activity);
    }

    private final class MoveStatusFragmentSubcomponentImpl
        implements MoveStatusFragmentSubcomponent {
      /**
       * Unlike the dialogs, this sets the resource provider before the store provider. Both are
       * plain field writes.
       */
      private MoveStatusFragment injectFragment(MoveStatusFragment instance) {
        dagger.android.support.DaggerFragment_MembersInjector.injectAndroidInjector(instance, activityInjector());
        MoveStatusFragmentInjector.injectResourceProvider(
            instance, DaggerAppComponent.this.resourceProvider.get());
        MoveStatusFragmentInjector.injectStoreProvider(instance, viewModelFactory());
        return instance;
      }

      @Override
      public void inject(MoveStatusFragment fragment) {
        injectFragment(fragment);
      }

      private MoveStatusFragmentSubcomponentImpl(MoveStatusFragment fragment) {}
    }

    private final class MoveStatusFragmentSubcomponentBuilder
        implements MoveStatusFragmentSubcomponent.Factory {
      @Override
      public MoveStatusFragmentSubcomponent create(MoveStatusFragment fragment) {
        // Rejects a null fragment with NullPointerException.
        Preconditions.checkNotNull(fragment);
        return new MoveStatusFragmentSubcomponentImpl(fragment);
      }
    }

    private final class MoveFragmentSubcomponentImpl implements MoveFragmentSubcomponent {
      /**
       * Only the Android injector is set. The fragment has no other injected members.
       */
      private MoveFragment injectFragment(MoveFragment instance) {
        dagger.android.support.DaggerFragment_MembersInjector.injectAndroidInjector(instance, activityInjector());
        return instance;
      }

      @Override
      public void inject(MoveFragment fragment) {
        injectFragment(fragment);
      }

      private MoveFragmentSubcomponentImpl(MoveFragment fragment) {}
    }

    private final class MoveFragmentSubcomponentBuilder
        implements MoveFragmentSubcomponent.Factory {
      @Override
      public MoveFragmentSubcomponent create(MoveFragment fragment) {
        // Rejects a null fragment with NullPointerException.
        Preconditions.checkNotNull(fragment);
        return new MoveFragmentSubcomponentImpl(fragment);
      }
    }

    private final class TutorialFragmentSubcomponentImpl implements TutorialFragmentSubcomponent {
      /**
       * Only the Android injector is set, the same as for MoveFragment.
       */
      private TutorialFragment injectFragment(TutorialFragment instance) {
        dagger.android.support.DaggerFragment_MembersInjector.injectAndroidInjector(instance, activityInjector());
        return instance;
      }

      @Override
      public void inject(TutorialFragment fragment) {
        injectFragment(fragment);
      }

      private TutorialFragmentSubcomponentImpl(TutorialFragment fragment) {}
    }

    private final class TutorialFragmentSubcomponentBuilder
        implements TutorialFragmentSubcomponent.Factory {
      @Override
      public TutorialFragmentSubcomponent create(TutorialFragment fragment) {
        // Rejects a null fragment with NullPointerException.
        Preconditions.checkNotNull(fragment);
        return new TutorialFragmentSubcomponentImpl(fragment);
      }
    }
  }

  private final class LegacyFilesSubcomponentBuilder
      implements LegacyFilesActivitySubcomponent.Factory {
    @Override
    public LegacyFilesActivitySubcomponent create(LegacyFilesActivity activity) {
      Preconditions.checkNotNull(activity);
      // Each create() passes a new LegacyModule, so each activity gets its own LegacyScreen.
      return new LegacyFilesSubcomponentImpl(new LegacyModule(), activity);
    }
  }

  /**
   * One instance per MediaTransferActivity injection. It has no injector map of its own, so
   * children of this activity resolve only through the root's nine entries.
   */
  private final class MediaTransferSubcomponentImpl implements MediaTransferActivitySubcomponent {
    /**
     * Scoped per subcomponent. The presenter factory and the view model both read this one
     * TransferStore.
     */
    private Provider<TransferStore> transferStoreProvider;

    private Provider<TransferPresenter> presenterProvider;

    private Provider<TransferViewModel> transferViewModelProvider;

    /**
     * Keyed by TransferViewModel.class. It is the activity's only view-model binding.
     */
    private Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelMap() {
      return Collections.<Class<? extends ViewModel>, Provider<ViewModel>>singletonMap(
          TransferViewModel.class, (Provider) transferViewModelProvider);
    }

    private DaggerViewModelFactory viewModelFactory() {
      return new DaggerViewModelFactory(viewModelMap());
    }

    /**
     * The activity argument is not read. The module goes only to TransferStoreFactory.
     */
    @SuppressWarnings("unchecked")
    private void initialize(
        final TransferModule transferModuleParam, final MediaTransferActivity activity) {
      // Must be assigned before the presenter factory below, which captures it.
      this.transferStoreProvider =
          DoubleCheck.provider(TransferStoreFactory.create(transferModuleParam));
      // Kept in a local variable so that the same unscoped factory object can be both stored in
      // presenterProvider and passed to TransferViewModelFactory.
      TransferPresenterFactory transferPresenterFactory =
          TransferPresenterFactory.create(
              this.transferStoreProvider,
              DaggerAppComponent.this.resourceProvider,
              DaggerAppComponent.this.sdCardMoverProvider);
      this.presenterProvider = transferPresenterFactory;
      // This depends on transferStoreProvider and the shared presenter factory, so both must be
      // set first.
      this.transferViewModelProvider =
          TransferViewModelFactory.create(
              this.transferStoreProvider,
              transferPresenterFactory,
              DaggerAppComponent.this.sdCardMoverProvider);
    }

    /**
     * Uses the root's createDispatchingInjector() rather than a local map. A fragment inside this
     * activity can be injected only if its class is one of the root's nine.
     */
    private MediaTransferActivity injectMediaTransferActivity(MediaTransferActivity instance) {
      dagger.android.support.DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, createDispatchingInjector());
      MediaTransferActivityInjector.injectStoreProvider(instance, viewModelFactory());
      return instance;
    }

    @Override
    public void inject(MediaTransferActivity activity) {
      injectMediaTransferActivity(activity);
    }

    /**
     * Runs initialize, so every provider is set before the builder returns this subcomponent.
     */
    private MediaTransferSubcomponentImpl(
        TransferModule transferModuleParam, MediaTransferActivity activity) {

      initialize(transferModuleParam, activity);
    }
  }

  private final class MediaTransferSubcomponentBuilder
      implements MediaTransferActivitySubcomponent.Factory {
    @Override
    public MediaTransferActivitySubcomponent create(MediaTransferActivity activity) {
      Preconditions.checkNotNull(activity);
      // A new TransferModule per activity means a new TransferStore per activity.
      return new MediaTransferSubcomponentImpl(new TransferModule(), activity);
    }
  }

  /**
   * One instance per SettingActivity injection. It owns the setting dispatcher, action creator and
   * view-model providers and the factories for two dialogs.
   */
  private final class SettingSubcomponentImpl implements SettingActivitySubcomponent {
    private Provider<SamplingRateDialogFragmentSubcomponent.Factory>
        samplingRateDialogInjectorFactory;

    private Provider<SaveStorageDialogFragmentSubcomponent.Factory>
        saveStorageDialogInjectorFactory;

    /**
     * Scoped per subcomponent, so the action creator and the view model share one
     * SettingDispatcher.
     */
    private Provider<SettingDispatcher> settingDispatcherProvider;

    /**
     * Unscoped. SettingViewModelFactory receives the provider.
     */
    private Provider<SettingActionCreator> settingActionCreator;

    private Provider<SettingViewModel> settingViewModel;

    /**
     * Runs initialize before returning, so the fields are set before inject can be called.
     */
    private SettingSubcomponentImpl(SettingModule settingModuleParam, SettingActivity activity) {
      initialize(settingModuleParam, activity);
    }

    /**
     * Used by the activity and by both dialogs. It returns a new dispatcher each call.
     */
    private DispatchingAndroidInjector<Object> activityInjector() {
      return DispatchingAndroidInjector_Factory.newInstance(
          injectorMap(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
    }

    /**
     * The nine app entries plus the sampling-rate and save-storage dialogs, which gives the hint
     * of 11.
     */
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorMap() {
      return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(11)
          .put(MainActivity.class, (Provider) mainActivityInjectorFactory)
          .put(SettingActivity.class, (Provider) settingActivityInjectorFactory)
          .put(MediaTransferActivity.class, (Provider) mediaTransferActivityInjectorFactory)
          .put(LegacyFilesActivity.class, (Provider) legacyFilesActivityInjectorFactory)
          .put(MediaListFragment.class, (Provider) mediaListFragmentInjectorFactory)
          .put(RecordingFragment.class, (Provider) recordingFragmentInjectorFactory)
          .put(RecordingService.class, (Provider) recordingServiceInjectorFactory)
          .put(TransferService.class, (Provider) transferServiceInjectorFactory)
          .put(MoveFilesService.class, (Provider) moveFilesServiceInjectorFactory)
          .put(SamplingRateDialogFragment.class, (Provider) samplingRateDialogInjectorFactory)
          .put(SaveStorageDialogFragment.class, (Provider) saveStorageDialogInjectorFactory)
          .build();
    }

    /**
     * Keyed by SettingViewModel.class. The activity and both dialogs get factories over this
     * provider.
     */
    private Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelMap() {
      return Collections.<Class<? extends ViewModel>, Provider<ViewModel>>singletonMap(
          SettingViewModel.class, (Provider) settingViewModel);
    }

    private DaggerViewModelFactory viewModelFactory() {
      return new DaggerViewModelFactory(viewModelMap());
    }

    /**
     * The activity argument is not read.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SettingModule settingModuleParam, SettingActivity activity) {
      this.samplingRateDialogInjectorFactory =
          new Provider<SamplingRateDialogFragmentSubcomponent.Factory>() {
            @Override
            public SamplingRateDialogFragmentSubcomponent.Factory get() {
              return new SamplingRateDialogFragmentSubcomponentBuilder();
            }
          };
      this.saveStorageDialogInjectorFactory =
          new Provider<SaveStorageDialogFragmentSubcomponent.Factory>() {
            @Override
            public SaveStorageDialogFragmentSubcomponent.Factory get() {
              return new SaveStorageDialogFragmentSubcomponentBuilder();
            }
          };
      // Must come first, because both the action creator and the view model take it.
      this.settingDispatcherProvider =
          DoubleCheck.provider(SettingDispatcherFactory.create(settingModuleParam));
      // Combines the local dispatcher with the root's resource provider, RecordingSettings,
      // LegacyMover and FileStorage.
      this.settingActionCreator =
          SettingActionCreatorFactory.create(
              this.settingDispatcherProvider,
              DaggerAppComponent.this.resourceProvider,
              DaggerAppComponent.this.recordingSettingsProvider,
              DaggerAppComponent.this.legacyMoverProvider,
              DaggerAppComponent.this.fileStorageProvider);
      // Must follow settingActionCreator, whose provider it receives.
      this.settingViewModel =
          SettingViewModelFactory.create(
              this.settingDispatcherProvider,
              DaggerAppComponent.this.recordingSettingsProvider,
              DaggerAppComponent.this.legacyMoverProvider,
              DaggerAppComponent.this.resourceProvider,
              this.settingActionCreator);
    }

    /**
     * Android injector, then store provider, then the root's ResourceProvider instance.
     */
    private SettingActivity injectSettingActivity(SettingActivity instance) {
      dagger.android.support.DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, activityInjector());
      SettingActivityInjector.injectStoreProvider(instance, viewModelFactory());
      SettingActivityInjector.injectResourceProvider(
          instance, DaggerAppComponent.this.resourceProvider.get());
      return instance;
    }

    @Override
    public void inject(SettingActivity activity) {
      injectSettingActivity(activity);
    }

    private final class SaveStorageDialogFragmentSubcomponentImpl
        implements SaveStorageDialogFragmentSubcomponent {
      /**
       * Nested in the setting subcomponent, so its injector and store factory come from the
       * enclosing activity.
       */
      private SaveStorageDialogFragment injectFragment(SaveStorageDialogFragment instance) {
        dagger.android.support.DaggerDialogFragment_MembersInjector.injectAndroidInjector(instance, activityInjector());
        SaveStorageDialogFragmentInjector.injectStoreProvider(instance, viewModelFactory());
        SaveStorageDialogFragmentInjector.injectResourceProvider(
            instance, DaggerAppComponent.this.resourceProvider.get());
        return instance;
      }

      @Override
      public void inject(SaveStorageDialogFragment fragment) {
        injectFragment(fragment);
      }

      private SaveStorageDialogFragmentSubcomponentImpl(SaveStorageDialogFragment fragment) {}
    }

    private final class SaveStorageDialogFragmentSubcomponentBuilder
        implements SaveStorageDialogFragmentSubcomponent.Factory {
      @Override
      public SaveStorageDialogFragmentSubcomponent create(SaveStorageDialogFragment fragment) {
        // Rejects a null fragment with NullPointerException.
        Preconditions.checkNotNull(fragment);
        return new SaveStorageDialogFragmentSubcomponentImpl(fragment);
      }
    }

    private final class SamplingRateDialogFragmentSubcomponentImpl
        implements SamplingRateDialogFragmentSubcomponent {
      /**
       * Same members as the save-storage dialog, in the same order.
       */
      private SamplingRateDialogFragment injectFragment(SamplingRateDialogFragment instance) {
        dagger.android.support.DaggerDialogFragment_MembersInjector.injectAndroidInjector(instance, activityInjector());
        SamplingRateDialogFragmentInjector.injectStoreProvider(instance, viewModelFactory());
        SamplingRateDialogFragmentInjector.injectResourceProvider(
            instance, DaggerAppComponent.this.resourceProvider.get());
        return instance;
      }

      @Override
      public void inject(SamplingRateDialogFragment fragment) {
        injectFragment(fragment);
      }

      private SamplingRateDialogFragmentSubcomponentImpl(SamplingRateDialogFragment fragment) {}
    }

    private final class SamplingRateDialogFragmentSubcomponentBuilder
        implements SamplingRateDialogFragmentSubcomponent.Factory {
      @Override
      public SamplingRateDialogFragmentSubcomponent create(SamplingRateDialogFragment fragment) {
        // Rejects a null fragment with NullPointerException.
        Preconditions.checkNotNull(fragment);
        return new SamplingRateDialogFragmentSubcomponentImpl(fragment);
      }
    }
  }

  private final class SettingSubcomponentBuilder implements SettingActivitySubcomponent.Factory {
    @Override
    public SettingActivitySubcomponent create(SettingActivity activity) {
      Preconditions.checkNotNull(activity);
      // A new SettingModule per activity means a new SettingDispatcher per activity.
      return new SettingSubcomponentImpl(new SettingModule(), activity);
    }
  }

  /**
   * One instance per MainActivity injection. It owns the main dispatcher, controller, store and
   * banner-ad providers and the warning dialog's factory.
   */
  private final class MainSubcomponentImpl implements MainActivitySubcomponent {
    /**
     * Wraps the injected activity itself. The only consumer is the banner-ad factory.
     */
    private Provider<MainActivity> activityProvider;

    private Provider<WarningLegacyDirectoryDialogFragmentSubcomponent.Factory>
        warningDialogInjectorFactory;

    /**
     * Scoped per subcomponent, so MainController and MainStore share one MainDispatcher.
     */
    private Provider<MainDispatcher> dispatcherProvider;

    private Provider<MainController> presenterProvider;

    /**
     * Unscoped. It is the only value in the main view-model map.
     */
    private Provider<MainStore> viewModelProvider;

    /**
     * Scoped per subcomponent. It is created when injection calls get(), from the module and the
     * activity.
     */
    private Provider<BannerAdManager> adLoaderProvider;

    private MainSubcomponentImpl(MainActivityModule mainActivityModuleParam, MainActivity activity) {

      initialize(mainActivityModuleParam, activity);
    }

    /**
     * Used by the activity and the warning dialog. It builds a new dispatcher over the ten-entry
     * map on each call.
     */
    private DispatchingAndroidInjector<Object> activityInjector() {
      return DispatchingAndroidInjector_Factory.newInstance(
          injectorMap(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
    }

    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorMap() {
      // The nine app entries plus WarningLegacyDirectoryDialogFragment, which gives the hint of
      // 10.
      return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(10)
          .put(MainActivity.class, (Provider) mainActivityInjectorFactory)
          .put(SettingActivity.class, (Provider) settingActivityInjectorFactory)
          .put(MediaTransferActivity.class, (Provider) mediaTransferActivityInjectorFactory)
          .put(LegacyFilesActivity.class, (Provider) legacyFilesActivityInjectorFactory)
          .put(MediaListFragment.class, (Provider) mediaListFragmentInjectorFactory)
          .put(RecordingFragment.class, (Provider) recordingFragmentInjectorFactory)
          .put(RecordingService.class, (Provider) recordingServiceInjectorFactory)
          .put(TransferService.class, (Provider) transferServiceInjectorFactory)
          .put(MoveFilesService.class, (Provider) moveFilesServiceInjectorFactory)
          .put(WarningLegacyDirectoryDialogFragment.class, (Provider) warningDialogInjectorFactory)
          .build();
    }

    /**
     * Keyed by MainStore.class. The activity and the warning dialog both get factories over this
     * provider.
     */
    private Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelMap() {
      return Collections.<Class<? extends ViewModel>, Provider<ViewModel>>singletonMap(
          MainStore.class, (Provider) viewModelProvider);
    }

    private DaggerViewModelFactory viewModelFactory() {
      return new DaggerViewModelFactory(viewModelMap());
    }

    @SuppressWarnings("unchecked")
    private void initialize(
        final MainActivityModule mainActivityModuleParam, final MainActivity activity) {
      this.warningDialogInjectorFactory =
          new Provider<WarningLegacyDirectoryDialogFragmentSubcomponent.Factory>() {
            @Override
            public WarningLegacyDirectoryDialogFragmentSubcomponent.Factory get() {
              return new WarningLegacyDirectoryDialogFragmentSubcomponentBuilder();
            }
          };
      // Must precede the controller and the store, which both take it.
      this.dispatcherProvider =
          DoubleCheck.provider(MainDispatcherFactory.create(mainActivityModuleParam));
      // This provider is not scoped, so each get(), including the one MainStoreFactory makes,
      // goes back to MainControllerFactory.
      this.presenterProvider =
          MainControllerFactory.create(
              this.dispatcherProvider,
              DaggerAppComponent.this.backgroundManagerProvider,
              DaggerAppComponent.this.legacyMoverProvider,
              DaggerAppComponent.this.appSettingsProvider,
              DaggerAppComponent.this.fileStorageProvider,
              DaggerAppComponent.this.mediaSessionConnection,
              DaggerAppComponent.this.sdCardMoverProvider);
      // Receives the controller as a provider, along with the shared dispatcher and root
      // singletons.
      this.viewModelProvider =
          MainStoreFactory.create(
              this.dispatcherProvider,
              DaggerAppComponent.this.backgroundManagerProvider,
              this.presenterProvider,
              DaggerAppComponent.this.resourceProvider,
              DaggerAppComponent.this.legacyMoverProvider);
      // Must be assigned before adLoaderProvider, whose factory captures this field. Assigning it
      // later would hand BannerAdManagerFactory a null provider.
      this.activityProvider = InstanceFactory.create(activity);
      // Uses the same module instance as the dispatcher together with the wrapped activity.
      this.adLoaderProvider =
          DoubleCheck.provider(
              BannerAdManagerFactory.create(mainActivityModuleParam, this.activityProvider));
    }

    /**
     * Calling adLoaderProvider.get() here creates the BannerAdManager during injection, not later.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      dagger.android.support.DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, activityInjector());
      MainActivityInjector.injectStoreProvider(instance, viewModelFactory());
      MainActivityInjector.injectAdMobUseCase(instance, adLoaderProvider.get());
      return instance;
    }

    @Override
    public void inject(MainActivity activity) {
      injectMainActivity(activity);
    }

    /**
     * Nested in the main subcomponent. It injects four members, the last being the root's cached
     * AppSettings.
     */
    private final class WarningLegacyDirectoryDialogFragmentSubcomponentImpl
        implements WarningLegacyDirectoryDialogFragmentSubcomponent {
      private WarningLegacyDirectoryDialogFragment injectFragment(
          WarningLegacyDirectoryDialogFragment instance) {
        dagger.android.support.DaggerDialogFragment_MembersInjector.injectAndroidInjector(instance, activityInjector());
        WarningLegacyDirectoryDialogFragmentInjector.injectStoreProvider(
            instance, viewModelFactory());
        WarningLegacyDirectoryDialogFragmentInjector.injectResourceProvider(
            instance, DaggerAppComponent.this.resourceProvider.get());
        WarningLegacyDirectoryDialogFragmentInjector.injectAppStatePreferences(
            instance, DaggerAppComponent.this.appSettingsProvider.get());
        return instance;
      }

      @Override
      public void inject(WarningLegacyDirectoryDialogFragment fragment) {
        injectFragment(fragment);
      }

      /**
       * Empty. The fragment is used only when inject() is called.
       */
      private WarningLegacyDirectoryDialogFragmentSubcomponentImpl(
          WarningLegacyDirectoryDialogFragment fragment) {}
    }

    private final class WarningLegacyDirectoryDialogFragmentSubcomponentBuilder
        implements WarningLegacyDirectoryDialogFragmentSubcomponent.Factory {
      @Override
      public WarningLegacyDirectoryDialogFragmentSubcomponent create(
          WarningLegacyDirectoryDialogFragment fragment) {
        // Rejects a null fragment with NullPointerException.
        Preconditions.checkNotNull(fragment);
        return new WarningLegacyDirectoryDialogFragmentSubcomponentImpl(fragment);
      }
    }
  }

  private final class MainSubcomponentBuilder implements MainActivitySubcomponent.Factory {
    @Override
    public MainActivitySubcomponent create(MainActivity activity) {
      Preconditions.checkNotNull(activity);
      // A new MainActivityModule per activity gives each activity its own dispatcher and ad
      // manager.
      return new MainSubcomponentImpl(new MainActivityModule(), activity);
    }
  }

  /**
   * Static, so it holds no component. Its only state is the Application, which waits here until
   * build().
   */
  private static final class AppComponentBuilder implements AppComponent.Builder {
    private Application application;

    /**
     * Returns the interface type and delegates to setApplication2, which performs the null check
     * and the store.
     */
    @Override
    public AppComponent.Builder setApplication(Application application) {
      setApplication2(application);
      return this;
    }

    /**
     * Throws NullPointerException on null, so a null is never stored. Calling it again replaces
     * the earlier Application.
     */
    public AppComponentBuilder setApplication2(Application application) {
      Preconditions.checkNotNull(application);
      this.application = application;
      return this;
    }

    /**
     * Each call creates a new, independent component with its own DoubleCheck caches. Two build()
     * calls therefore give two separate sets of app-wide objects.
     */
    @Override
    public AppComponent build() {
      // Throws IllegalStateException naming Application if setApplication was never called.
      Preconditions.checkBuilderRequirement(application, Application.class);
      return new DaggerAppComponent(application);
    }
  }
}
