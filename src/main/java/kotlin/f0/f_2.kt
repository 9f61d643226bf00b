package kotlin.f0

import kotlin.SinceKotlin

/**
 * Checks if the [toIndex] is less than or equal to the given [size] and throws an exception otherwise.
 */
@SinceKotlin("1.3")
internal inline fun a(toIndex: Int, size: Int) {
    // toIndex equal to size passes, as an exclusive end.
    if (toIndex > size) throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
}
