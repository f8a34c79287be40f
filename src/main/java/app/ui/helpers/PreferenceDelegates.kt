package app.ui.helpers

import android.content.Context
import android.content.SharedPreferences
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate backed by an Int preference; the key defaults to the property name when none
 * is given.
 */
fun SharedPreferences.intPref(defaultValue: Int, key: String? = null) =
    object : ReadWriteProperty<Any, Int> {
        // Null until a value is set through this delegate; afterwards reads return this copy
        // instead of the stored preference.
        private var value: Int? = null

        override operator fun getValue(thisRef: Any, property: KProperty<*>) =
            value ?: this@intPref.getInt(key ?: property.name, defaultValue)

        override operator fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
            this.value = value
            // The core-ktx edit applies asynchronously by default, so the write reaches disk
            // later.
            edit {
                putInt(key ?: property.name, value)
            }
        }
    }

/**
 * Set a view's left, top, right and bottom margins in dp. If a dimension is null, its current
 *  value will be preserved. If the view does not have LayoutParams, this is a no-op.
 */
fun View.setMargins(
    left: Float? = null,
    top: Float? = null,
    right: Float? = null,
    bottom: Float? = null
) {
    // Views whose params carry no margins are left unchanged.
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        (layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Each value is converted from dp and truncated, e.g. 1.5dp at density 1.5 gives 2.25,
            // stored as 2px.
            left?.let { leftMargin = dpToPxForView(it) }
            top?.let { topMargin = dpToPxForView(it) }
            right?.let { rightMargin = dpToPxForView(it) }
            bottom?.let { bottomMargin = dpToPxForView(it) }
        }
    }
}

/**
 * Convenience method to convert dp to px from any context.
 */
fun Context.dpToPx(dp: Float): Int =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        resources.displayMetrics
    ).toInt()

/**
 * Convenience method to convert dp to px from a view's context.
 */
fun View.dpToPxForView(dp: Float): Int =
    context.dpToPx(dp)

/**
 * Convenience method to change the visibility of a RemoteView.
 */
fun RemoteViews.setVisibility(viewId: Int, visible: Boolean) =
    this.setViewVisibility(viewId, if (visible) View.VISIBLE else View.GONE)

/**
 * Returns the string with [character] prepended once if the string is shorter than the
 * requested [Int] *length*, else the string itself.
 */
fun String.padStart(length: Int, character: String): String =
    if ( this.length < length ) character + this else this
