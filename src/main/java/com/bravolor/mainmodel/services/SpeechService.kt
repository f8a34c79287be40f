/*
 * Runs a foreground service that passes the text and locale of each start intent to a
 * SpeechEngine, and stops itself after a quiet spell. onCreate builds the engine, registers the
 * service as its callback and creates a main-looper handler. Each onStartCommand then records the
 * request time, speaks, schedules an idle check and posts the foreground notification. Because the
 * idle check compares the current time with the latest request, a newer request makes earlier
 * checks do nothing. The engine reports language problems back through the callback methods, which
 * show a toast naming the language.
 */
package com.bravolor.mainmodel.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import app.backup.LanguageManager
import app.res.Drawables
import app.res.StringIds
import app.speech.SpeechCallback
import app.speech.SpeechEngine
import java.util.Locale

/**
 * Idle window in milliseconds (120000 ms, two minutes); checks are scheduled 2000 ms past it so
 * that a check with no newer request finds the elapsed time strictly greater.
 */
private const val STOP_TIMEOUT = 120000L

/**
 * Speaks the text of each start intent in the given locale as a foreground service
 * and stops itself when no new request came within [STOP_TIMEOUT].
 */
class SpeechService :
    Service(),
    SpeechCallback {

    //----------------- Locals ------------------//

    private var speaker: SpeechEngine? = null
    /**
     * Overwritten by every start command and read only by stopIfIdle.
     */
    private var lastActivityTime = System.currentTimeMillis()
    private var handler: Handler? = null

    //----------------- Utils ------------------//

    private fun stopIfIdle() {
        // Example: a request at t=0 schedules a check at 122000; if another request arrived at
        // 60000, that check sees 62000 and does nothing, and the later request's check at 182000
        // stops the service.
        val now = System.currentTimeMillis()
        if(now - lastActivityTime > STOP_TIMEOUT) stopSelf()
    }

    /**
     * NotificationChannel exists only from API 26, so callers must guard the call with an SDK
     * check.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(channelId: String, channelName: String): String {
        val channel = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_NONE
        ).apply {
            lightColor = Color.BLUE
            lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        }
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(channel)
        return channelId
    }

    /**
     * Called on every request, so the channel is recreated each time; creating a channel with an
     * existing id updates it instead of adding another.
     */
    private fun startForegroundNotification() {
        val channelId = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = getString(StringIds.create_set_dialog_tts)
            createChannel("tts_service", channelName)
        } else {
            ""
        }

        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setOngoing(true)
            .setSmallIcon(Drawables.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setContentText(getString(StringIds.create_set_dialog_tts))
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()

        // The same notification id on each call keeps a single ongoing notification; this call is
        // needed because the widget starts the service with startForegroundService.
        startForeground(101, notification)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    //----------------- Service Overrides ------------------//

    override fun onCreate() {
        super.onCreate()
        speaker = SpeechEngine().apply {
            setCallback(this@SpeechService)
        }
        // Delayed idle checks run on the main thread.
        handler = Handler(Looper.getMainLooper())
    }

    override fun onDestroy() {
        speaker?.shutdown()
        speaker?.release()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        lastActivityTime = System.currentTimeMillis()
        val text = intent?.getStringExtra(EXTRA_TEXT) ?: ""
        val locale = intent?.getStringExtra(EXTRA_LOCALE) ?: ""
        speaker?.speak(applicationContext, text, locale)
        // Each request posts its own check and none are cancelled, so several may be pending at
        // once.
        handler?.postDelayed({
            stopIfIdle()
        }, STOP_TIMEOUT + 2000L)
        startForegroundNotification()
        // The system will not recreate the service with a null intent after killing it.
        return START_NOT_STICKY
    }
    //----------------- SpeechCallback ------------------//

    override fun onLanguageUnsupported(supported: Boolean, locale: String?) {
        if (!supported) {
            // Only the part before the first "-" is kept, so "en-US" becomes "en", then named in
            // the app's chosen UI locale.
            val lang = Locale(locale?.split("-")?.get(0))
            val language =
                lang.getDisplayLanguage(LanguageManager.getLocale(applicationContext)) ?: locale
            val message = applicationContext.resources.getString(
                StringIds.tts_language_not_available,
                language
            )
            Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onLanguageCheckFailed(status: Int, locale: String?) {
        // Any nonzero status counts as a failed check and shows the same toast as an unsupported
        // language.
        if (status != 0) {
            val lang = Locale(locale?.split("-")?.get(0))
            val language =
                lang.getDisplayLanguage(LanguageManager.getLocale(applicationContext)) ?: locale
            val message = applicationContext.resources.getString(
                StringIds.tts_language_not_available,
                language
            )
            Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onError(utteranceId: String?) { }

    override fun onSpeechStart(utteranceId: String?) { }

    override fun onSpeechDone(utteranceId: String?) { }

    override fun onSpeechProgress(utteranceId: String?, progress: Int) { }

    override fun onSpeechStopped(utteranceId: String?) { }

    companion object {
        const val EXTRA_TEXT = "EXTRA_TEXT"
        const val EXTRA_LOCALE = "EXTRA_LOCALE"
    }
}
