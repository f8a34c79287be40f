/*
 * Keeps one shared player with two language slots and routes text to the slot picked by a Language
 * value. A slot's TtsEngine is built on its first speak: engine init success triggers the language
 * check, and only an available language gets that first message spoken, while later calls speak at
 * once. Results and failed finishes go to the static listener, which every getInstance call
 * replaces and which utterance events also fall back to.
 */
package app.speech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.bravolor.mainmodel.helper.Settings;

public class SpeechPlayer {

    private LanguageSlot firstLang, secondLang;

    private static SpeechPlayer instance;
    public static SpeechCallback listener;

    /**
     * Constructor arguments count only on the first call; later calls return the same instance
     * with its original languages and just swap the listener.
     */
    public static SpeechPlayer getInstance(String firstLang, String secondLang, SpeechCallback listener) {

        if (SpeechPlayer.instance == null)
            SpeechPlayer.instance = new SpeechPlayer(firstLang, secondLang);

        SpeechPlayer.instance.setListener(listener);
        return SpeechPlayer.instance;
    }

    public static void shutdownAll() {
        if (SpeechPlayer.instance != null) {

            if (SpeechPlayer.instance.firstLang.enabled)
                SpeechPlayer.instance.firstLang.shutdown();
            if (SpeechPlayer.instance.secondLang.enabled)
                SpeechPlayer.instance.secondLang.shutdown();
        }
    }

    public static void stopAll() {
        if (SpeechPlayer.instance != null) {

            if (SpeechPlayer.instance.firstLang.enabled)
                SpeechPlayer.instance.firstLang.stop();
            if (SpeechPlayer.instance.secondLang.enabled)
                SpeechPlayer.instance.secondLang.stop();
        }
    }

    /**
     * Strips a region suffix, so "en-US" becomes "en"; an empty code leaves that slot disabled.
     * The shared LanguageSlot.sameLanguage flag is set when both slots are enabled and equal, e.g.
     * "en-US" and "en-GB" both reduce to "en" and set it true.
     */
    public SpeechPlayer(String f, String s) {
        // keep only the language part of tags such as "en-US"
        int hyphenIdx = f.indexOf("-");
        if (hyphenIdx > -1)
            f = f.substring(0, hyphenIdx);
        hyphenIdx = s.indexOf("-");
        if (hyphenIdx > -1)
            s = s.substring(0, hyphenIdx);

        this.firstLang = new LanguageSlot(f, "First language");
        this.secondLang = new LanguageSlot(s, "Second language");

        this.firstLang.enabled = !f.isEmpty();
        this.secondLang.enabled = !s.isEmpty();

        LanguageSlot.sameLanguage = this.firstLang.enabled && this.secondLang.enabled && f.equals(s);

        Log.v("alex", "alex: speak engine 2: " + f + " : " + s);
    }

    /**
     * Can only turn the slot off: a stored state of missing data or not supported disables it, and
     * any other state leaves the flag as it was.
     */
    public boolean isFirstAvailable(Context ctx) {
        int stat = Settings.getLanguageState(this.firstLang.language, ctx);
        if (stat == TextToSpeech.LANG_MISSING_DATA || stat == TextToSpeech.LANG_NOT_SUPPORTED)
            this.firstLang.enabled = false;
        return this.firstLang.enabled;
    }

    public boolean isSecondAvailable(Context ctx) {
        int stat = Settings.getLanguageState(this.secondLang.language, ctx);
        if (stat == TextToSpeech.LANG_MISSING_DATA || stat == TextToSpeech.LANG_NOT_SUPPORTED)
            this.secondLang.enabled = false;
        return this.secondLang.enabled;
    }

    public boolean isSpeaking() {
        return (this.firstLang.enabled && this.firstLang.isSpeaking()) || (this.secondLang.enabled && this.secondLang.isSpeaking());
    }

    public void shutdown() {
        if (this.firstLang.enabled)
            this.firstLang.shutdown();
        if (this.secondLang.enabled)
            this.secondLang.shutdown();
    }

    public void speak(Language language, String message, Context ctx) {
        if (language == Language.FIRST_LANG)
            this.speakWith(this.firstLang, message, ctx);
        else
            this.speakWith(this.secondLang, message, ctx);
    }

    @SuppressLint("NewApi")
    public void speakWith(final LanguageSlot slot, final String message, Context ctx) {
        // A disabled slot reports a failed finish at once instead of building an engine.
        if (!slot.enabled) {
            if (SpeechPlayer.listener != null)
                SpeechPlayer.listener.onFinished(false, slot.language);

            return;
        }

        if (slot.engine == null) {
            // Passing null as the engine's listener makes its utterance events go to
            // SpeechPlayer.listener.
            slot.engine = new TtsEngine(ctx, new TtsEngine.InitCallback() {

                @Override
                public void onLanguageDone(int result) {
                    slot.status = result;
                    // LANG_MISSING_DATA keeps the slot enabled, so later speaks go straight to
                    // this engine; any other result except LANG_AVAILABLE disables the slot, and
                    // in both cases the waiting message is not spoken.
                    if (result == TextToSpeech.LANG_AVAILABLE) {
                        slot.engine.speak(message);
                    } else if (result != TextToSpeech.LANG_MISSING_DATA) {
                        slot.enabled = false;
                    }
                    if (SpeechPlayer.listener != null)
                        SpeechPlayer.listener.onLanguageResult(result, slot.language);
                }

                @Override
                public void onInitDone(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // The language check needs an initialised engine, so it starts only from
                        // here; on init failure the listener gets the init status through
                        // onLanguageResult.
                        slot.engine.initAsync(slot.language);
                    } else {
                        slot.enabled = false;
                        if (SpeechPlayer.listener != null)
                            SpeechPlayer.listener.onLanguageResult(status, slot.language);
                    }
                    slot.status = status;
                }
            }, null);
        } else
            slot.engine.speak(message);
    }

    @SuppressWarnings("deprecation")
    public void stop() {
        if (this.firstLang.enabled)
            this.firstLang.stop();
        if (this.secondLang.enabled)
            this.secondLang.stop();
    }

    public void setListener(SpeechCallback listener) {
        SpeechPlayer.listener = listener;
    }

    public enum Language {
        FIRST_LANG,
        SECOND_LANG;
    }
}
