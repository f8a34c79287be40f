/*
 * Keeps per-widget settings in one private preferences file by adding the widget id to each key.
 * get picks the typed getter from the runtime type of the default, and delete removes keys by that
 * id suffix.
 */
package widgets

import android.content.Context
import android.content.SharedPreferences

/**
 * Settings of each word-of-day widget, stored as "<key>_<widget id>" in one preferences file.
 */
object WidgetPrefs {

    private const val PREFS_NAME = "word_of_day_widget"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Example: key "color" for widget 12 becomes "color_12".
     */
    private fun prefKey(appWidgetId: Int, key: String) = "${key}_$appWidgetId"

    /** Int and Boolean values; [default] gives the type. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(context: Context, appWidgetId: Int, key: String, default: T): T {
        val prefs = prefs(context)
        // Other default types, such as String, return the default without reading. A stored value
        // of another type than the default makes getInt or getBoolean throw ClassCastException.
        return when (default) {
            is Int -> prefs.getInt(prefKey(appWidgetId, key), default) as T
            is Boolean -> prefs.getBoolean(prefKey(appWidgetId, key), default) as T
            else -> default
        }
    }

    fun put(context: Context, appWidgetId: Int, key: String, value: Int) {
        prefs(context).edit().putInt(prefKey(appWidgetId, key), value).apply()
    }

    fun put(context: Context, appWidgetId: Int, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(prefKey(appWidgetId, key), value).apply()
    }

    /** Removes every setting of the widget. */
    fun delete(context: Context, appWidgetId: Int) {
        val prefs = prefs(context)
        val editor = prefs.edit()
        // Matches the "_<id>" suffix: delete for widget 12 removes "color_12" but not "color_112".
        // apply() writes asynchronously.
        prefs.all.keys.filter { it.endsWith("_$appWidgetId") }.forEach { editor.remove(it) }
        editor.apply()
    }
}
