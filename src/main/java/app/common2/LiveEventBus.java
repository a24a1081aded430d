package app.common2;

import androidx.lifecycle.MutableLiveData;

/**
 * The app-wide subscription ("pro") state: true once the user has subscribed. Panels that lock
 * pro items observe it; the subscribe screens post to it.
 */
public class LiveEventBus {
    private static final MutableLiveData<Boolean> PRO_STATE = new MutableLiveData<>();

    public static MutableLiveData<Boolean> getProState() {
        return PRO_STATE;
    }
}
