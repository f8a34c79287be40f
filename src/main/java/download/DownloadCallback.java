package download;

/**
 * The events of one download, all called on the main thread. Subclasses override the ones they need.
 */
public class DownloadCallback {

    /**
     * In every call DownloadRequest makes, range is false and from is 0, and to is the content
     * length.
     */
    protected void onResponse(DownloadRequest req, String type, boolean range, int from, int to) {
    }

    protected void onProgress(DownloadRequest req, int progress, int max) {
    }

    protected void onSuccess(DownloadRequest req) {
    }

    protected void onError(DownloadRequest req, Throwable error) {
    }

    protected void onCancel(DownloadRequest req) {
    }
}
