/*
 * Sends a JSON event to every registered subscriber whose ID is in eventNames. doInBackground only
 * serializes the payload, and delivery runs in onPostExecute on the main thread. Unlike
 * ReportSessionTask, it sends every payload without consulting the JsonStore.
 */
package net.calsato;

import subscriber.EventSubscriber;

import registry.EventManager;

import java.util.HashSet;

import org.json.JSONObject;

public class ReportEventTask extends JsonRequestTask {

    public ReportEventTask(JsonStore dataStore, HashSet<String> eventNames, JSONObject payload, long timestamp) {
        super(dataStore, eventNames, payload, timestamp);
    }

    private void dispatchEvent(String eventJson) {
        EventManager eventManager = EventManager.getInstance();
        if (eventManager != null) {
            for (EventSubscriber subscriber : eventManager.getSubscribers()) {
                if (eventNames.contains(subscriber.getId())) {
                    subscriber.getPublisher().publishEvent(eventJson, timestamp);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String json) {
        // Dispatches before calling super, so the next queued task starts only after every
        // subscriber has been published to.
        dispatchEvent(json);
        super.onPostExecute(json);
    }

    @Override
    protected String doInBackground(Object... objects) {
        return payload.toString();
    }
}
