/*
 * Sealed set of keyboard states: idle, loading, failed, an open or closed span from start to end,
 * and a row and column position.
 */
package app.keyboard

sealed class KeyboardEvent(row: Int = 0, column: Int = 0) {

    data object Idle : KeyboardEvent()
    data class Span(
        val open: Boolean,
        val start: Int,
        val end: Int
    ) : KeyboardEvent()

    data object Loading : KeyboardEvent()
    data class Position(val row : Int , val column : Int) : KeyboardEvent(row, column)
    data object Failed : KeyboardEvent()
}
