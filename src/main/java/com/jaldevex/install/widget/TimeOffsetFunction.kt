package com.jaldevex.install.widget

import com.jaldevex.install.data.RecommendTimelineNode

/**
 * Compare difference between given timestamp and UI node.
 */
internal class TimeOffsetFunction(
    private val now: Long,
) : (RecommendTimelineNode)
-> Int {
    override fun invoke(node: RecommendTimelineNode): Int {
        // Negative when the node is before now, zero when it is the same second, positive when
        // later, matching binarySearch's comparison contract.
        return node.time.compareTo(now)
    }
}
