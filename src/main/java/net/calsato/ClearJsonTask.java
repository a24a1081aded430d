/*
 * Background job that empties the shared JsonStore by setting its JSON to null.
 */
package net.calsato;

public class ClearJsonTask extends BaseJsonTask {

    public ClearJsonTask(JsonStore dataStore) {
        super(dataStore);
    }

    @Override
    protected String doInBackground(Object... objects) {
        dataStore.setJson(null);
        return null;
    }
}
