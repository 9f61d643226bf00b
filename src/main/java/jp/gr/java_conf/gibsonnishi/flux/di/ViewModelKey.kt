/*
 * Marks a binding's map key with a view model class, which lets Dagger build the class-to-provider
 * map that DaggerViewModelFactory reads.
 */
package jp.gr.java_conf.gibsonnishi.flux.di

import androidx.lifecycle.ViewModel
import dagger.MapKey
import kotlin.annotation.MustBeDocumented
import kotlin.reflect.KClass

@MustBeDocumented
@MapKey
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ViewModelKey(val value: KClass<out ViewModel>)
