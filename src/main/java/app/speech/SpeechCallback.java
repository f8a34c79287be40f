package app.speech;

public interface SpeechCallback {

    void onPrepare(String utteranceId);

    void onUtteranceStart(String utteranceId);

    void onUtteranceError(String utteranceId, int errorCode);

    void onError(String utteranceId);

    void onUtteranceDone(String utteranceId);

    void onLanguageResult(int result, String language);

    void onFinished(boolean success, String language);
}
