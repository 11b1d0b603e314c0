/*
 * Declares a generic contract for types that supply a text label.
 */
package p6

interface LabelProvider<T> {
    fun label(): String
}
