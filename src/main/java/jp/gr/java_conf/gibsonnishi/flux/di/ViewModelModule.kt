/*
 * Declares an empty Dagger module, included by AppComponent, with no bindings.
 */
package jp.gr.java_conf.gibsonnishi.flux.di

import dagger.Module

@Module
abstract class ViewModelModule
