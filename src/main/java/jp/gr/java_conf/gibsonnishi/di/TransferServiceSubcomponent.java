package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.di.scope.ServiceScope;
import jp.gr.java_conf.gibsonnishi.service.TransferService;

/**
 * Service-scoped. TransferServiceModule bindings that carry this scope are kept once per
 * TransferService graph.
 */
@Subcomponent(modules = {AbstractTransferServiceModule.class, TransferServiceModule.class})
@ServiceScope
public interface TransferServiceSubcomponent extends AndroidInjector<TransferService> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<TransferService> {
    }
}
