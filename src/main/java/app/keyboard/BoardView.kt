/*
 * Setters supply the word length, a container, an optional inflater and a click listener, and
 * build must come after them. build reads them once and replaces whatever the container held.
 * Three parallel lists, rows, cells and letters, are indexed by row and refilled together, so that
 * letters mirrors each cell's text and a click can report its whole row. updateCell is the single
 * write path: setGuesses, updateRow and animateRowResult all go through it. It sets the cell type
 * from the LetterState ordinal.
 */
package app.keyboard

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import app.ui.helpers.ViewAnimations
import com.bravolor.mainmodel.helper.wordle.WordleLetterItem

// The Wordle board: word length + 1 rows of word length cells (WordleLetterItem), built into a container.
class BoardView(private val context: Context) {

    // in the order of the state codes 0 empty, 1 absent, 2 present, 3 correct
    enum class LetterState { Default, Absent, Present, Correct }

    private var wordLength = 0
    private var container: ViewGroup? = null
    private var layoutInflater: LayoutInflater? = null
    private var onShowItem: ((Int, Int, String) -> Unit)? = null
    private val rows = mutableListOf<LinearLayout>()
    private val cells = mutableListOf<List<WordleLetterItem>>()
    private val letters = mutableListOf<Array<String>>()

    fun setWordLength(length: Int) {
        wordLength = length
    }

    fun setContainer(container: ViewGroup) {
        this.container = container
    }

    fun setLayoutInflater(inflater: LayoutInflater) {
        layoutInflater = inflater
    }

    fun setOnShowItemListener(listener: (Int, Int, String) -> Unit) {
        onShowItem = listener
    }

    fun build() {
        // Uses the inflater's context when one was set, otherwise the constructor's context.
        val ctx = layoutInflater?.context ?: context
        val board = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        rows.clear()
        cells.clear()
        letters.clear()
        // With a word length of 0 this still adds one empty row.
        for (row in 0..wordLength) {
            val rowLayout = LinearLayout(ctx).apply { gravity = Gravity.CENTER }
            val rowCells = List(wordLength) { column ->
                WordleLetterItem(ctx).apply {
                    // Word lengths above 5 give size 0 and others size 1; for example, 6 letters
                    // gives 0.
                    setItemSize(if (wordLength > 5) 0 else 1)
                    // row and column are captured per cell, but letters is read at click time. A
                    // row holding "c", "a" and then empty strings reports "ca".
                    setOnClickListener { onShowItem?.invoke(row, column, letters[row].joinToString("")) }
                    rowLayout.addView(this)
                }
            }
            rows.add(rowLayout)
            cells.add(rowCells)
            letters.add(Array(wordLength) { "" })
            board.addView(rowLayout)
        }
        container?.apply {
            removeAllViews()
            addView(board)
        }
    }

    /**
     * Yields null for indices outside the built board, which makes updateCell do nothing before
     * build or for a bad row or column.
     */
    private fun getCell(row: Int, column: Int): WordleLetterItem? = cells.getOrNull(row)?.getOrNull(column)

    // the letters typed so far into a row
    fun setGuesses(letters: List<String>, row: Int, letterState: LetterState) {
        for (column in 0 until wordLength) {
            // Missing letters clear their cells to an empty string, and every cell of the row gets
            // the same state.
            updateCell(row, column, letters.getOrElse(column) { "" }, letterState, false)
        }
    }

    // a submitted row with the state of each letter
    fun updateRow(word: String, row: Int, states: List<LetterState>) {
        for (column in 0 until wordLength) {
            // Columns beyond the word or beyond the states list fall back to an empty letter and
            // Default.
            updateCell(row, column, word.getOrNull(column)?.toString() ?: "", states.getOrElse(column) { LetterState.Default }, false)
        }
    }

    fun updateCell(row: Int, column: Int, letter: String, state: LetterState, animate: Boolean) {
        val cell = getCell(row, column) ?: return
        // Keeps letters in step with the cell text that the click listener joins.
        letters[row][column] = letter
        cell.setText(letter)
        if (animate) {
            // The text changes at once, while the new type is applied only when the first half of
            // the flip ends.
            ViewAnimations.animateFlip(cell, onFirstFlipEnd = { cell.setItemType(state.ordinal) })
        } else {
            cell.setItemType(state.ordinal)
        }
    }

    fun animateRowResult(word: String?, row: Int, column: Int, state: LetterState, animate: Boolean) {
        // Nothing happens for a null word or a column past its end; only this one cell changes.
        word?.getOrNull(column)?.let { letter -> updateCell(row, column, letter.toString(), state, animate) }
    }

    // shakes a row whose word was refused
    fun showInvalidRow(row: Int) {
        // A row index outside the board is ignored.
        rows.getOrNull(row)?.let { ViewAnimations.animateShake(it) }
    }
}
