/*
 * Extends the lifecycle factory with helpers that fetch a view model by its Kotlin class, stored
 * either per fragment or per activity, so callers need not build a ViewModelProvider themselves.
 */
package jp.gr.java_conf.gibsonnishi.flux.di

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

interface ViewModelFactory: ViewModelProvider.Factory {

    fun <T : ViewModel> getFragmentViewModel(fragment: Fragment, storeClass: KClass<T>): T

    fun <T : ViewModel> getActivityViewModel(activity: FragmentActivity, storeClass: KClass<T>): T
}
