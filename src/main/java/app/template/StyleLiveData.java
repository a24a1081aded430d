/*
 * Holds one process-wide LiveData of ContentUpdatedEvent values, created lazily by getInstance, so
 * every caller observes and posts to the same stream.
 */
package app.template;

import androidx.lifecycle.MutableLiveData;

import app.event.ContentUpdatedEvent;

public class StyleLiveData extends MutableLiveData<ContentUpdatedEvent> {

    private static StyleLiveData instance;

    public static StyleLiveData getInstance() {
        if (instance == null) {
            synchronized (StyleLiveData.class) {
                if (instance == null) {
                    instance = new StyleLiveData();
                }
            }
        }
        return instance;
    }
}
