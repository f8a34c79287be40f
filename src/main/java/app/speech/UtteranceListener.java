/*
 * Forwards TextToSpeech utterance start, done and error events to a SpeechCallback, each only when
 * a target exists. The target is looked up on every event, so with a null callback a later
 * SpeechPlayer.setListener call redirects events from an engine already set up.
 */
package app.speech;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class UtteranceListener extends UtteranceProgressListener {

    private SpeechCallback callback;

    public UtteranceListener(SpeechCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone(String utteranceId) {
        if (target() != null)
            target().onUtteranceDone(utteranceId);
    }

    @Override
    public void onError(String utteranceId) {
        if (target() != null)
            target().onError(utteranceId);
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        if (target() != null)
            target().onUtteranceError(utteranceId, errorCode);
    }

    @Override
    public void onStart(String utteranceId) {
        if (target() != null)
            target().onUtteranceStart(utteranceId);
    }

    /** The engine's own callback (SpeechEngine), else the player's current listener (SpeechPlayer). */
    private SpeechCallback target() {
        return callback != null ? callback : SpeechPlayer.listener;
    }

    /**
     * Each call installs a new listener on the engine, replacing any earlier one.
     */
    public static void attach(TextToSpeech tts, SpeechCallback callback) {
        tts.setOnUtteranceProgressListener(new UtteranceListener(callback));
    }
}
