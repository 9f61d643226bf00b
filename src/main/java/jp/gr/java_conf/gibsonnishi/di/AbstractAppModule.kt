/*
 * Declares an empty Dagger module; AppComponent includes it, though it adds no bindings.
 */
package jp.gr.java_conf.gibsonnishi.di

import dagger.Module

@Module
abstract class AbstractAppModule
