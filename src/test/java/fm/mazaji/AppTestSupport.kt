package fm.mazaji

import android.os.Looper
import fm.mazaji.stubserver.ApiStandInServer
import org.robolectric.Shadows.shadowOf

/** The API stand-in server, started once per JVM; the app reaches it through api.base.url. */
object TestServer {
    val server: ApiStandInServer by lazy {
        ApiStandInServer.start(0).also { System.setProperty("api.base.url", it.baseUrl()) }
    }
}

/** Runs the main looper until the condition holds: replies arrive from the io threads. */
fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
