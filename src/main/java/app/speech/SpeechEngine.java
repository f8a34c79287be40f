package app.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Speaks one text at a time in a language given by its TTS code ("en-GB"), through a {@link TtsEngine}
 * that is kept while the language stays the same; reports the language checks to its {@link SpeechCallback}.
 */
public class SpeechEngine {

    /** Languages (without region) that a check found missing or unsupported. */
    private static final java.util.Set<String> unsupported = new java.util.HashSet<>();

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
                if (!supported)
                    unsupported.add(lang);
                if (callback != null) {
                    callback.onLanguageUnsupported(supported, locale);
                    if (!supported)
                        callback.onLanguageResult(result, lang);
                }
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

    public boolean isSpeaking() {
        return engine != null && engine.isSpeaking();
    }

    public void stop() {
        if (engine != null)
            engine.stop();
    }

    /** False once a check found the language (a TTS code such as "en-GB") missing or unsupported. */
    public boolean isLanguageSupported(String locale) {
        return locale != null && !unsupported.contains(locale.contains("-") ? locale.substring(0, locale.indexOf("-")) : locale);
    }

    public TtsEngine getEngine() {
        return engine;
    }

    public static class Factory {
        public static SpeechEngine create() {
            return new SpeechEngine();
        }
    }

    public void shutdown() {
        if (engine != null)
            engine.shutdown();
    }

    public void release() {
        shutdown();
        engine = null;
        language = null;
    }
}
