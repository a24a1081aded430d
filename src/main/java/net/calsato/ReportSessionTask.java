/*
 * Sends a session report to matching subscribers only when its payload differs from the JSON last
 * saved in the shared JsonStore. doInBackground compares the two and, when they differ, saves the
 * payload and returns its text. A null result marks a duplicate, so onPostExecute skips dispatch
 * but still notifies the queue.
 */
package net.calsato;

import subscriber.EventSubscriber;

import registry.EventManager;

import viewinfo.ViewInfoJson;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class ReportSessionTask extends JsonRequestTask {

    public ReportSessionTask(JsonStore dataStore, HashSet<String> eventNames, JSONObject payload, long timestamp) {
        super(dataStore, eventNames, payload, timestamp);
    }

    private void dispatchReport(String reportJson) {
        EventManager eventManager = EventManager.getInstance();
        if (eventManager != null) {
            for (EventSubscriber subscriber : eventManager.getSubscribers()) {
                if (eventNames.contains(subscriber.getId())) {
                    subscriber.getPublisher().publishReport(reportJson, timestamp);
                }
            }
        }
    }

    @Override
    protected String doInBackground(Object... objects) {
        // Skip when the stored JSON already matches the payload
        if (ViewInfoJson.isSameJson(payload, dataStore.getJson())) {
            return null;
        } else {
            // Saving here, before dispatch, makes the next identical payload count as a duplicate.
            dataStore.setJson(payload);
        }
        return payload.toString();
    }

    @Override
    protected void onPostExecute(String json) {
        if (!TextUtils.isEmpty(json)) {
            dispatchReport(json);
        }
        // Called whether or not anything was dispatched, so a skipped report still frees the
        // queue.
        super.onPostExecute(json);
    }
}
