package calbevan

import com.google.gson.GsonBuilder
import com.google.gson.internal.ConstructorConstructor
import com.velnelia.cgcore.gson.CollectionTypeAdapterFactory
import com.velnelia.cgcore.gson.GsonTypeAdapterFactory

/**
 * Gson settings of the network layer: a value of the wrong type reads as null instead of failing
 * the whole body, and null, boolean or string where a collection is expected reads as empty.
 */
object JsonOptions {
    fun get(): GsonBuilder = GsonBuilder()
        .registerTypeAdapterFactory(GsonTypeAdapterFactory())
        .registerTypeAdapterFactory(
            CollectionTypeAdapterFactory(ConstructorConstructor(emptyMap(), true, emptyList()))
        )
}
