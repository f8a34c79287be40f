/*
 * Builds and refreshes the RemoteViews of the placed WordOfDayWidget instances. updateAll lists
 * their ids, starts WidgetLifecycle when there is at least one, and runs updateWidget on each.
 * updateWidget reads the widget's type from WidgetPrefs, lets pickItem choose a DictionaryItem,
 * saves its id and hands it to draw, while updateFavorite only toggles the flag and redraws with
 * the item read back. draw fills the views from per-widget settings and wires three buttons to
 * broadcasts back to WordOfDayWidget.
 */
package widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.text.HtmlCompat
import app.backup.DictionaryItem
import cipher.TextCipher
import com.bravolor.mainmodel.R
import com.bravolor.mainmodel.helper.DictionaryDatabase
import com.bravolor.mainmodel.helper.Settings
import com.bravolor.mainmodel.services.SpeechService
import com.bravolor.mainmodel.widget.WordOfDayWidget
import com.bravolor.mainmodel.widget.WordOfDayWidgetConfigureActivity
import java.util.TimeZone

/**
 * Draws the word-of-day widgets. The widget's type (setting "widget_type") picks its word:
 * 1 a random word, 2 the word of the day (the dictionary's fixed order, one step a day),
 * 3 a random favourite, 4 a random word of the history; 3 and 4 show the word of the day while their list is empty.
 */
object WidgetUpdater {

    private const val WIDGET_WORD_KEY = "widget_word_id"
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    fun log(context: Context, message: String) {
        Log.v("WordOfDayWidget", "${context.packageName}: $message")
    }

    fun updateAll(context: Context, appWidgetManager: AppWidgetManager) {
        val ids = appWidgetManager.getAppWidgetIds(ComponentName(context, WordOfDayWidget::class.java))
        // WidgetLifecycle.start runs only when at least one widget is placed; with none, nothing
        // is started or drawn.
        if (ids.isNotEmpty()) WidgetLifecycle.start(context)
        for (appWidgetId in ids) updateWidget(context, appWidgetManager, appWidgetId)
    }

    /** Picks a new word for the widget and draws it. */
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // A widget with no stored type gets 2, the word of the day.
        val type = WidgetPrefs.get(context, appWidgetId, WordOfDayWidgetConfigureActivity.WIDGET_TYPE_KEY, 2)
        // pickItem gives null only when the day's word itself can't be read; the widget then keeps
        // its old view and stored word.
        val item = pickItem(DictionaryDatabase.getInstance(context, null), type) ?: return
        WidgetPrefs.put(context, appWidgetId, WIDGET_WORD_KEY, item.id)
        draw(context, appWidgetManager, appWidgetId, item)
    }

    /** Changes the favourite state of the widget's word and draws the widget again with the same word. */
    fun updateFavorite(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, action: FavoriteActions) {
        val database = DictionaryDatabase.getInstance(context, null)
        when (action) {
            is FavoriteActions.Toggle -> {
                database.toggleFavorite(action.index, false)
                // The item is read again after the toggle so draw shows the new favourite state;
                // if it can't be read, nothing is redrawn.
                database.getItem(action.index, false, false)?.let { draw(context, appWidgetManager, appWidgetId, it) }
            }
        }
    }

    private fun pickItem(database: DictionaryDatabase, type: Int): DictionaryItem? {
        val item = when (type) {
            1 -> database.randomItem
            3 -> database.getFavoriteIds(1, 1).firstOrNull()?.let { database.getItem(it, false, false) }
            4 -> database.getHistoryIds(1, 0, 1).firstOrNull()?.let { database.getItem(it, false, false) }
            else -> null
        }
        // Any null above, from another type value, an empty list or an id that getItem can't read,
        // falls back to the day's word.
        return item ?: database.getItemAtIndex(today())
    }

    /** Days since 1 Jan 1970 in local time: the step of the word of the day. */
    private fun today(): Int {
        val now = System.currentTimeMillis()
        // The zone offset, daylight saving included, makes the step change at local midnight: at
        // 23:00 UTC on day N in a zone two hours ahead, adding 7,200,000 ms pushes the division to
        // N + 1.
        return ((now + TimeZone.getDefault().getOffset(now)) / DAY_MILLIS).toInt()
    }

    private fun draw(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, item: DictionaryItem) {
        val views = RemoteViews(context.packageName, R.layout.widget_word_of_day)
        views.setTextViewText(R.id.widget_word, item.name)
        // The decoded text goes through TextCipher.decrypt with the word as first argument, and
        // the result is parsed as HTML so its tags style the text.
        val description = TextCipher(context).decrypt(item.name, item.decodeText(context))
        views.setTextViewText(R.id.widget_description, HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_COMPACT))

        val showAppName = WidgetPrefs.get(context, appWidgetId, WordOfDayWidgetConfigureActivity.WIDGET_SHOWAPPNAME_KEY, true)
        views.setViewVisibility(R.id.widget_app_name, if (showAppName) View.VISIBLE else View.GONE)

        val color = WidgetPrefs.get(context, appWidgetId, WordOfDayWidgetConfigureActivity.WIDGET_COLOR_KEY,
            WordOfDayWidgetConfigureActivity.DEFAULT_COLOR)
        // With color type 1 the stored int is a color value; with any other type, 2 by default,
        // the same int is a drawable resource id.
        if (WidgetPrefs.get(context, appWidgetId, WordOfDayWidgetConfigureActivity.WIDGET_COLOR_TYPE, 2) == 1)
            views.setInt(R.id.widget_root, "setBackgroundColor", color)
        else
            views.setInt(R.id.widget_root, "setBackgroundResource", color)

        views.setImageViewResource(R.id.widget_favorite,
            if (item.iconRes == 1) R.drawable.ic_widget_favorite_on else R.drawable.ic_widget_favorite_off)
        val favorite = Intent(WordOfDayWidget.ACTION_FAVORITE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            .putExtra("", item.id)
        // Codes appWidgetId * 3 plus 0, 1 or 2 keep each widget's three PendingIntents apart:
        // widget 5 uses 15, 16, 17 and widget 6 uses 18, 19, 20. With one shared code,
        // FLAG_UPDATE_CURRENT would give every favourite button the extras of the last widget
        // drawn.
        views.setOnClickPendingIntent(R.id.widget_favorite, broadcast(context, appWidgetId * 3, favorite))

        val secondLanguage = item.level == 1
        val locale = if (secondLanguage) Settings.getSecondLanguageTts(context) else Settings.getFirstLanguageTts(context)
        val speaker = Intent(WordOfDayWidget.ACTION_SPEAKER)
            .putExtra(SpeechService.EXTRA_TEXT, item.name)
            .putExtra(SpeechService.EXTRA_LOCALE, locale)
        views.setOnClickPendingIntent(R.id.widget_speaker, broadcast(context, appWidgetId * 3 + 1, speaker))
        // The speaker's click intent is set even when the button is hidden; it shows only if TTS
        // works at all and for the word's language.
        val speakable = Settings.isTtsSupported(context) &&
            if (secondLanguage) Settings.isTtsSecondLangSupported(context) else Settings.isTtsFirstLangSupported(context)
        views.setViewVisibility(R.id.widget_speaker, if (speakable) View.VISIBLE else View.GONE)
        val reload = Intent(WordOfDayWidget.ACTION_RELOAD).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        views.setOnClickPendingIntent(R.id.widget_reload, broadcast(context, appWidgetId * 3 + 2, reload))

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    private fun broadcast(context: Context, requestCode: Int, intent: Intent): PendingIntent {
        // setClass makes the broadcast explicit, so only WordOfDayWidget receives it;
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent.
        intent.setClass(context, WordOfDayWidget::class.java)
        return PendingIntent.getBroadcast(context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
