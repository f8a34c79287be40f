/*
 * Turns the integer letter codes of a guess into board-letter and keyboard-key states, called on
 * the enum class; unknown codes become Default.
 */
package enums

import app.keyboard.BoardView
import app.keyboard.KeyboardView
import kotlin.reflect.KClass

// Letter state codes of a guess: 0 empty, 1 absent, 2 present, 3 correct.

fun KClass<BoardView.LetterState>.letterStateOf(code: Int): BoardView.LetterState =
    BoardView.LetterState.values().getOrElse(code) { BoardView.LetterState.Default }

/**
 * Matches each code by value rather than by enum position, so the order of KeyState entries does
 * not matter; for example, 0 or 7 give Default.
 */
fun KClass<KeyboardView.KeyState>.keyStateOf(code: Int): KeyboardView.KeyState = when (code) {
    1 -> KeyboardView.KeyState.Absent
    2 -> KeyboardView.KeyState.Present
    3 -> KeyboardView.KeyState.Correct
    else -> KeyboardView.KeyState.Default
}
