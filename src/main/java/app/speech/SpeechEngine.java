package app.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Speaks one text at a time in a language given by its TTS code ("en-GB"), through a {@link TtsEngine}
 * that is kept while the language stays the same; reports the language checks to its {@link SpeechCallback}.
 */
public class SpeechEngine {

    private TtsEngine engine;
    private String language;
    private SpeechCallback callback;

    public void setCallback(SpeechCallback callback) {
        this.callback = callback;
    }

    public void speak(Context context, final String text, final String locale) {
        // keep only the language part of tags such as "en-GB", as SpeechPlayer does
        final String lang = locale.contains("-") ? locale.substring(0, locale.indexOf("-")) : locale;
        if (engine != null && engine.ready && lang.equals(language)) {
            engine.speak(text);
            return;
        }
        shutdown();
        language = lang;
        engine = new TtsEngine(context, new TtsEngine.InitCallback() {
            @Override
            public void onLanguageDone(int result) {
                boolean supported = result >= TextToSpeech.LANG_AVAILABLE;
                if (callback != null)
                    callback.onLanguageUnsupported(supported, locale);
                if (supported && engine != null) {
                    engine.ready = true;
                    engine.speak(text);
                }
            }

            @Override
            public void onInitDone(int status) {
                if (status == TextToSpeech.SUCCESS && engine != null)
                    engine.initAsync(lang);
                else if (callback != null)
                    callback.onLanguageCheckFailed(status, locale);
            }
        }, callback);
    }

    public void shutdown() {
        if (engine != null)
            engine.shutdown();
    }

    public void release() {
        engine = null;
        language = null;
    }
}
