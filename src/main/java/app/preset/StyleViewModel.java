package app.preset;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Messages to the preset panel, e.g. "clearState" when another panel changed the edit.
 */
public class StyleViewModel extends ViewModel {
    public final MutableLiveData<String> messageData = new MutableLiveData<>();

    public void postMessage(String message) {
        messageData.postValue(message);
    }
}
