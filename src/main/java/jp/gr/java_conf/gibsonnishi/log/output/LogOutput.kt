/*
 * Holds no state: both constructors ignore their arguments, and withName returns the same instance
 * so calls can chain.
 */
package jp.gr.java_conf.gibsonnishi.log.output

import android.content.Context

class LogOutput(context: Context, enabled: Boolean) {
    constructor(context: Context, enabled: Boolean, dummy: Boolean) : this(context, enabled)
    fun withName(name: String): LogOutput {
        return this
    }
}
