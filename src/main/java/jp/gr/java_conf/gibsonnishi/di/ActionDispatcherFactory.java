/*
 * Exposes RecordingFragmentModule's ActionDispatcher provision as a Dagger Factory. Code can build
 * an instance with create() and call get(), or skip the factory object and call the static
 * provideActionDispatcher with a module; both paths share the same null check.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.ActionDispatcher;

/**
 * ActionDispatcher comes from the held RecordingFragmentModule alone. get() takes no provider input
 * and calls the module each time.
 */
public final class ActionDispatcherFactory implements Factory<ActionDispatcher> {
    private final RecordingFragmentModule module;

    public ActionDispatcherFactory(RecordingFragmentModule recordingFragmentModule) {
        this.module = recordingFragmentModule;
    }

    public static ActionDispatcherFactory create(RecordingFragmentModule recordingFragmentModule) {
        return new ActionDispatcherFactory(recordingFragmentModule);
    }

    /**
     * A null from provideActionDispatcher throws NullPointerException.
     */
    public static ActionDispatcher provideActionDispatcher(RecordingFragmentModule recordingFragmentModule) {
        ActionDispatcher provideActionDispatcher = recordingFragmentModule.provideActionDispatcher();
        Preconditions.checkNotNull(provideActionDispatcher, "Cannot return null from a non-@Nullable @Provides method");
        return provideActionDispatcher;
    }

    @Override
    public ActionDispatcher get() {
        // RecordingFragmentModule constructs a new ActionDispatcher on every call and nothing here
        // caches it, so two get() calls return two distinct objects.
        return provideActionDispatcher(this.module);
    }
}
