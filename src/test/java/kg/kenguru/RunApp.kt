package kg.kenguru

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The README's run command: starts the backend stand-in, launches AppActivity as a user would
 * (signed in when -DsignedIn=true) on a device in the centre of Bishkek, and prints what the screen shows, saving it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp : AppTestBase() {

    @Test
    fun run() {
        deviceAt(42.876, 74.604)
        launch(signedIn = System.getProperty("signedIn") == "true")
        waitFor("the first screen") { top() != null && top()!!.javaClass.simpleName != "MainFlowFragment" }
        Thread.sleep(1000)
        idle()
        val root = activity.window.decorView
        println("Backend stand-in: ${backend.url}")
        println("Screen: ${top()!!.javaClass.simpleName}")
        texts(root).forEach { println("  $it") }
        try {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved target/screen.png")
        } catch (e: Throwable) {
            println("No screenshot here: $e")
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf("${view.javaClass.simpleName}: ${view.text}")
        else -> emptyList()
    }
}
