/*
 * Contract for a move operation that emits whether it succeeded.
 */
package jp.gr.java_conf.gibsonnishi.legacymove

import io.reactivex.Single

interface LegacyMoveCondition {
    fun move(): Single<Boolean>
}
