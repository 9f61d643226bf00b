/*
 * Documented javax.inject scope annotation, kept at runtime, for scoped injection bindings.
 */
package jp.gr.java_conf.gibsonnishi.di.scope

import javax.inject.Scope

@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class FragmentScope
