/*
 * Opens MainActivity through openHome, sizes its window to a 1080 by 2400 screen and prints what
 * the home screen shows. The output covers whether the live stream cell is visible and, under each
 * section title, the texts of the rows currently inside the top 20 list, the latest releases list
 * and the shows pager. It then tries to draw the window into a PNG under target, and prints the
 * error instead of failing when drawing is not possible.
 */
package fm.mazaji

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the app's host run by hand (see README), not part of the test run. Starts the API
 * stand-in, opens MainActivity on it and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.server }
    }

    @Test
    fun start() {
        val activity = openHome()
        val root = activity.window.decorView
        // Measuring and laying out the decor view at exact sizes gives the lists a real screen
        // area, so they hold rows and the drawing below has the bitmap's size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2400)
        println("Home screen of ${activity.title}:")
        println("  live stream cell shown: ${activity.findViewById<View>(R.id.homeStreamCellLay).visibility == View.VISIBLE}")
        for ((title, list) in listOf(R.id.homeTop20TitleTV to R.id.top20RV, R.id.homeLatestTitleTV to R.id.recentlyPublishedRV)) {
            println("  ${activity.findViewById<TextView>(title).text}:")
            rows(activity.findViewById<RecyclerView>(list)).forEach { println("    $it") }
        }
        println("  ${activity.findViewById<TextView>(R.id.homeShowsTitleTV).text}:")
        rows(activity.findViewById(R.id.homeShowsVP)).forEach { println("    $it") }
        // Any Throwable is caught, so the printed text still stands when native drawing or writing
        // the file fails.
        try {
            val bitmap = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The path is relative to the working directory; if target does not exist there,
            // opening the file throws and lands in the catch.
            File("target/home-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: target/home-screen.png")
        } catch (e: Throwable) {
            println("No screenshot here: $e")
        }
    }

    /**
     * Only the children the container holds now are read, so rows not yet laid out are not
     * printed.
     */
    private fun rows(list: ViewGroup) = (0 until list.childCount).map { i ->
        texts(list.getChildAt(i)).joinToString(" | ")
    }

    /**
     * Walks depth first and drops empty texts; for example a row with a title A, an empty subtitle
     * and an image prints as just A.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
