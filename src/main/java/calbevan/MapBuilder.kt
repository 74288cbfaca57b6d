/*
 * Builds a string map from pairs; for a repeated key, the last value wins.
 */
package calbevan

object MapBuilder {
    fun build(vararg pairs: Pair<String, String>): Map<String, String> = mapOf(*pairs)
}
