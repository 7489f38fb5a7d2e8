/*
 * Shows long-duration toasts, either with a caller-supplied message or with one of two string
 * resources, for connection errors and for retry prompts.
 */
package fm.mazaji.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast

import fm.mazaji.R

/**
 * Helper Class in showing a quick Toast.
 */
object ToastUtilites {


    /**
     * An Activity argument binds to this more specific overload; it displays the same way as the
     * Context overload.
     */
    fun showToast(activity: Activity, message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    fun showConnectionErrorToast(context: Context) {
        Toast.makeText(context, context.getString(R.string.connection_error), Toast.LENGTH_LONG)
            .show()
    }

    fun showTryAgainToast(context: Context) {
        Toast.makeText(context, context.getString(R.string.failed_try), Toast.LENGTH_LONG).show()
    }

}
