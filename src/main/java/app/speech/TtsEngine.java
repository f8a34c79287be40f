/*
 * Wraps one TextToSpeech instance set up in two steps: construction starts engine init, whose
 * onInit result goes to InitCallback.onInitDone, and then the owner calls initAsync to check and
 * set the language and attach the utterance listener, ending in onLanguageDone. speak, stop and
 * isSpeaking pass through to the engine.
 */
package app.speech;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class TtsEngine implements TextToSpeech.OnInitListener {

    private TextToSpeech tts;
    private InitCallback callback;
    private SpeechCallback listener;
    public boolean ready = false;

    @SuppressWarnings("unused")
    public TtsEngine(Context context, InitCallback callback, SpeechCallback listener) {
        this.callback = callback;
        this.listener = listener;

        tts = new TextToSpeech(context, this);
    }

    @SuppressWarnings("deprecation")
    public void speak(final String message) {
        if (tts == null)
            return;

        if (SpeechPlayer.listener != null)
            SpeechPlayer.listener.onPrepare("");

        int ver = Build.VERSION.SDK_INT;

        // From Lollipop the utterance id is a method argument; older versions take it in a params
        // map. Each call uses a fresh random id, and QUEUE_FLUSH drops whatever was still queued.
        if (ver >= Build.VERSION_CODES.LOLLIPOP) {
            String id = UUID.randomUUID().toString();
            tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, id);
        } else {
            HashMap<String, String> map = new HashMap<>();
            String id = UUID.randomUUID().toString();
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
            tts.speak(message, TextToSpeech.QUEUE_FLUSH, map);
        }
    }

    public boolean isSpeaking() {
        if (tts == null)
            return false;

        return tts.isSpeaking();
    }

    public void stop() {
        if (tts != null)
            tts.stop();
    }

    public void shutdown() {
        if (tts != null)
            tts.shutdown();
    }

    private void initLanguage(String language) {
        // setLanguage runs only when the plain language is available; otherwise the availability
        // code itself is reported, e.g. LANG_MISSING_DATA.
        int res = tts.isLanguageAvailable(new Locale(language));
        if (res == TextToSpeech.LANG_AVAILABLE) {
            res = tts.setLanguage(new Locale(language));
        }

        applyListener(tts);

        callback.onLanguageDone(res);
    }

    public void initAsync(final String language) {
        final TtsEngine engine = this;
        // new Handler() binds to the calling thread's Looper, so initAsync must be called on a
        // thread that has one; the language check then runs 50 ms later.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                engine.initLanguage(language);
            }
        }, 50);
    }

    @Override
    public void onInit(int status) {
        callback.onInitDone(status);
    }

    public interface InitCallback {

        void onLanguageDone(int result);

        void onInitDone(int status);
    }

    public void applyListener(TextToSpeech tts) {
        UtteranceListener.attach(tts, listener);
    }
}
