package kotlin.f0

import java.util.NoSuchElementException
import kotlin.PublishedApi
import kotlin.jvm.JvmName

@PublishedApi
@JvmName("getOrImplicitDefaultNullable")
internal fun <K, V> Map<K, V>.getOrImplicitDefault(key: K): V {
    // Maps implementing d0 supply their own default through a() and never reach the throw.
    if (this is d0<*, *>)
        return (this as d0<K, V>).a(key)

    val value = this[key]
    // containsKey separates a stored null, which is returned, from a missing key.
    if (value == null && !containsKey(key))
        throw NoSuchElementException("Key $key is missing in the map.")

    return value as V
}
