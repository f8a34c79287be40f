package app.ui2

import android.view.View
import app.backup.Trace
import app.keyboard.BoardView
import app.keyboard.KeyboardView
import app.res.AppResources.LayoutRes
import app.util.EnumLookup
import com.bravolor.mainmodel.helper.Settings
import kotlinx.coroutines.CoroutineScope

internal class BuildGameSceneCoroutine(
    private val page: PageWordle,
    private val numberOfLetters: Int,
    private val locale: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Trace.log("buildGameScene")
        page.updateTitleFor()
        page.boardView = BoardView(page.requireContext()).apply {
            setWordLength(numberOfLetters)
            page.binding?.boardHolder?.boardContainer?.let { setContainer(it) }
            setLayoutInflater(
                page.layoutInflater
            )
            setOnShowItemListener(ShowItemReference(page))
            build()
        }
        page.binding?.keyboardContainer?.visibility = View.GONE
        page.keyboard = KeyboardView(page.requireContext()).apply {
            page.binding?.keyboardContainer?.let { setView(it) }
            setLayoutInflater(page.layoutInflater)
            val letters =
                Settings.getKeyboardCharacters(page.requireActivity(), locale)
            setLetters(letters)
            setKeyLayoutId(
                LayoutRes.keyboardKey
            )
            setOnKeyboardClickListener(page)
            rebuildKeyboard()
        }
        page.binding?.keyboardContainer?.visibility = View.VISIBLE
        //if we are creating the scene, some entered words may not be written, retrieve all entered words
        //by taking from viewmodel live entered words.
        //same goes for current input
        page.viewModel.currentInputLive.value?.let {
            page.boardView?.setRows(it, page.viewModel.enteredWordsLive.value?.size ?: 0, letterState = BoardView.LetterState.DEFAULT)
        }
        page.viewModel.enteredWordsLive.value?.forEachIndexed { index, (word, states) ->
            page.boardView?.setRowLetters(
                word as String,
                index,
                (states as Iterable<Number>).map {
                    EnumLookup.byOrdinal(
                        BoardView.LetterState::class,
                        it.toInt()
                    )
                }
            )
        }
        //do the same thing to the keyboard: color the keys from the stored letter states.
        page.viewModel.letterStates.value?.forEach { (letter, state) ->
            page.keyboard?.updateKeyState(
                EnumLookup.byIndex(KeyboardView.KeyState::class, (state as Number).toInt()),
                letter as Char
            )
        }
        Trace.log("buildGameScene")
    }
}
