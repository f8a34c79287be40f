/*
 * A scrollable horizontal row of square swatches for choosing a widget background. The first
 * swatch shows a drawable and reports Custom. The others come from an integer colour array and
 * report Selected. A tap sends the swatch's index and its response to the single listener set by
 * setOnChangeListener.
 */
package com.bravolor.mainmodel.extension

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.bravolor.mainmodel.R

/**
 * A row of background choices for the widget: the default background drawable first
 * ([ColorResponse.Custom]), then the colours of `widget_colors` ([ColorResponse.Selected]).
 */
class ColorHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    sealed class ColorResponse {
        data class Selected(@ColorInt val color: Int) : ColorResponse()
        data class Custom(@DrawableRes val color: Int) : ColorResponse()
    }

    /**
     * A HorizontalScrollView takes only one child, so every swatch goes into this row.
     */
    private val row = LinearLayout(context)
    private var onChange: ((position: Int, response: ColorResponse) -> Unit)? = null

    init {
        addView(row)
        addChoice(ColorResponse.Custom(R.drawable.widget_default_background))
        resources.getIntArray(R.array.widget_colors).forEach { addChoice(ColorResponse.Selected(it)) }
    }

    private fun addChoice(response: ColorResponse) {
        // The index is read before the swatch is added, so the drawable is 0 and the colours are
        // 1, 2 and so on, matching the child order.
        val position = row.childCount
        val size = resources.getDimensionPixelSize(R.dimen.widget_color_size)
        val swatch = View(context)
        when (response) {
            is ColorResponse.Selected -> swatch.setBackgroundColor(response.color)
            is ColorResponse.Custom -> swatch.setBackgroundResource(response.color)
        }
        // A tap before any listener is set does nothing.
        swatch.setOnClickListener { onChange?.invoke(position, response) }
        // Each side gets a margin of one eighth of the size: a 48 px swatch has 6 px left and
        // right, so neighbours are 12 px apart.
        row.addView(swatch, LinearLayout.LayoutParams(size, size).apply { setMargins(size / 8, 0, size / 8, 0) })
    }

    fun setOnChangeListener(listener: (position: Int, response: ColorResponse) -> Unit) {
        onChange = listener
    }
}
