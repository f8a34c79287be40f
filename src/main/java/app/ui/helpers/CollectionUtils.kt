/*
 * Removes in place every element of a mutable list that matches a predicate.
 */
package app.ui.helpers

fun <T> MutableList<T>.removeAllWhere(condition: (T) -> Boolean) {
    val iterator = this.iterator()
    while (iterator.hasNext()) {
        if (condition(iterator.next())) {
            // Removing through the iterator keeps the loop valid while the list shrinks.
            iterator.remove()
        }
    }
}
