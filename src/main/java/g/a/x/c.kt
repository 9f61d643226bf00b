package g.a.x

import g.a.r.e_2

// Adapts a one-argument Kotlin function to the callback interface.
internal class c(private val function: (Any?) -> Any?) : e_2 {
    override fun e(result: Any?) {
        // The function's return value is dropped; only the argument is passed through.
        function(result)
    }
}
