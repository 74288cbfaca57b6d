package calbevan

/**
 * Single shared instances, so callers can compare against them by reference.
 */
private val REMOVED_TASK_TOKEN = Symbol("REMOVED_TASK")
private val CLOSED_EMPTY_TOKEN = Symbol("CLOSED_EMPTY")

internal fun closedEmptyToken(): Symbol = CLOSED_EMPTY_TOKEN
internal fun removedTaskToken(): Symbol = REMOVED_TASK_TOKEN

// Milliseconds to nanoseconds, saturating at Long.MAX_VALUE; non-positive values give 0
internal fun Long.toNanos(): Long = when {
    // Example: 1500 gives 1_500_000_000; the divide check keeps the multiply from overflowing.
    this > 0L -> if (this < (Long.MAX_VALUE / 1_000_000)) this * 1_000_000 else Long.MAX_VALUE
    else -> 0L
}
