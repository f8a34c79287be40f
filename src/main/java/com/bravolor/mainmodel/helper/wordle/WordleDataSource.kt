/*
 * Stores and looks up daily word-guessing games. The letter count, the language and a list of
 * GameModel entries live in the private "wordle_game_data" preferences. Each game is keyed by day,
 * language and letter count. getGameModel returns a saved game or builds an unsaved one from a
 * random dictionary word, while saveGameModel and resetGames rewrite the whole list under "list".
 * getGames returns a new mutable list, so edits persist only once that list is written back.
 */
package com.bravolor.mainmodel.helper.wordle

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import com.bravolor.mainmodel.helper.DictionaryDatabase
import com.bravolor.mainmodel.helper.Settings
import app.log.Log2
import app.keyboard.TimeUtils
import app.ui.helpers.getParcelableList
import app.ui.helpers.intPref
import app.ui.helpers.putParcelableList
import app.ui.helpers.removeAllWhere
import java.util.Locale

class WordleDataSource(
    private val context: Context,
    private val databaseHelper: DictionaryDatabase,
    private val timeManager: TimeUtils
) {
    val sharedPreferences: SharedPreferences by lazy {
        getContext().getSharedPreferences("wordle_game_data", Context.MODE_PRIVATE)
    }

    var letterCount: Int by sharedPreferences.intPref(defaultValue = 4, key = "wordle_letter_count")

    var language: Int by sharedPreferences.intPref(defaultValue = getDefaultLanguage(), key = "wordle_language")

    /**
     * Defaults to language 1 only when two languages are supported and the first one is not
     * supported for this game; otherwise it defaults to 0.
     */
    private fun getDefaultLanguage() = if (Settings.isTwoLanguageSupported(context) && !Settings.isWordleFirstLangSupported(context)) 1 else 0

    fun getLanguageCode(): String {
        return if (language == 1) Settings.getSecondLanguageCode(context) else Settings.getFirstLanguageCode(context)
    }

    fun getContext() = context

    /**
     * For day 9000, language 1 and 5 letters the id is "9000_1_5", so changing either setting
     * selects a different game for the same day. Returns null when nothing is saved and no
     * dictionary word matches. A newly built model is not saved here.
     */
    fun getGameModel(dayCode: Int = timeManager.getDaysSince2000()): GameModel? {
        val gameId = "${dayCode}_${language}_${letterCount}"
        var dataModel = context.getGames().find { it.uniqueId == gameId }

        if (dataModel == null) {
            val randomItem = databaseHelper.getRandomItemMatching(
                language,
                letterCount,
                dayCode,
                getWordleCharacters()
            )

            if (randomItem != null) {
                dataModel = GameModel(gameId, locale = language, id = randomItem.id,
                    letterCount = letterCount,
                    text = randomItem.name.lowercase(Locale(getLanguageCode()))
                )
            }
        }

        return dataModel
    }

    /**
     * Returns the number of saved games paired with the number won; every stored entry counts as
     * played, whether finished or not.
     */
    fun getStats(): Pair<Int, Int> {
        var c = 0
        var c2 = 0

        for (a in context.getGames()) {
            c++
            if(a.isWon)
                c2++
        }

        return c to c2
    }

    /**
     * Removes only today's game for the current language and letter count, so the next
     * getGameModel call builds that game again.
     */
    fun resetGames() {
        Log2.log("rewared reset")

        val list = context.getGames()
        val gameId = "${timeManager.getDaysSince2000()}_${language}_${letterCount}"

        Log2.log("rewared game id: $gameId")

        Log2.log("rewared reset: ${list.size}")
        list.removeAllWhere { a-> a.uniqueId == gameId }
        Log2.log("rewared reset: ${list.size}")

        sharedPreferences.edit {
            putParcelableList("list", list)
        }
    }

    fun isValidWord(word: String): Boolean {
        return databaseHelper.hasSearchResults(word, language)
    }

    fun saveGameModel(dataHolder: GameModel) {
        Log.v("robin", "robin: save datasource: 1")
        context?.let { context ->
            val list = context.getGames()
            // contains compares only uniqueId, so an older copy of the same game is dropped and
            // the new state is appended at the end of the list.
            if(list.contains(dataHolder)){
                list.removeAllWhere { a-> a.uniqueId == dataHolder.uniqueId }
                list.add(dataHolder)
            }else {
                list.add(dataHolder)
            }
            sharedPreferences?.edit {
                putParcelableList("list", list)
            }
        }
    }

    private fun Context.getGames(): MutableList<GameModel> {
        return sharedPreferences
            ?.getParcelableList<GameModel>("list")?.toMutableList() ?: arrayListOf()
    }

    fun getWordleCharacters(): String {
        return Settings.getKeyboardCharacters(context as Activity?, language)
    }

    fun findWordId(title: String): Int? {
        return databaseHelper.findItemIdByText(title, language)
    }

    fun getAvailableWordCount(): Int {
        return databaseHelper.countMatchingItems(
            language,
            letterCount,
            getWordleCharacters()
        )
    }

    companion object

}
