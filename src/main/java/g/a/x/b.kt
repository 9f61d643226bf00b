package g.a.x

import g.a.r.a

// Adapts a Kotlin function to the callback interface.
internal class b(private val action: () -> Any?) : a {
    override fun run() {
        // Any value the function returns is dropped, because run returns nothing.
        action()
    }
}
