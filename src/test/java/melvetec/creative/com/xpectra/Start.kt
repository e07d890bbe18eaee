package melvetec.creative.com.xpectra

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: the speaker (stand-in) is already playing over A2DP when the app starts as
 * Android starts it. Prints what the screen shows, the connection and what the speaker received,
 * and saves the screen as target/screen.png. Run with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val (app, speaker, activity) = Phone.start(clear = false)

        println("Screen:")
        printViews(activity.window.decorView)
        println("Connected: ${app.store.connected}, speaker firmware: ${app.store.firmwareVersion}")
        println("The speaker received:")
        speaker.received.forEach { println("  $it") }

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }

    private fun printViews(view: View) {
        if (!view.isShown) return
        when (view) {
            is CompoundButton -> println("  [${if (view.isChecked) "x" else " "}] ${view.text}")
            is TextView -> if (view.text.isNotEmpty()) println("  ${view.text}")
            is ViewGroup -> (0 until view.childCount).forEach { printViews(view.getChildAt(it)) }
        }
    }
}
