/*
 * A CardView that remembers its previous background color so restoreCardBackgroundColor can switch
 * back to it.
 */
package com.bravolor.mainmodel.helper.wordle

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.cardview.widget.CardView

class KeyboardCardView(
    context: Context,
    attrs: AttributeSet
) : CardView(
    context,
    attrs
) {

    // Color.WHITE (-1) means that no previous color has been saved yet
    var defaultCardBackgroundColor: Int = Color.WHITE

    fun restoreCardBackgroundColor() {
        if (defaultCardBackgroundColor != Color.WHITE) {
            super.setCardBackgroundColor(defaultCardBackgroundColor)
        }
    }

    /**
     * The current color is saved before each change, so after two calls in a row the saved color
     * is the first new one, not the original.
     */
    override fun setCardBackgroundColor(color: Int) {
        defaultCardBackgroundColor = cardBackgroundColor.defaultColor
        super.setCardBackgroundColor(color)
    }

}
