/*
 * Defines the application-wide singleton Dagger component built from the Android support
 * injection, view model, app and abstract app modules; its builder takes the Application, and
 * inject(App) fills the App's fields.
 */
package jp.gr.java_conf.gibsonnishi.di

import android.app.Application
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import dagger.android.support.DaggerApplication
import javax.inject.Singleton
import jp.gr.java_conf.gibsonnishi.App
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelModule

@Singleton
@Component(
        modules = [
            AndroidSupportInjectionModule::class,
            ViewModelModule::class,
            AppModule::class,
            AbstractAppModule::class
        ]
)
interface AppComponent: AndroidInjector<DaggerApplication> {

    fun inject(app: App)

    @Component.Builder
    interface Builder {

        // The Application is a required bound instance, so setApplication must run before build()
        // or the generated builder throws.
        @BindsInstance
        fun setApplication(application: Application): AppComponent.Builder

        fun build(): AppComponent
    }
}
