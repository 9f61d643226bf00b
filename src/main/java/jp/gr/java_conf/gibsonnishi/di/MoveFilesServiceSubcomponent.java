package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.di.scope.ServiceScope;
import jp.gr.java_conf.gibsonnishi.service.MoveFilesService;

/**
 * Service-scoped, with MoveFilesServiceModule as its only module. Scoped bindings last for one
 * MoveFilesService graph.
 */
@Subcomponent(modules = {MoveFilesServiceModule.class})
@ServiceScope
public interface MoveFilesServiceSubcomponent extends AndroidInjector<MoveFilesService> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<MoveFilesService> {
    }
}
