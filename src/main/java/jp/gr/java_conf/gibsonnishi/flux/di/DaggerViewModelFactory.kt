/*
 * Builds view models from a Dagger multibound map of view model classes to providers, and hands
 * them out through ViewModelProvider, held by either a fragment or an activity. ViewModelProvider
 * calls create only when its store has no instance of the requested class yet, so each provider
 * normally runs once per owner. The lookup tries the exact class first, then falls back to
 * subclass keys.
 */
package jp.gr.java_conf.gibsonnishi.flux.di

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider
import kotlin.reflect.KClass

class DaggerViewModelFactory @Inject
constructor(
    private val creators:
    MutableMap<Class<out ViewModel>, Provider<ViewModel>>
) : ViewModelFactory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var creator: Provider<ViewModel>? = creators[modelClass]
        if (creator == null) {
            // fall back to the first registered class that is a subtype of the requested one
            for ((key, value) in creators) {
                // With a base class such as ViewModel as the request, any registered subclass
                // matches, and the map's iteration order decides which one is used.
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }

        // Neither an exact key nor a subtype key matched the requested class.
        if (creator == null) {
            throw IllegalArgumentException("unknown model class " + modelClass)
        }

        // Any exception thrown by the provider, for example during constructor injection, reaches
        // the caller wrapped in a RuntimeException.
        try {

            @Suppress("UNCHECKED_CAST")
            return creator.get() as T
        } catch(e: Exception) {
            throw RuntimeException(e)
        }
    }

    // The instance lives in the fragment's ViewModelStore, so it survives configuration changes
    // and is cleared with the fragment.
    override fun <T : ViewModel> getFragmentViewModel(fragment: Fragment, storeClass: KClass<T>): T {
        @Suppress("DEPRECATION")
        return ViewModelProvider(fragment, this).get(storeClass.java)
    }

    // Held by the activity's store, so every fragment that asks at activity level gets the same
    // instance.
    override fun <T : ViewModel> getActivityViewModel(activity: FragmentActivity, storeClass: KClass<T>): T {
        return ViewModelProvider(activity, this).get(storeClass.java)
    }
}
