/*
 * Runs one word-guessing game for a keyboard screen, with the game data coming from a
 * WordleDataSource. initialize loads a GameModel and copies its guessed words and typed letters
 * into two LiveData lists. addLetter, removeLetter and submit change those lists while the game is
 * unfinished. submit scores a guess, sends per-letter and per-key events, and then calls saveGame
 * to write the lists back into the model. restart and startNewGame save the current game and then
 * run initialize again, and each of these steps runs on viewModelScope.
 */
package app.keyboard

import app.livedata.SingleLiveEvent
import app.livedata.refresh
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.backup.BackupLog
import app.ui.helpers.removeLastItem
import com.bravolor.mainmodel.extension.Pair
import com.bravolor.mainmodel.helper.wordle.GameModel
import com.bravolor.mainmodel.helper.wordle.WordleDataSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

class WordleViewModel(private val dataSource: WordleDataSource, private val timeManager: TimeUtils) : ViewModel() {

    private val _enteredWords = MutableLiveData(mutableListOf<Pair<String, List<Int>>>())
    val enteredWordsLive: LiveData<MutableList<Pair<String, List<Int>>>> = _enteredWords
    private val _currentInput = MutableLiveData<MutableList<String>>(mutableListOf())
    val currentInputLive: LiveData<MutableList<String>> = _currentInput
    private val events = SingleLiveEvent<ViewModelEvent>()
    private val uiState = MutableLiveData<KeyboardEvent>()
    private val loadingState = MutableLiveData(false)
    private var gameModel = MutableLiveData<GameModel?>()



    /**
     * Turns one row's feedback codes into colored squares for sharing; any code other than 2 or 3
     * gets the same square as 1.
     */
    object EmojiRowFormatter {
        fun format(it: Pair<String, List<Int>>) =
            it.second
                .map {
                    when (it) {
                        1 -> "\u2b1c" // Absent
                        2 -> "\ud83d\udfe8" // Present
                        3 -> "\ud83d\udfe9" // Correct
                        else -> "\u2b1c"
                    }
                }
                .joinToString("")
    }



    /**
     * Returns null when attempt is outside the list of guessed words; otherwise it looks up the id
     * of the word at that index.
     */
    fun getAttemptScore(attempt: Int): Int? {
        val word =  _enteredWords.value?.getOrNull(attempt)?.first ?: return null
        return dataSource.findWordId(word)
    }
    /**
     * switchMap runs again only when _enteredWords is assigned or re-emitted, so adding to the
     * list in place does not update this by itself.
     */
    val letterStates: LiveData<List<Pair<Char, Int>>> =
        Transformations.switchMap(_enteredWords) { completedAttempts ->
            val letterColors = mutableListOf<Pair<Char, Int>>()

            // A letter marked 3 is always added, even when it is already in the list; other codes
            // are added only for the letter's first appearance. For example, ("crane",[1,2,1,1,3])
            // gives c:1, r:2, a:1, n:1, e:3.
            completedAttempts.forEach { (word, feedback) ->
                word.forEachIndexed { index, char ->
                    val feedbackValue = feedback[index]

                    // Handle correct feedback (3) specially
                    if (feedbackValue == 3) {
                        letterColors.add(Pair(char, feedbackValue))
                    }
                    // Handle other cases
                    else {
                        // Avoid adding duplicate entries
                        if (!letterColors.any { it.first == char }) {
                            letterColors.add(Pair(char, feedbackValue))
                        }
                    }
                }
            }

            MutableLiveData(letterColors)
        }



    fun refreshInput() {
        // The current input is re-emitted only while the game is not finished.
        if (isGameActive()) return
        _currentInput.refresh()
    }

    fun clearBoard() {
        dataSource.resetGames()
        // The lists are emptied in place, without notifying observers; the restart below loads the
        // game state again.
        _currentInput.value?.clear()
        _enteredWords.value?.clear()
        restart()
    }

    fun getWordLength() = dataSource.language

    fun getMaxAttempts() = dataSource.letterCount

    fun saveGame() {
        BackupLog.logger.mark("viewmodel save")
        gameModel.value?.let {
            // The live lists are written into the model before saving, so the saved model matches
            // what is on screen.
            _currentInput.value?.let { word -> it.enteredCharacters = word }
            _enteredWords.value?.let { word -> it.enteredWords = word }
            // A game with no guessed words is not persisted.
            if (it.enteredWords.isNotEmpty())
            dataSource.saveGameModel(it)
        }
        BackupLog.logger.mark("viewmodel save")
    }

    fun addLetter(key: String) {
        if (isGameActive()) return
        // Letters beyond letterCount are ignored, so the typed input never grows past that length.
        if ((_currentInput.value?.size ?: 0) < dataSource.letterCount) {
            events.value = ViewModelEvent.AddLetter(key)
            // The list is changed in place, so refresh is needed to make observers see the new
            // letter.
            _currentInput.value?.add(key)
            _currentInput.refresh()
        }
    }

    fun removeLetter() {
        if (isGameActive()) return
        _currentInput.removeLastItem()
    }

    fun submit() {
        if (isGameActive()) return
        Log.v("robin", "robin: submit: 1: ${_currentInput.value?.size} - ${dataSource.letterCount}")
        // Input shorter than letterCount is rejected before any check against the word list.
        if ((_currentInput.value?.size ?: 0) < dataSource.letterCount) {
            events.value = ViewModelEvent.TooShort
            return
        }
        val word = _currentInput.value?.joinToString("") ?: ""
        viewModelScope.launch {
            Log.v("robin", "robin: submit: $word - ${gameModel.value?.text}")
            if (dataSource.isValidWord(word)) {
                uiState.value = KeyboardEvent.Loading
                // The guess is lowercased with the data source's locale before it is compared with
                // the model text, and both the feedback and the win check use this lowercased
                // form.
                val thisWord = word.lowercase(Locale(dataSource.getLanguageCode()))
                val feedback = gameModel.value?.let {
                    WordFeedback.calculate(it, thisWord)
                }
                // When there is no model, text is null and the comparison gives false.
                val isWordWon = gameModel.value?.text.equals(thisWord)
                if (feedback != null) {

                    _enteredWords.value?.add(Pair(word, feedback))
                    // The check runs after the new guess is added, so with letterCount 5 the sixth
                    // guess makes the size 6, which is greater than 5, and the game ends.
                    val isOverflow = (_enteredWords.value?.size ?: 0) > dataSource.letterCount
                    _currentInput.value?.clear()
                    // One RowHint is sent per letter, 500 ms apart, for the row index size-1, so
                    // the row reveals letter by letter before the key colors change.
                    word.forEachIndexed { index, letter ->
                        events.value = ViewModelEvent.RowHint(letter.toString(), feedback[index], index, (_enteredWords.value?.size ?: 1) - 1)
                        delay(500)
                    }
                    // The key colors are rebuilt from all guesses with the same rule as
                    // letterStates and then sent as LetterRevealed events.
                    val newKeyColors =  mutableSetOf<Pair<Char, Int>>()

                    _enteredWords.value?.forEach { (word, feedback) ->
                        word.forEachIndexed { index, char ->
                            val feedbackValue = feedback[index]

                            // Handle correct feedback (3) specially
                            if (feedbackValue == 3) {
                                newKeyColors += Pair(char, feedbackValue)
                            }
                            // Handle other cases
                            else if (!newKeyColors.any { it.first == char  }){
                                newKeyColors += Pair(char, feedbackValue)

                            }
                        }
                    }
                    newKeyColors.forEach {
                        events.value = ViewModelEvent.LetterRevealed(it.first,it.second)
                    }
                    // The game is marked finished, which blocks further input through
                    // isGameActive, and it stays marked until a model with finished false is
                    // loaded.
                    if ( (isOverflow || isWordWon)) {
                        events.value = ViewModelEvent.Finished(isWordWon)
                        gameModel.value?.finished = true
                        gameModel.value?.isWon = isWordWon
                    } else {
                        uiState.value =  KeyboardEvent.Failed
                    }
                    // The guess is saved after every scored submit, whether the game is over or
                    // not.
                    saveGame()
                } else {
                    events.value = ViewModelEvent.InvalidWord
                    uiState.value =  KeyboardEvent.Failed
                }
            } else {
                events.value = ViewModelEvent.InvalidWord
            }
        }
    }

    fun restart() {
        // The current game is saved before initialize replaces the model.
        viewModelScope.launch {
            saveGame()
            initialize()
        }
    }

    fun initialize() {
        viewModelScope.launch {
            BackupLog.logger.start("viewModelInit")
            setLoading(true)
            // A model that is already loaded is saved first, so switching games keeps its
            // progress.
            if (gameModel.value != null)
                saveGame()
            // With fewer than 2 available words, or no characters, the screen is set idle and no
            // model is loaded.
            if (dataSource.getAvailableWordCount() < 2){
                events.value = ViewModelEvent.Ready
                uiState.value =  KeyboardEvent.Idle
                setLoading(false)
                return@launch
            }
            if (dataSource.getWordleCharacters().isEmpty()) {
                events.value = ViewModelEvent.Ready
                uiState.value =  KeyboardEvent.Idle
                setLoading(false)
                return@launch
            }

            gameModel.value = dataSource.getGameModel()
            // A null model leaves the lists as they were and marks the screen idle.
            if (gameModel.value == null) {
                uiState.value =  KeyboardEvent.Idle
                setLoading(false)
                return@launch
            }
            if (gameModel.value?.finished == true)
                uiState.value =  KeyboardEvent.Span(gameModel.value?.isWon ?: false, dataSource.letterCount, dataSource.language)
            else uiState.value =  KeyboardEvent.Position(dataSource.letterCount, dataSource.language)
            // The lists are copied from the model, so later edits change these copies until
            // saveGame writes them back.
            _enteredWords.value = gameModel.value?.enteredWords?.toMutableList() ?: mutableListOf()
            _currentInput.value = gameModel.value?.enteredCharacters?.toMutableList() ?: mutableListOf()
            setLoading(false)
            BackupLog.logger.end("viewModelInit")
        }
    }

    /**
     * This is true only for a finished game; the input methods return early when it is true.
     */
    fun isGameActive() =  gameModel.value?.finished == true

    fun getLoadingState(): LiveData<Boolean> = loadingState
    fun getEventChannel() = events
    /**
     * postValue hands the value to the main thread later, so observers may see it after the
     * following statements have run.
     */
    private fun setLoading(isLoading: Boolean) { loadingState.postValue(isLoading) }

    fun getShareText(): String? {
        val wordleGame = gameModel.value?: return null
        return buildString {
            append(" ")
            // Only the part of uniqueId before the first underscore is shared.
            append(wordleGame.uniqueId.split("_")[0])
            append(" ")
            // A won game shows the number of guesses and a lost game shows X, both over
            // letterCount+1; for example 3/6 or X/6 when letterCount is 5.
            append(if (wordleGame.isWon) wordleGame.enteredWords.size else "X")
            append("/")
            append(wordleGame.letterCount + 1)
            append(" \n")
            append(wordleGame.enteredWords.joinToString("\n", transform = EmojiRowFormatter::format))
        }
    }

   fun getCurrentTime(): Long = timeManager.getMillisUntilTomorrow()
    val uiStateLive: LiveData<KeyboardEvent> get() = uiState

    fun changed(language: Int) {
        dataSource.language = language
    }
    fun changedLetterCount(letterCount: Int) {
        dataSource.letterCount = letterCount
    }
    fun getStats() = dataSource.getStats()

    // settings dialog "start": the chosen length and language (null = unchanged), then that game
    fun startNewGame(letterCount: Int?, language: Int?) {
        // These setters run before restart, so the game is loaded again with the new values.
        letterCount?.let { changedLetterCount(it) }
        language?.let { changed(it) }
        restart()
    }

    class Factory(
        private val dataSource: WordleDataSource,
        private val timeManager: TimeUtils
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, and the result is always a WordleViewModel cast to T.
            return WordleViewModel(dataSource, timeManager) as T
        }
    }

}
