package o6

import java.util.NoSuchElementException

/**
 * Yields first, first+step, ... up to end; once end is returned hasNext turns false, so end itself
 * is never stepped past and cannot overflow.
 */
internal class IntProgressionIterator(first: Int, last: Int, val step: Int) : IntIterator() {
    val end: Int = last
    var hasNext = if (step > 0) first <= end else first >= end
    var next = if (hasNext) first else end

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        if (value == end) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value
    }
}
