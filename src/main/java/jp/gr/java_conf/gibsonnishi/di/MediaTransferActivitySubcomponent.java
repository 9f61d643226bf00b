/*
 * Activity-scoped injector for MediaTransferActivity, built from AbstractTransferModule and
 * TransferModule. ActivityScope bindings last for one MediaTransferActivity graph, which the
 * nested Factory creates.
 */
package jp.gr.java_conf.gibsonnishi.di;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import jp.gr.java_conf.gibsonnishi.di.scope.ActivityScope;
import jp.gr.java_conf.gibsonnishi.ui.transfer.MediaTransferActivity;

@Subcomponent(modules = {AbstractTransferModule.class, TransferModule.class})
@ActivityScope
public interface MediaTransferActivitySubcomponent extends AndroidInjector<MediaTransferActivity> {

    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<MediaTransferActivity> {
    }
}
