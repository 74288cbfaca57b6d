/*
 * Turns a configured GsonBuilder into the Gson it describes.
 */
package calbevan

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object ConverterSource {
    fun from(options: GsonBuilder): Gson = options.create()
}
