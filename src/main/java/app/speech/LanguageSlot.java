/*
 * Holds one language's code, display label, enabled flag, last status and lazily built TtsEngine.
 * isSpeaking, stop and shutdown do nothing without an engine, and shutdown drops the engine so the
 * next speak builds a new one.
 */
package app.speech;

import android.speech.tts.TextToSpeech;

public class LanguageSlot {


    public String language, label;
    public TtsEngine engine;
    public boolean enabled = false;
    public int status;

    public static boolean sameLanguage;

    public LanguageSlot(String language, String label) {
        this.language = language;
        this.label = label;

        // Status stays TextToSpeech.ERROR until an engine reports its init or language result.
        this.status = TextToSpeech.ERROR;
    }

    public boolean isSpeaking() {
        if (this.engine == null)
            return false;

        return this.engine.isSpeaking();
    }

    public void shutdown() {
        if (this.engine != null) {
            this.engine.shutdown();
            this.engine = null;
        }
    }

    public void stop() {
        if (this.engine != null)
            this.engine.stop();
    }

    @Override
    public String toString() {
        return this.label;
    }

}
