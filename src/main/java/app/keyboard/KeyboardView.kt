/*
 * Builds an on-screen keyboard from a letters string and forwards key taps to a listener. Each
 * character is inflated as a card inside horizontal rows in view. Before rebuildKeyboard runs, the
 * caller must set view, letters, layoutInflater and keyLayoutId. The keys list keeps one KeyView
 * per key so updateKeyState can recolor keys later. KeyView reads the companion's
 * defaultTextColor, which init sets, for its Default state.
 */
package app.keyboard

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bravolor.mainmodel.R
import com.bravolor.mainmodel.helper.Helper
import com.bravolor.mainmodel.helper.wordle.KeyboardCardView

class KeyboardView(private val context: Context) {
    lateinit var view: View

    lateinit var letters: String
    /**
     * When false, all three click handlers return without calling the listener, and key colors
     * stay unchanged.
     */
    var enabled: Boolean
    private var listener: OnKeyboardClickListener? = null
    /**
     * Holds one KeyView per inflated key in row-major order. rebuildKeyboard clears and refills
     * it, and updateKeyState searches it.
     */
    private val keys: MutableList<KeyView> = mutableListOf()
    lateinit var layoutInflater: LayoutInflater

    /**
     * This layout is inflated once per key and is searched for views with ids keyCard and
     * keyLabel, so it must be set before rebuildKeyboard.
     */
    var keyLayoutId: Int = 0



    /**
     * Every new KeyboardView overwrites the shared defaultTextColor, so keys of all instances use
     * the color from the latest context.
     */
    init {
        defaultTextColor = Helper.getTextColor(context)
        enabled = true
    }

    /**
     * Sends the single character at index of the row string; for example, row "QWE" with index 1
     * sends "W".
     */
    private fun handleLetterClick(letters: String, index: Int, v: View) {
        if (!enabled) return
        listener?.onLetter(letters[index].toString())
    }

    private fun handleBackspaceClick(v: View) {
        if (!enabled) return
        listener?.onBackspace()
    }

    private fun handleEnterClick(v: View) {
        if (!enabled) return
        listener?.onEnter()
    }



     /**
      * Empties view and keys, then rebuilds rows from letters. For example, "AB-|+C" gives row
      * "AB-" (A, B, backspace) and row "+C" (enter, C). It changes views, so it must run on the UI
      * thread.
      */
     suspend fun rebuildKeyboard() {

        (view as ViewGroup).removeAllViews()
        keys.clear()

        // rows are separated by '|'; '-' is backspace and '+' is enter
        val rows = letters.split("|")

        for (i in rows.indices) {

            val rowLayout = LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                // The character count becomes the weightSum, so key layouts with weight 1 split
                // the row evenly. An empty row from "||" gets an empty layout.
                weightSum = rows[i].length.toFloat()
            }

            for (j in rows[i].indices) {

                // With attachToRoot false, rowLayout only supplies layout params; the key is added
                // to the row at the end of the loop.
                val keyView = layoutInflater.inflate(keyLayoutId, rowLayout, false)

                val keyBoardView = KeyView().apply {
                    card = keyView.findViewById(R.id.keyCard)
                    label = keyView.findViewById(R.id.keyLabel)
                }

                // Backspace and enter keys are also added, keeping the default data ' '.
                keys.add(keyBoardView)



                when (rows[i][j]) {

                    '-' -> {
                        keyBoardView.setLabelText("\u232b")
                        keyBoardView.applyState(KeyState.Backspace)
                        keyBoardView.card?.setOnClickListener {
                            handleBackspaceClick(it)
                        }
                    }

                    '+' -> {
                        keyBoardView.setLabelText("\u23ce")
                        keyBoardView.applyState(KeyState.Enter)
                        keyBoardView.card?.setOnClickListener {
                            handleEnterClick(it)
                        }
                    }

                    else -> {
                        // Storing the character lets updateKeyState find this key. Only letter
                        // keys get real data.
                        keyBoardView.data = rows[i][j]
                        keyBoardView.setLabelText(rows[i][j].toString())
                        keyBoardView.applyState(KeyState.Default)
                        keyBoardView.card?.setOnClickListener {
                            handleLetterClick(rows[i], j, it)
                        }
                    }
                }

                rowLayout.addView(keyView)
            }

            (view as ViewGroup).addView(rowLayout)
        }



        // Requests a redraw after all rows have been replaced.
        view.invalidate()
    }




    /**
     * Recolors only the first key whose data matches. A later duplicate of the same character is
     * left unchanged, and a character with no key does nothing.
     */
    fun updateKeyState(state: KeyState,data: Char) {

        keys.firstOrNull { it.data == data }?.applyState(state)


    }


    enum class KeyType {
        KEY, ENTER, BACKSPACE
    }

    /**
     * Absent, Correct and Present carry guess results. Default restores the normal look, and Enter
     * and Backspace give the special keys fixed colors.
     */
    enum class KeyState {
        Absent, Correct, Present, Default, Enter, Backspace
    }

    interface OnKeyboardClickListener {
        fun onLetter(letter: String)
        fun onBackspace()
        fun onEnter()
    }

    fun setOnKeyboardClickListener(onKeyboardClickListener: OnKeyboardClickListener) {
        listener = onKeyboardClickListener
    }

    /**
     * Links one character to its card and label. Both views are nullable, so applyState and
     * setLabelText skip any view that is missing.
     */
    class KeyView(
        var data: Char = ' ',private val type: KeyType = KeyType.KEY,
        var card: KeyboardCardView? = null,
        var label: TextView? = null
    ) {


        /**
         * Default uses the shared defaultTextColor and the card's own restore method. Every other
         * state sets white text on a fixed background color.
         */
        fun applyState(value: KeyState) {

            when (value) {

                KeyState.Default -> {
                    label?.setTextColor(defaultTextColor)
                    card?.restoreCardBackgroundColor()
                }

                KeyState.Absent -> {
                    label?.setTextColor(Color.WHITE)
                    card?.setCardBackgroundColor(Color.parseColor("#787c7e"))
                }

                KeyState.Correct -> {
                    label?.setTextColor(Color.WHITE)
                    card?.setCardBackgroundColor(Color.parseColor("#6aaa64"))
                }

                KeyState.Present -> {
                    label?.setTextColor(Color.WHITE)
                    card?.setCardBackgroundColor(Color.parseColor("#c9b458"))
                }
                KeyState.Enter -> {
                    label?.setTextColor(Color.WHITE)
                    card?.setCardBackgroundColor(Color.parseColor("#2196F3"))
                }
                KeyState.Backspace -> {
                    label?.setTextColor(Color.WHITE)
                    card?.setCardBackgroundColor(Color.parseColor("#F44336"))
                }
            }
        }



        // keys are equal when they carry the same character
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Requires exactly the KeyView class, so instances of subclasses never compare equal.
            if (other?.javaClass != KeyView::class.java) return false
            other as KeyView

            return this.data == other.data
        }

        /**
         * Uses the character code, matching equals, which compares only data.
         */
        override fun hashCode(): Int {
            return data.code
        }

        override fun toString(): String {
            return "KeyBoardView(data=$data, type=$type, view=$card, textView=$label)"
        }

        fun setLabelText(value: String) {
            label?.text = value
        }
    }

    companion object {

        // text color of keys in the default state
        var defaultTextColor = -1
            /**
             * Only KeyboardView's init can change this value.
             */
            private set
    }
}
