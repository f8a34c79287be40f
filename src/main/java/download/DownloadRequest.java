/*
 * Carries one download from set-up to its end. The builder methods set the destination, timeouts
 * and callback. start then registers the request with its Downloader, whose id names a new worker
 * thread that runs the transfer. The worker posts every event through the main-thread handler, so
 * the callback runs on the main thread. At the end, whatever the outcome, the worker removes the
 * request from the Downloader. Downloader.cancelAll only raises the cancelled flag, which the copy
 * loop checks after each read.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download: GET the url into the destination file on a worker thread, reporting to the callback on the main
 * thread. Timeouts are in seconds.
 */
public class DownloadRequest {
    private final Downloader downloader;
    private final String url;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String filePath;
    private boolean overwrite;
    private int connectTimeout = 30;
    private int readTimeout = 30;
    private DownloadCallback callback = new DownloadCallback();
    /**
     * Volatile because cancel runs on a different thread from the worker that reads the flag.
     */
    private volatile boolean cancelled;
    private Throwable error;

    DownloadRequest(Downloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    public DownloadRequest destination(String filePath, boolean overwrite) {
        this.filePath = filePath;
        this.overwrite = overwrite;
        return this;
    }

    public DownloadRequest connectTimeout(int seconds) {
        connectTimeout = seconds;
        return this;
    }

    public DownloadRequest readTimeout(int seconds) {
        readTimeout = seconds;
        return this;
    }

    public DownloadRequest listener(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public Throwable getError() {
        return error;
    }

    void cancel() {
        cancelled = true;
    }

    /**
     * Call destination first, because run builds its File from filePath.
     */
    public int start() {
        int id = downloader.add(this);
        new Thread(this::run, "download-" + id).start();
        return id;
    }

    private void run() {
        File file = new File(filePath);
        boolean written = false;
        try {
            // When overwrite is false, an existing file is kept: nothing is fetched and onSuccess
            // follows at once.
            if (overwrite || !file.exists()) {
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // The timeouts are held in seconds but HttpURLConnection takes milliseconds, so
                // the default 30 becomes 30000.
                connection.setConnectTimeout(connectTimeout * 1000);
                connection.setReadTimeout(readTimeout * 1000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
                // This is -1 when the server sends no length, and that value is passed on as the
                // max of onResponse and onProgress.
                int length = connection.getContentLength();
                handler.post(() -> callback.onResponse(this, connection.getContentType(), false, 0, length));
                written = true;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read, total = 0;
                    while ((read = in.read(buffer)) != -1) {
                        if (cancelled) throw new IOException("cancelled");
                        out.write(buffer, 0, read);
                        total += read;
                        // A copy of the running total is needed because total keeps changing,
                        // while the posted lambda may run later and needs a fixed value.
                        int progress = total;
                        handler.post(() -> callback.onProgress(this, progress, length));
                    }
                }
            }
            handler.post(() -> callback.onSuccess(this));
        } catch (IOException | RuntimeException e) {
            if (cancelled) {
                file.delete();
                handler.post(() -> callback.onCancel(this));
            } else {
                // The file is deleted only once the copy has begun, so an error before that point
                // leaves an existing file in place.
                if (written) file.delete();
                error = e;
                handler.post(() -> callback.onError(this, e));
            }
        } finally {
            // This runs on success, error and cancel alike, so a finished request does not stay in
            // the Downloader's list.
            downloader.remove(this);
        }
    }
}
