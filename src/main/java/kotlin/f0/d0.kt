package kotlin.f0

/**
 * Represents Map which can calculate a default value for any given key.
 */
internal interface d0<K, V> : Map<K, V> {
    /**
     * Returns the value for the given key, or the implicitly defined default value if no value was associated with
     * the key.
     */
    fun a(key: K): V
}
