/*
 * Builds the game screen. It creates the board and the keyboard inside the page's binding
 * containers, then replays the view model's stored state onto them. The board gets the word length
 * and a ShowItemReference listener, so item requests go back to page.applyHint. The keyboard gets
 * the labels for the locale and uses the page as its click listener. State is replayed in order:
 * current input, then each entered row with its letter states, then each key's state.
 */
package app.ui2

import android.view.View
import app.keyboard.BoardView
import app.keyboard.KeyboardView
import app.log.Log2
import com.bravolor.mainmodel.R
import com.bravolor.mainmodel.helper.Settings
import com.bravolor.mainmodel.pages.PageWordle
import enums.keyStateOf
import enums.letterStateOf
import kotlinx.coroutines.CoroutineScope

internal class BuildGameSceneCoroutine(
    private val page: PageWordle,
    private val numberOfLetters: Int,
    private val locale: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Log2.log("buildGameScene")
        page.updateTitle()
        page.boardView = BoardView(page.requireContext()).apply {
            setWordLength(numberOfLetters)
            page.binding?.boardContainer?.let { setContainer(it) }
            setLayoutInflater(
                page.layoutInflater
            )
            setOnShowItemListener(ShowItemReference(page))
            build()
        }
        // The keyboard container stays GONE while the keys are rebuilt and becomes VISIBLE only
        // after rebuildKeyboard returns; with a null binding both steps are skipped.
        page.binding?.keyboardContainer?.visibility = View.GONE
        page.keyboard = KeyboardView(page.requireContext()).apply {
            page.binding?.keyboardContainer?.let { view = it }
            layoutInflater = page.layoutInflater
            val letters =
                Settings.getKeyboardLabel(page.requireActivity(), locale)
            this.letters = letters
            keyLayoutId =
                R.layout.keyboard_key
            setOnKeyboardClickListener(page)
            rebuildKeyboard()
        }
        page.binding?.keyboardContainer?.visibility = View.VISIBLE
        //if we are creating the scene, some entered words may not be written, retrieve all entered words
        //by taking from viewmodel live entered words.
        //same goes for current input
        page.viewModel.currentInputLive.value?.let {
            // The current input goes on the row after the entered words: with 2 entered words it
            // fills row index 2, with none it fills row 0.
            page.boardView?.setGuesses(it, page.viewModel.enteredWordsLive.value?.size ?: 0, letterState = BoardView.LetterState.Default)
        }
        page.viewModel.enteredWordsLive.value?.forEachIndexed { index, (word, states) ->
            page.boardView?.updateRow(
                word as String,
                index,
                (states as Iterable<Number>).map {
                    // Each stored state number becomes a LetterState, and rows are updated by
                    // index, so entered word 0 fills row 0.
                    BoardView.LetterState::class.letterStateOf(
                        it.toInt()
                    )
                }
            )
        }
        //do the same thing to the keyboard: color the keys from the stored letter states.
        page.viewModel.letterStates.value?.forEach { (letter, state) ->
            page.keyboard?.updateKeyState(
                KeyboardView.KeyState::class.keyStateOf((state as Number).toInt()),
                letter as Char
            )
        }
        Log2.log("buildGameScene")
    }
}
