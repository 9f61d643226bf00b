package kotlin.f0

import kotlin.SinceKotlin

/**
 * Provides a skeletal implementation of the MutableList interface.
 *
 * @param E the type of elements in the list.
 */
@SinceKotlin("1.1")
public abstract class c<E> protected constructor() : java.util.AbstractList<E>() {

    /**
     * size and removeAt are final and forward to b() and c(), so subclasses implement those.
     */
    final override val size: Int get() = b()

    abstract fun b(): Int

    final override fun removeAt(index: Int): E = c(index)

    abstract fun c(index: Int): E
}
