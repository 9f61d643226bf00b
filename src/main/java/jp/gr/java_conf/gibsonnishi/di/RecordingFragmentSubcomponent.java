/*
 * Injects a RecordingFragment. AbstractRecordingFragmentModule adds no bindings, and the
 * @ActivityScope here lets the scoped ActionDispatcher from RecordingFragmentModule into this
 * graph.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.di.scope.ActivityScope;
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.RecordingFragment;

@Subcomponent(modules = {AbstractRecordingFragmentModule.class, RecordingFragmentModule.class})
@ActivityScope
public interface RecordingFragmentSubcomponent extends AndroidInjector<RecordingFragment> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<RecordingFragment> {
    }
}
