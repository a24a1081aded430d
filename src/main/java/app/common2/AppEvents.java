package app.common2;

import androidx.lifecycle.MutableLiveData;

/**
 * App-wide state that screens observe: loadingState is true while a blocking load runs.
 */
public class AppEvents {
    private static final MutableLiveData<Boolean> LOADING_STATE = new MutableLiveData<>();

    public static MutableLiveData<Boolean> loadingState() {
        return LOADING_STATE;
    }
}
