/*
 * Flattens a source sequence lazily. Each element is transformed and then expanded into an
 * iterator, and the items of these iterators are yielded in order while empty ones are skipped.
 */
package calbevan

import java.util.NoSuchElementException

class TransformingSequence<T, R, E>(
    private val sequence: TypedIterable<T>,
    private val transformer: (T) -> R,
    private val iterator: (R) -> Iterator<E>
) : TypedIterable<E> {
    /**
     * Each call gets its own source iterator and position, so separate iterations share no state.
     */
    override fun iterator(): Iterator<E> = object : Iterator<E> {
        private val iterator = sequence.iterator()
        private var current: Iterator<E>? = null

        // Moves to the next non-empty item iterator; false when the source is exhausted
        private fun checkCurrent(): Boolean {
            val itemIterator = current
            if (itemIterator != null && !itemIterator.hasNext()) {
                current = null
            }

            // For a source a, b, c where b expands to nothing, this loop passes over b and stops
            // at c.
            while (current == null) {
                if (!iterator.hasNext()) {
                    return false
                } else {
                    val element = iterator.next()
                    // The qualified name reaches the constructor's function, because the plain
                    // name iterator here means the source iterator.
                    val nextIterator = this@TransformingSequence.iterator(transformer(element))
                    if (nextIterator.hasNext()) {
                        current = nextIterator
                        break
                    }
                }
            }
            return true
        }

        override fun hasNext(): Boolean {
            return checkCurrent()
        }

        override fun next(): E {
            return if (!checkCurrent()) {
                throw NoSuchElementException()
            } else {
                current!!.next()
            }
        }
    }
}
