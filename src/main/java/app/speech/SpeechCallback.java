package app.speech;

/**
 * Listener of the speech classes; each caller overrides the events it needs.
 */
public interface SpeechCallback {

    /**
     * Called with an empty id before each utterance.
     */
    default void onPrepare(String utteranceId) {}

    default void onUtteranceStart(String utteranceId) {}

    default void onUtteranceError(String utteranceId, int errorCode) {}

    default void onError(String utteranceId) {}

    default void onUtteranceDone(String utteranceId) {}

    /**
     * Receives either the language-check result or, when the engine failed to start, its init
     * status.
     */
    default void onLanguageResult(int result, String language) {}

    /**
     * Called with false when a disabled slot is asked to speak.
     */
    default void onFinished(boolean success, String language) {}

    /** Result of {@link SpeechEngine}'s language check: whether the language can be spoken. */
    default void onLanguageUnsupported(boolean supported, String locale) {}

    /** {@link SpeechEngine}'s text-to-speech engine did not start (status is not SUCCESS). */
    default void onLanguageCheckFailed(int status, String locale) {}

    default void onSpeechStart(String utteranceId) {}

    default void onSpeechDone(String utteranceId) {}

    default void onSpeechProgress(String utteranceId, int progress) {}

    default void onSpeechStopped(String utteranceId) {}
}
