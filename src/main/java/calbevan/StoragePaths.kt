package calbevan

import android.content.Context

object StoragePaths {
    /**
     * The app's directory on external storage, where older versions kept their saves.
     */
    fun getSaveRoot(context: Context): String =
        (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
}
