package calbevan

import com.google.gson.Gson
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit converter over the given Gson.
 */
object GsonConverters {
    fun create(gson: Gson): Converter.Factory = GsonConverterFactory.create(gson)
}
