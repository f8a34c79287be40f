/*
 * start() replaces any running timer and posts the full time at once, then each tick's remainder;
 * on finishing it posts 0 and sets finished. pause() and onCleared only cancel the timer and keep
 * the last value.
 */
package countdown

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

// Counts down to a moment (the next word), one tick a second.
class CountDownViewModel : ViewModel() {

    private val timeLeft = MutableLiveData<Long>()
    private val finished = MutableLiveData(false)
    private var timer: CountDownTimer? = null

    fun getTimeLeft(): LiveData<Long> = timeLeft

    fun getFinished(): LiveData<Boolean> = finished

    /**
     * Setting a LiveData value requires the main thread, so start must be called from there.
     */
    fun start(millis: Long) {
        timer?.cancel()
        finished.value = false
        timeLeft.value = millis
        timer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeLeft.value = millisUntilFinished
            }

            override fun onFinish() {
                timeLeft.value = 0
                finished.value = true
            }
        }.start()
    }

    /**
     * Nothing is kept for resuming; to continue, call start again with the time last read from
     * getTimeLeft.
     */
    fun pause() {
        timer?.cancel()
        timer = null
    }

    override fun onCleared() {
        pause()
    }
}
