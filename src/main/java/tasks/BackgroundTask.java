package tasks;

import android.os.AsyncTask;

/**
 * Work off the main thread: doInBackground runs on a worker, onPostExecute with its result on the main thread.
 */
public abstract class BackgroundTask extends AsyncTask<String, Void, String> {

    @Override
    protected abstract String doInBackground(String... strings);

    @Override
    protected void onPostExecute(String result) {
    }
}
