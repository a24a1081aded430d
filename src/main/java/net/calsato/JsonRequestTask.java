/*
 * Base for queued report jobs that carry the subscriber IDs to notify, a JSON payload and a
 * timestamp.
 */
package net.calsato;

import java.util.HashSet;

import org.json.JSONObject;

abstract public class JsonRequestTask extends BaseJsonTask {

    protected final HashSet<String> eventNames;
    protected final JSONObject payload;
    protected final long timestamp;

    public JsonRequestTask(JsonStore dataStore, HashSet<String> eventNames, JSONObject payload, long timestamp) {
        super(dataStore);
        // Copies the set, so later changes to the caller's set don't reach this task; a null set
        // throws here.
        this.eventNames = new HashSet<>(eventNames);
        this.payload = payload;
        this.timestamp = timestamp;
    }
}
