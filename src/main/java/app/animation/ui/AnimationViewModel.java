package app.animation.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shares the editor's animation presenter with the animation panel.
 */
public class AnimationViewModel extends ViewModel {
    private final MutableLiveData<AnimationPresenter> state = new MutableLiveData<>();

    public MutableLiveData<AnimationPresenter> getState() {
        return state;
    }
}
