package storage

import java.io.File

/**
 * The orders of the file lists: by name, or by the time a file was last changed.
 */
class FileOperations private constructor() {

    fun interface OrderComparator<T> {
        fun compare(o1: T, o2: T, ascending: Boolean): Int
    }

    /** Names in text order; a missing name comes first when ascending. */
    fun nameComparator(): OrderComparator<String?> = OrderComparator { n1, n2, ascending ->
        val order = compareValues(n1, n2)
        // Negating flips the whole order, so nulls come last when descending.
        if (ascending) order else -order
    }

    /** Files by the time they were last changed, older first when ascending. */
    fun fileComparator(): OrderComparator<File> = OrderComparator { f1, f2, ascending ->
        val order = f1.lastModified().compareTo(f2.lastModified())
        if (ascending) order else -order
    }

    /**
     * The same order as fileComparator().
     */
    fun getComparator(): OrderComparator<File> = fileComparator()

    companion object {
        private val INSTANCE by lazy { FileOperations() }

        @JvmStatic
        fun getInstance(): FileOperations = INSTANCE
    }
}
