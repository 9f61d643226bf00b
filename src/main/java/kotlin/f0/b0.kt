package kotlin.f0

/**
 * Pairs each element with its index in a z, counting from 0.
 */
internal class b0<out T> constructor(private val iterator: Iterator<T>) : Iterator<z<T>> {
    private var e = 0

    override fun next(): z<T> {
        // Check for overflow of an index.
        // Interpret negative index as overflow as well.
        val old = e
        // Incremented before the check. Past Int.MAX_VALUE, e wraps negative and k.n() is called.
        e++

        if (old < 0) {
            k.n()
        }

        return z(old, iterator.next())
    }

    override fun hasNext(): Boolean {
        return iterator.hasNext()
    }
}
