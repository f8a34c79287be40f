package app.callback;

/**
 * The result of a backup, upload or restore (also imported as backup.ResultCallback). The codes stand under two sets of
 * names: SUCCESS = RESULT_OK, FILE_NOT_FOUND = RESULT_STORAGE_ERROR, NO_CONNECTION = RESULT_NETWORK_ERROR.
 */
public abstract class ResultCallback {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int FILE_NOT_FOUND = 2;
    public static final int NO_CONNECTION = 3;
    public static final int RESULT_AUTH_ERROR = 4;
    public static final int RESULT_OK = SUCCESS;
    public static final int RESULT_STORAGE_ERROR = FILE_NOT_FOUND;
    public static final int RESULT_NETWORK_ERROR = NO_CONNECTION;

    public abstract void onResult(boolean successful, int errorCode);

    public void onStart() {
    }

    public void onUploadCompleted() {
    }
}
