/*
 * Declares an empty abstract Dagger module that contributes no bindings.
 */
package jp.gr.java_conf.gibsonnishi.di

import dagger.Module

@Module
abstract class AbstractMediaListFragmentModule
