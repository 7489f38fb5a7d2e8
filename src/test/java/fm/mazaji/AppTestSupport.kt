package fm.mazaji

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import fm.mazaji.ui.feature.vp.base.MainActivity
import fm.mazaji.stubserver.ApiStandInServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The API stand-in server, started once per JVM; the app reaches it through api.base.url. */
object TestServer {
    val server: ApiStandInServer by lazy {
        // Port 0 lets the system pick a free port. The property is set here, before any app code
        // reads the base URL.
        ApiStandInServer.start(0).also { System.setProperty("api.base.url", it.baseUrl()) }
    }
}

/** Runs the main looper until the condition holds: replies arrive from the io threads. */
fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        // This is checked before each pass, so a condition that never holds fails with "timed out"
        // after about timeoutMs instead of hanging.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep gives the io threads time to post their replies.
        Thread.sleep(10)
    }
}

/** Starts the app's MainActivity and waits until the home feed has loaded. */
fun openHome(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { activity ->
    idleUntil { activity.findViewById<RecyclerView>(R.id.top20RV).adapter != null }
}
