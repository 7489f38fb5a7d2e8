// Stands in for Fabric, the crash-reporting SDK host, which can't be reached here: keeps nothing.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    /**
     * Ignores its arguments; the real Fabric.with starts each kit.
     */
    fun with(context: Context, vararg kits: Any) {}
}
