/*
 * Runtime-retained, documented javax.inject scope annotation for marking scoped bindings.
 */
package jp.gr.java_conf.gibsonnishi.di.scope

import javax.inject.Scope

@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
