/*
 * Checks the lenient Gson that the network layer's converter is built from. A value of the wrong
 * JSON type leaves only its own field null or zero, and the rest of the object still parses. A
 * null, a boolean or a string where a list or set is expected reads as an empty collection.
 */
package com.velnelia.cgcore.gson

import calbevan.ConverterSource
import calbevan.JsonOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The Gson the network layer's converter uses (ServiceCreator: ConverterSource.from(JsonOptions.get())). */
class NetworkGsonTest {
    class Item(val id: Int)
    class Body(val name: String?, val id: Int, val items: List<Item>, val tags: List<String>, val codes: Set<Int>)

    private val gson = ConverterSource.from(JsonOptions.get())

    @Test
    fun wronglyTypedValuesReadAsNullAndTheRestStillParses() {
        val body = gson.fromJson(
            """{"name": [1, {"a": [2, 3]}, "x"], "id": 5, "items": [{"id": 1}, {"id": {"b": 1, "c": 2}}, {"id": 3}]}""",
            Body::class.java
        )
        /**
         * An array where a string is expected reads as null and does not stop id from parsing.
         */
        assertNull(body.name)
        assertEquals(5, body.id)
        // only the failed field of the second item is left unset
        assertEquals(listOf(1, 0, 3), body.items.map { it.id })
    }

    @Test
    fun nullBooleanOrStringWhereACollectionIsExpectedReadsAsEmpty() {
        // Here name and id are absent while items, tags and codes hold the wrong types.
        val body = gson.fromJson("""{"items": null, "tags": "none", "codes": false}""", Body::class.java)
        assertEquals(emptyList<Item>(), body.items)
        assertEquals(emptyList<String>(), body.tags)
        assertEquals(emptySet<Int>(), body.codes)
        // A null list is written as an empty JSON array rather than null.
        assertEquals("[]", gson.toJson(null, List::class.java))
    }
}
