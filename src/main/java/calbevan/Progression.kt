package calbevan

/**
 * Arithmetic progression of Long values from start towards endInclusive by step.
 * last is the final value actually reached, so 1..10 by 4 gives first 1 and last 9.
 */
open class Progression(start: Long, endInclusive: Long, step: Long) {
    val first: Long = start

    // The distance is taken modulo step on each bound apart, so it cannot overflow.
    val last: Long = when {
        step > 0 && start < endInclusive ->
            endInclusive - Math.floorMod(Math.floorMod(endInclusive, step) - Math.floorMod(start, step), step)
        step < 0 && start > endInclusive ->
            endInclusive + Math.floorMod(Math.floorMod(start, -step) - Math.floorMod(endInclusive, -step), -step)
        else -> endInclusive
    }
}
