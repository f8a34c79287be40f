/*
 * A LinearLayout tile that shows one letter. It inflates wordle_letter_item, reads its custom XML
 * attributes once in init and then applies them through applyAttributes. The item type selects a
 * background drawable for an empty, absent, misplaced, correct or keyboard state, and types 1 to 4
 * also set the text color. The size selects one of three width and height dimension pairs and sets
 * them on the inner root view rather than on this layout.
 */
package com.bravolor.mainmodel.helper.wordle

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bravolor.mainmodel.helper.Helper
import com.bravolor.mainmodel.R

class WordleLetterItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
):LinearLayout(context, attrs, defStyle){

    /**
     * Inflating with this as the parent attaches the layout and returns this view, so the lookups
     * in init find the inflated children.
     */
    private var inflatedView: View = inflate(context, R.layout.wordle_letter_item, this)
    private val textView: TextView
    val root: View

    private var textColor: ColorStateList? = null
    private var backgroundTint: ColorStateList? = null
    private var itemType: Int? = null
    private var itemSize: Int? = null
    private var text: String? = null
    private var cornerRadius: Float? = null
    private var itemCount: Int? = null

    init {
        root = inflatedView.findViewById(R.id.letterRoot)
        textView = inflatedView.findViewById(R.id.letterText)

        val typedArray: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.wordleLetterItem, 0, 0)

        textColor = typedArray.getColorStateList(R.styleable.wordleLetterItem_textLetterColor)
        backgroundTint = typedArray.getColorStateList(R.styleable.wordleLetterItem_backgroundTint)
        // The defaults are type 0 (empty tile), size 1 (medium) and corner radius 5.
        itemType = typedArray.getInt(R.styleable.wordleLetterItem_item_type, 0)
        itemSize = typedArray.getInt(R.styleable.wordleLetterItem_item_size, 1)
        text = typedArray.getString(R.styleable.wordleLetterItem_custom_text)
        cornerRadius = typedArray.getDimension(R.styleable.wordleLetterItem_corner_radius, 5F)
        itemCount = typedArray.getInteger(R.styleable.wordleLetterItem_item_count, 0)

        // after retrieving attributes from typedArray, release it
        typedArray.recycle()

        applyAttributes()
    }

    private fun applyAttributes() {
        // The text color is applied before the type, and types 1 to 4 set their own text color
        // over it, so a custom textLetterColor is kept only for type 0.
        setTextColor(textColor)
        setItemType(itemType)
        setText(text)
        setItemSize(itemSize)
        setBackgroundColor(backgroundTint)
    }

    fun setBackgroundColor(list: ColorStateList?) {
        // the background tint is not applied
    }

    /**
     * Null text is ignored, so the previous text stays shown.
     */
    fun setText(text: String?) {
        if (text != null) textView.text = text
    }

    fun setTextColor(textColor: ColorStateList?) {
        if (textColor != null)
            textView.setTextColor(textColor)
    }

    fun setTextVisibility(visibility: Int) {
        textView.visibility = visibility
    }

    /**
     * Null or any value outside 0 to 4 changes nothing and keeps the current background and text
     * color.
     */
    fun setItemType(viewType: Int?) {
        when(viewType) {
            0 -> setAsEmptyLetter()
            1 -> setAsIncorrectLetter() // no such letter in word
            2 -> setAsMisplacedLetter()
            3 -> setAsAccurateLetter()
            4 -> setAsKeyboardLetter()
        }
    }

    private fun setAsEmptyLetter() {
        root.setBackgroundResource(R.drawable.letter_background_empty)
    }

    private fun setAsIncorrectLetter() {
        root.setBackgroundResource(R.drawable.letter_background_absent)
        textView.setTextColor(Color.WHITE)
    }

    private fun setAsMisplacedLetter() {
        root.setBackgroundResource(R.drawable.letter_background_misplaced)
        textView.setTextColor(Color.WHITE)
    }

    private fun setAsAccurateLetter() {
        root.setBackgroundResource(R.drawable.letter_background_correct)
        textView.setTextColor(Color.WHITE)
    }

    private fun setAsKeyboardLetter() {
        root.setBackgroundResource(R.drawable.keyboard_key_background)
        // Keyboard keys take their text color from Helper.getTextColor for this context, while the
        // scored states use white.
        textView.setTextColor(Helper.getTextColor(context))
    }

    /**
     * Null leaves the layout params untouched, and any value other than 0 to 2 falls back to the
     * small dimensions. For example, size 2 resolves letterWidthLarge by letterHeightLarge to
     * pixels.
     */
    fun setItemSize(size: Int?) {
        if (size != null) {
            val h:Int
            val w:Int

            when(size) {
                0 -> {
                    h = R.dimen.letterHeightSmall
                    w = R.dimen.letterWidthSmall
                }
                1 -> {
                    h = R.dimen.letterHeightMedium
                    w = R.dimen.letterWidthMedium
                }
                2 -> {
                    h = R.dimen.letterHeightLarge
                    w = R.dimen.letterWidthLarge
                }
                else -> {
                    h = R.dimen.letterHeightSmall
                    w = R.dimen.letterWidthSmall
                }
            }

            // The new params replace any that root already had, including margins set in the
            // inflated layout.
            root.layoutParams = LayoutParams(resources.getDimensionPixelSize(w),  resources.getDimensionPixelSize(h))
        }
    }

    companion object

}
