/*
 * Base for background jobs on a shared JsonStore. Subclasses do their work in doInBackground, and
 * onPostExecute, on the main thread, notifies the listener so that TaskQueue can start the next
 * job. runOn starts the job on a given executor.
 */
package net.calsato;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

abstract public class BaseJsonTask extends AsyncTask<Object, Void, String> {

    public interface TaskListener {
        void onTaskFinished(BaseJsonTask task);
    }

    public interface JsonStore {
        JSONObject getJson();
        void setJson(JSONObject json);
    }

    private TaskListener listener;

    protected final JsonStore dataStore;

    public BaseJsonTask(JsonStore dataStore) {
        this.dataStore = dataStore;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses that override this must call super, or the queue stops advancing.
     */
    @Override
    protected void onPostExecute(String json) {
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    public void runOn(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }
}
