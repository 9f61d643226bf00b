/*
 * Service-scoped injector for RecordingService, built from AbstractRecordingServiceModule and
 * RecordingServiceModule. ServiceScope bindings last for one RecordingService graph, which the
 * nested Factory creates.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.di.scope.ServiceScope;
import jp.gr.java_conf.gibsonnishi.service.RecordingService;

@Subcomponent(modules = {AbstractRecordingServiceModule.class, RecordingServiceModule.class})
@ServiceScope
public interface RecordingServiceSubcomponent extends AndroidInjector<RecordingService> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<RecordingService> {
    }
}
