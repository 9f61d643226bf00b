/*
 * Captures what the first screen looks like under Robolectric. TestHost.startMain returns the
 * activity's controller, and TestHost.idle lets pending work run. The decor view is then drawn
 * into a bitmap, written to target/start-screen.png and listed as text. Native graphics mode makes
 * the drawing produce real pixels.
 */
package jp.gr.java_conf.gibsonnishi

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric: the host's part only (TestHost.startMain). It registers the
 * device stand-ins, starts the launcher activity as Android would, answers the permission request
 * as a user who allows it, then saves the screen as a PNG and prints its visible texts. The screen
 * is a phone's (360x640 dp) rather than Robolectric's small default, so the recording screen fits.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class AppStart {
    @Test
    fun start() {
        val activity = TestHost.startMain().get()
        TestHost.idle(1000)
        val root = activity.window.decorView
        // createBitmap needs a positive width and height, so the decor view must already have been
        // laid out by the time this runs.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of ${activity.javaClass.name}:")
        TestHost.texts(root).forEach { println("  $it") }
        println("PNG: $png")
    }
}
