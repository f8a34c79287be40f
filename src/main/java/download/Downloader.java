package download;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts file downloads over HTTP and keeps the running ones so that they can be cancelled together.
 */
public class Downloader {
    private static Downloader instance;
    final List<DownloadRequest> requests = new ArrayList<>();
    int lastId;

    public static Downloader getInstance() {
        if (instance == null)
            instance = new Downloader();
        return instance;
    }

    public DownloadRequest url(String url) {
        return new DownloadRequest(this, url);
    }

    public synchronized void cancelAll() {
        for (DownloadRequest request : requests)
            request.cancel();
        requests.clear();
    }

    synchronized int add(DownloadRequest request) {
        requests.add(request);
        return ++lastId;
    }

    synchronized void remove(DownloadRequest request) {
        requests.remove(request);
    }
}
