/*
 * Turns system widget callbacks and the widget's own broadcast actions into calls on
 * WidgetUpdater, WidgetPrefs and WidgetLifecycle. Redraws go through WidgetUpdater.updateWidget
 * one id at a time. ACTION_UPDATE re-queries every id of this provider and reruns onUpdate, while
 * ACTION_RELOAD redraws only the id in its extras. ACTION_SPEAKER copies the text and locale
 * extras into an intent for SpeechService and starts it as a foreground service. Enabling starts
 * WidgetLifecycle and redraws all widgets, disabling stops it, and deleting a widget removes its
 * stored preferences.
 */
package com.bravolor.mainmodel.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import com.bravolor.mainmodel.services.SpeechService
import com.bravolor.mainmodel.services.SpeechService.Companion.EXTRA_LOCALE
import com.bravolor.mainmodel.services.SpeechService.Companion.EXTRA_TEXT
import widgets.FavoriteActions
import widgets.WidgetLifecycle
import widgets.WidgetPrefs
import widgets.WidgetUpdater

class WordOfDayWidget : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // These ids are only logged; the loop below redraws just the ids passed in.
        val ids = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context.packageName, WordOfDayWidget::class.java.name))
        WidgetUpdater.log(context, "onUpdate: ${appWidgetIds.joinToString()} -\n ${ids.joinToString()}")
        for (appWidgetId in appWidgetIds) {
            WidgetUpdater.updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    /* This onReceive receives broadcast from this widget in order to do some actions like add to favorite.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // The base class dispatches the standard widget broadcasts to onUpdate, onEnabled,
        // onDeleted and the other callbacks, so the cases below handle only the remaining actions.
        super.onReceive(context, intent)
        if(context != null)
            WidgetUpdater.log(context, "onReceive ${intent?.action}")
        context?.let {ctx->
            when (intent?.action) {
                // This action will update all the widgets
                ACTION_UPDATE -> {
                    refreshWidgets(ctx)
                }
                // This will reload just one ID
                ACTION_RELOAD -> {
                    // Bundle.getInt returns 0 for a missing key, so this is null only when the
                    // intent has no extras at all.
                    val widgetId =
                        intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
                    if (widgetId != null) {
                        val appWidgetManager = AppWidgetManager.getInstance(ctx)
                        WidgetUpdater.updateWidget(ctx, appWidgetManager, widgetId)
                    }
                }
                // Starts the speech service with the text and locale of the broadcast
                ACTION_SPEAKER -> {
                    val serviceIntent = Intent(ctx, SpeechService::class.java)
                    Log.v("lumen", "lumenspeech: start service")
                    // A missing extra is forwarded as null, and the service then turns it into
                    // empty text or an empty locale.
                    serviceIntent.putExtra(EXTRA_TEXT, intent.extras?.getString(EXTRA_TEXT))
                    serviceIntent.putExtra(EXTRA_LOCALE, intent.extras?.getString(EXTRA_LOCALE))
                    // startForegroundService can throw when the app may not start services from
                    // the background; the exception is printed and the broadcast ends without
                    // speaking.
                    try {
                        ContextCompat.startForegroundService(ctx, serviceIntent)
                    }catch (ex:RuntimeException){
                        ex.printStackTrace()
                    } catch (ex:Exception){
                        ex.printStackTrace()
                    }
                }
                // Changes the favorite state of a widget's word
                ACTION_FAVORITE -> {
                    val appWidgetId =
                        intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
                    val widgetWordIndex =
                        intent.extras?.getInt("")
                    // When both values are present, the word's favorite state is flipped through
                    // FavoriteActions.Toggle.
                    if (appWidgetId != null && widgetWordIndex != null) {
                        val appWidgetManager = AppWidgetManager.getInstance(ctx)
                        WidgetUpdater.updateFavorite(ctx, appWidgetManager, appWidgetId, FavoriteActions.Toggle(widgetWordIndex))
                    }
                }
                Intent.ACTION_BOOT_COMPLETED -> {
                    val appWidgetManager = AppWidgetManager.getInstance(ctx)
                    // After a reboot, every widget is redrawn through updateAll rather than one id
                    // at a time.
                    WidgetUpdater.updateAll(ctx, appWidgetManager)
                }
                else -> {
                    // otherwise do nothing
                }
            }
        }
    }

    override fun onEnabled(context: Context) {
        // The lifecycle is started before the first redraw of all widgets.
        WidgetLifecycle.start(context)
        WidgetUpdater.log(context, "onEnabled")
       WidgetUpdater.updateAll(context, AppWidgetManager.getInstance(context))
    }

    override fun onDisabled(context: Context?) {
        context?.let { WidgetLifecycle.stop(it) }
    }

    override fun onAppWidgetOptionsChanged(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {

        // Size or option changes are only logged here and do not trigger a redraw.
        super.onAppWidgetOptionsChanged(
            context,
            appWidgetManager,
            appWidgetId,
            newOptions
        )
        Log.v("lumenwidget", "lumenwidget: onAppWidgetOptionsChanged")
        context?.let {
            WidgetUpdater.log(it, "onAppWidgetOptionsChanged")
        }
    }

    /* When deleting a widget, remove the preference related to that widget. */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // Removes each deleted widget's stored settings so its id leaves no preferences behind.
        for (appWidgetId in appWidgetIds) {
            WidgetPrefs.delete(context, appWidgetId)
        }
    }

    private fun refreshWidgets(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val componentName = ComponentName(context.packageName, WordOfDayWidget::class.java.name)
        // Queries the ids currently placed for this provider, so widgets added since the last
        // update are included.
        val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
        onUpdate(context, appWidgetManager, appWidgetIds)
    }

    companion object {
        /**
         * These action strings must match the ones in the intents that target this receiver.
         */
        const val ACTION_UPDATE = "com.bravolor.mainmodel.widget.WordOfDayWidget.action.UPDATE"
        const val ACTION_RELOAD = "com.bravolor.mainmodel.widget.WordOfDayWidget.action.RELOAD"
        const val ACTION_SPEAKER = "com.bravolor.mainmodel.widget.WordOfDayWidget.action.SPEAKER"
        const val ACTION_FAVORITE = "com.bravolor.mainmodel.widget.WordOfDayWidget.action.CHANGE_FAVORITE"
    }
}
