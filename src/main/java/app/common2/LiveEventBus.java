package app.common2;

import androidx.lifecycle.MutableLiveData;

/**
 * The app-wide subscription ("pro") state: true once the user has subscribed. Panels that lock
 * pro items observe it; the subscribe screens post to it. Beside it, whether the editor shows a
 * panel of its own (the face-paint panel watches it to start its guide).
 */
public class LiveEventBus {
    private static final MutableLiveData<Boolean> PRO_STATE = new MutableLiveData<>();
    private static final MutableLiveData<Boolean> VISIBILITY = new MutableLiveData<>();

    public static MutableLiveData<Boolean> getVisibility() {
        return VISIBILITY;
    }

    public static MutableLiveData<Boolean> getProState() {
        return PRO_STATE;
    }
}
