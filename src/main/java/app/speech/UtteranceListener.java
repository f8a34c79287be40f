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
        if (SpeechPlayer.listener != null)
            SpeechPlayer.listener.onUtteranceDone(utteranceId);
    }

    @Override
    public void onError(String utteranceId) {
        if (SpeechPlayer.listener != null)
            SpeechPlayer.listener.onError(utteranceId);
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        if (SpeechPlayer.listener != null)
            SpeechPlayer.listener.onUtteranceError(utteranceId, errorCode);
    }

    @Override
    public void onStart(String utteranceId) {
        if (SpeechPlayer.listener != null)
            SpeechPlayer.listener.onUtteranceStart(utteranceId);
    }

    public static void attach(TextToSpeech tts, SpeechCallback callback) {
        tts.setOnUtteranceProgressListener(new UtteranceListener(callback));
    }
}
