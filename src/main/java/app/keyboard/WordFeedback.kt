package app.keyboard

import com.bravolor.mainmodel.helper.wordle.GameModel

// The state of each letter of a guess: 3 correct (right place), 2 present (elsewhere in the word), 1 absent.
// A repeated letter is present only as many times as the word has it beyond its correct places.
object WordFeedback {

    fun calculate(game: GameModel, guess: String): List<Int> {
        val target = game.text
        val result = MutableList(guess.length) { 1 }
        val unmatched = HashMap<Char, Int>()

        for (i in guess.indices) {
            if (i < target.length && guess[i] == target[i]) {
                result[i] = 3
            } else if (i < target.length) {
                unmatched[target[i]] = (unmatched[target[i]] ?: 0) + 1
            }
        }
        for (i in guess.indices) {
            val left = unmatched[guess[i]] ?: 0
            if (result[i] != 3 && left > 0) {
                result[i] = 2
                unmatched[guess[i]] = left - 1
            }
        }
        return result
    }
}
