/*
 * Callers may use it from any thread, and one shared instance serves both getInstance() and the
 * companion show.
 */
package calbevan

import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Shows a short toast on the main thread with the application context.
 */
class ToastUtils private constructor() {

    fun show(msg: CharSequence) {
        val app = ContextSource.getApplication()
        // On the main looper the toast is shown directly; on any other thread it is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show()
        } else {
            // A new Handler is made for each call, and the toast appears once the main thread
            // reaches the posted task.
            Handler(Looper.getMainLooper()).post { Toast.makeText(app, msg, Toast.LENGTH_SHORT).show() }
        }
    }

    companion object {
        private val instance = ToastUtils()

        @JvmStatic
        fun getInstance(): ToastUtils = instance

        fun show(msg: CharSequence) = instance.show(msg)
    }
}
