package kotlin.f0

/**
 * iteratorFactory runs on every iterator() call, so each pass starts afresh.
 */
internal class a0<T>(private val iteratorFactory: () -> Iterator<T>) : Iterable<z<T>> {
    override fun iterator(): Iterator<z<T>> {
        return b0(iteratorFactory())
    }
}
