package o6

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {
    override val start: Int get() = first
    override val endInclusive: Int get() = last

    /**
     * With step 1, any first above last means no values, e.g. 1..0 is empty.
     */
    override fun isEmpty(): Boolean = first > last

    override fun equals(other: Any?): Boolean {
        if (other !is IntRange) return false
        // All empty ranges count as equal whatever their bounds, so hashCode gives them one shared
        // value.
        if (isEmpty() && other.isEmpty()) return true
        return first == other.first && last == other.last
    }

    override fun hashCode(): Int {
        return if (isEmpty()) -1 else first * 31 + last
    }

    override fun toString(): String {
        return "$first..$last"
    }

    companion object {
        /** An empty range of values of type Int. */
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
