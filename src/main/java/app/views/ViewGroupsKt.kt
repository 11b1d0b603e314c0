/*
 * Index and iteration helpers for a ViewGroup's children.
 */
package app.views

import android.view.View
import android.view.ViewGroup

/**
 * getChildAt yields null for an index out of range, which becomes an exception naming the index
 * and the child count.
 */
operator fun ViewGroup.get(position: Int): View = getChildAt(position)
    ?: throw IndexOutOfBoundsException("Index: $position, Size: $childCount")

fun ViewGroup.viewIterator() : MutableIterator<View> = object : MutableIterator<View> {
    var index = 0

    override fun hasNext(): Boolean {
        return index < childCount
    }

    override fun next(): View {
        return getChildAt(index++) ?: throw IndexOutOfBoundsException()
    }

    override fun remove() {
        // Steps back onto the last returned child and removes it, so the child that slides into
        // its slot is not skipped.
        removeViewAt(--index)
    }
}

fun ViewGroup.childAt(position: Int): View = get(position)
