package app.backup

import android.util.Log

// Debug trace of the Wordle view model's steps (start/end of a step, or a mark).
class BackupLog private constructor(private val tag: String) {

    fun start(step: String) = Log.d(tag, "start: $step")

    fun end(step: String) = Log.d(tag, "end: $step")

    fun mark(step: String) = Log.d(tag, "mark: $step")

    companion object {
        @JvmField
        val logger = BackupLog("BackupLog")
    }
}
