package o6

/**
 * Returns this..to-1, excluding to; for example 0 until 3 is 0..2.
 */
infix fun Int.until(to: Int): IntRange {
    // No Int below MIN_VALUE exists, so nothing lies before it
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, to - 1)
}

/**
 * Counts down by 1 from this to to inclusive; empty if to is greater than this.
 */
infix fun Int.downTo(to: Int): IntProgression {
    return IntProgression.fromClosedRange(this, to, -1)
}

fun b(a: Int, b: Int): Int {
    return if (a < b) b else a
}

fun c(a: Long, b: Long): Long {
    return if (a < b) b else a
}

fun a(a: Float, b: Float): Float {
    return if (a < b) b else a
}

fun e(a: Int, b: Int): Int {
    return if (a > b) b else a
}

fun f(a: Long, b: Long): Long {
    return if (a > b) b else a
}

fun d(a: Float, b: Float): Float {
    return if (a > b) b else a
}

/**
 * Clamps into [minimumValue, maximumValue]; for example 15.coerceIn(0, 10) is 10 and
 * -3.coerceIn(0, 10) is 0.
 */
fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}
