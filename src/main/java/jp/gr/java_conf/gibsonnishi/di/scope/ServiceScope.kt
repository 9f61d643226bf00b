/*
 * Another runtime-retained javax.inject scope annotation, documented, for marking scoped bindings.
 */
package jp.gr.java_conf.gibsonnishi.di.scope

import javax.inject.Scope

@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class ServiceScope
