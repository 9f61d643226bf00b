/*
 * Declares a marker annotation with no members that can be read at runtime on classes and fields.
 */
package jp.gr.java_conf.gibsonnishi.storage.models.ext

@Target(AnnotationTarget.CLASS, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class BelowApi
