package calbevan

class LongRange(start: Long, endInclusive: Long) : Progression(start, endInclusive, 1), ClosedRange<Long> {
    override fun contains(value: Long): Boolean = first <= value && value <= last

    /**
     * All empty ranges are equal whatever their bounds, so 5..1 equals 1..0.
     */
    override fun equals(other: Any?): Boolean =
        other is LongRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    /**
     * Empty ranges all hash to -1 to stay consistent with equals. For 0..1 the hash is 31*0 + 1 =
     * 1.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * (first xor (first ushr 32)) + (last xor (last ushr 32))).toInt()

    override val start: Long
        get() = first

    override val endInclusive: Long
        get() = last

    /**
     * Checks if the range is empty.
     *
     * The range is empty if its start value is greater than the end value.
     */
    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"

    /**
     * 1..0 is empty because first exceeds last.
     */
    companion object {
        /** An empty range of values of type Long. */
        val EMPTY = LongRange(1, 0)
    }
}
