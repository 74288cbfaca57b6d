package calbevan

import android.content.Context
import android.net.ConnectivityManager

object NetworkState {
    /**
     * True while the active network of the application's ConnectivityManager is connected.
     */
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val manager = ContextSource.appContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
