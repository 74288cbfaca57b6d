package calbevan

/**
 * A source that can be walked with for-in; TransformingSequence both reads and implements it.
 */
interface TypedIterable<out T> {
    operator fun iterator(): Iterator<T>
}
