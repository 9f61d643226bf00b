package kotlin.f0

/**
 * An iterator over a sequence of int values.
 */
public abstract class c0 : Iterator<Int> {
    /** Returns the next element in the iteration without boxing. */
    public abstract fun c(): Int

    /**
     * next() boxes the Int from c(). Callers call c() directly to avoid boxing.
     */
    final override fun next() = c()
}
