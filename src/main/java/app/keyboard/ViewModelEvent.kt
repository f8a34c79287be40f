package app.keyboard

// One-time events from WordleViewModel to the Wordle page.
sealed class ViewModelEvent {

    data class AddLetter(val letter: String) : ViewModelEvent()

    // fewer letters than the word has
    data object TooShort : ViewModelEvent()

    // not a word of the dictionary
    data object InvalidWord : ViewModelEvent()

    // one cell of a submitted row shown with its state
    data class RowHint(val letters: String, val state: Int, val column: Int, val row: Int) : ViewModelEvent()

    // a key takes the state of its letter
    data class LetterRevealed(val letter: Char, val state: Int) : ViewModelEvent()

    data class WordSubmitted(val word: String?) : ViewModelEvent()

    // the game is over
    data class Finished(val won: Boolean) : ViewModelEvent()

    data class Restart(val rows: Int, val columns: Int) : ViewModelEvent()

    data object Ready : ViewModelEvent()
}
