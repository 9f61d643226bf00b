/*
 * Empty abstract base type that model classes can extend.
 */
package jp.gr.java_conf.gibsonnishi.base

abstract class BaseModel
